/*
 * Resolves and persists a device identifier, the qiyiId, plus the IMEI, MAC-address MD5 and
 * OpenUDID values it can be built from. Each value lives in a static memory field, a CommonUtils
 * phone-id entry and a text file under the public downloads directory. getQiyiId reads these
 * stores in turn and only falls back to generateQyIdBySelf when none holds a usable id. Generation
 * tries IMEI, then MAC MD5, then OpenUDID, and saves the first usable one back to all three
 * stores. An empty string or "0" counts as "no id" everywhere.
 */
package org.velreren.context.deviceid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.algorithm.MD5Algorithm;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.context.DeviceIdProvider;

public class QyIdUtils {
	/**
	 * When true, getImeiV1 and getMacAddrMd5V1 store "0" instead of leaving a failed lookup empty,
	 * so the failure itself is cached and persisted.
	 */
	private static boolean useZeroFallback = false;
	/**
	 * Memory caches; an empty string means "not loaded yet" and sends the getters on to the slower
	 * stores.
	 */
	private static String imeiCache = "";
	private static String macMd5Cache = "";
	private static String openUdidCache = "";
	private static String qiyiIdCache = "";

	public static void saveQiyiId(Context context, String qiyiId) {
		// Empty and "0" are rejected, so the caches and persisted copies never hold a placeholder
		// written through this method.
		if (!StringUtils.isEmpty(qiyiId) && !"0".equals(qiyiId)) {
			qiyiIdCache = qiyiId;
			CommonUtils.savePhoneId(context, "qyid_v1", qiyiId);
			saveStringToFile(context, qiyiId, "qyid_v1.txt");
			DebugLog.v("QyIdUtils", "saveQiyiId: ", qiyiId);
		}
	}

	// Lookup order: memory, new sp file, old sp file, sdcard file, then self-generated.
	public static String getQiyiId(Context context) {
		String qyIdV = qiyiIdCache;
		if (!TextUtils.isEmpty(qyIdV)) {
			DebugLog.v("QyIdUtils", "getQiyiId:from memory: ", qyIdV);
		} else {
			// "0" is treated the same as missing at every tier, so a stored placeholder never
			// short-circuits the lookup.
			qyIdV = CommonUtils.getPhoneId(context, "qyid_v1");
			if (TextUtils.isEmpty(qyIdV) || "0".equals(qyIdV)) {
				qyIdV = SharedPreferencesFactory.get(context, "QIYI_QIYIID", "");
				if (TextUtils.isEmpty(qyIdV) || "0".equals(qyIdV)) {
					qyIdV = loadStringFromFile(context, "qyid_v1.txt");
					if (TextUtils.isEmpty(qyIdV) || "0".equals(qyIdV)) {
						// The memory cache is not set here; generateQyIdBySelf fills it through
						// saveQiyiId only for a usable id, so a failed generation is retried on
						// the next call.
						qyIdV = generateQyIdBySelf(context);
						DebugLog.v("QyIdUtils", "getQiyiId: generateQyIdBySelf: ", qyIdV);
					} else {
						DebugLog.v("QyIdUtils", "getQiyiId:from sdcard file: ", qyIdV);
						// Only a hit from the sdcard file is copied back into the phone-id store;
						// a hit from the old "QIYI_QIYIID" preference is cached in memory but not
						// migrated.
						CommonUtils.savePhoneId(context, "qyid_v1", qyIdV);
						qiyiIdCache = qyIdV;
					}
				} else {
					DebugLog.v("QyIdUtils", "getQiyiId:from old sp file: ", qyIdV);
					qiyiIdCache = qyIdV;
				}
			} else {
				DebugLog.v("QyIdUtils", "getQiyiId:from new sp file: ", qyIdV);
				qiyiIdCache = qyIdV;
			}
		}
		return qyIdV;
	}

	private static String getImeiV1(Context context, boolean shouldReadCache) {
		String imei;
		// With shouldReadCache false, all stored copies are skipped and the system value
		// overwrites them.
		if (shouldReadCache) {
			if (!TextUtils.isEmpty(imeiCache)) {
				DebugLog.v("QyIdUtils", "getImeiV1 from memory:", imeiCache);
				return normalizeId(imeiCache);
			}

			imei = CommonUtils.getPhoneId(context, "imei_v1");
			if (!TextUtils.isEmpty(imei)) {
				imeiCache = imei;
				DebugLog.v("QyIdUtils", "getImeiV1 from sp:", imei);
				return normalizeId(imeiCache);
			}

			// A file hit is copied into the phone-id store so later calls stop at that faster
			// tier.
			imei = loadStringFromFile(context, "imei_v1.txt");
			if (!TextUtils.isEmpty(imei)) {
				CommonUtils.savePhoneId(context, "imei_v1", imei);
				imeiCache = imei;
				DebugLog.v("QyIdUtils", "getImeiV1 from sdcard: ", imei);
				return normalizeId(imeiCache);
			}
		}

		imei = DeviceIdProvider.getImei(context);
		DebugLog.v("QyIdUtils", "getImeiV1 from system api: ", imei);

		if (TextUtils.isEmpty(imei) && useZeroFallback) {
			imei = "0";
		}

		if (!TextUtils.isEmpty(imei)) {
			imeiCache = imei;
			CommonUtils.savePhoneId(context, "imei_v1", imei);
			saveStringToFile(context, imei, "imei_v1.txt");
		}

		// Returns "0" rather than "" when nothing was found, which callers treat as absent.
		return normalizeId(imei);
	}

	private static String getMacAddrMd5V1(Context context, boolean shouldReadCache) {
		String md5 = "";
		String macAddr;

		if (shouldReadCache) {
			if (!TextUtils.isEmpty(macMd5Cache)) {
				DebugLog.v("QyIdUtils", "getMacAddrMd5V1 from memory:", macMd5Cache);
				return normalizeId(macMd5Cache);
			}

			md5 = CommonUtils.getPhoneId(context, "md5_mac_v1x");
			if (!TextUtils.isEmpty(md5)) {
				macMd5Cache = md5;
				DebugLog.v("QyIdUtils", "getMacAddrMd5V1 from sp:", md5);
				return normalizeId(macMd5Cache);
			}

			md5 = loadStringFromFile(context, "md5_mac_v1x.txt");
			if (!TextUtils.isEmpty(md5)) {
				CommonUtils.savePhoneId(context, "md5_mac_v1x", md5);
				macMd5Cache = md5;
				DebugLog.v("QyIdUtils", "getMacAddrMd5V1 from sdcard: ", md5);
				return normalizeId(macMd5Cache);
			}
		}

		macAddr = DeviceIdProvider.getMacAddr(context);
		// Strip separators so the hash does not depend on the address format
		String normalizedMac = macAddr.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "").toUpperCase();

		if (!TextUtils.isEmpty(normalizedMac)) {
			md5 = MD5Algorithm.md5(normalizedMac);
		}

		DebugLog.v("QyIdUtils", "getMacAddrMd5V1 from api: macAddr=", macAddr, ", md5 value=", md5);

		if (TextUtils.isEmpty(md5) && useZeroFallback) {
			md5 = "0";
		}

		if (!TextUtils.isEmpty(md5)) {
			macMd5Cache = md5;
			CommonUtils.savePhoneId(context, "md5_mac_v1x", md5);
			saveStringToFile(context, md5, "md5_mac_v1x.txt");
		}

		// An empty hash comes back as "0" through normalizeId.
		return normalizeId(md5);
	}

	private static String getOpenUDIDV1(Context context, boolean shouldReadCache) {
		String openUdid;
		if (shouldReadCache) {
			if (!TextUtils.isEmpty(openUdidCache)) {
				DebugLog.v("QyIdUtils", "getOpenUDIDV1 from memory:", openUdidCache);
				return normalizeId(openUdidCache);
			}

			openUdid = CommonUtils.getPhoneId(context, "openudid_v1");
			if (!TextUtils.isEmpty(openUdid)) {
				openUdidCache = openUdid;
				DebugLog.v("QyIdUtils", "getOpenUDIDV1 from sp:", openUdid);
				return normalizeId(openUdidCache);
			}

			openUdid = loadStringFromFile(context, "openudid_v1.txt");
			if (!TextUtils.isEmpty(openUdid)) {
				CommonUtils.savePhoneId(context, "openudid_v1", openUdid);
				openUdidCache = openUdid;
				DebugLog.v("QyIdUtils", "getOpenUDIDV1 from sdcard: ", openUdid);
				return normalizeId(openUdidCache);
			}
		}

		// Unlike the IMEI and MAC getters, this returns the raw value and gives "" rather than "0"
		// when nothing is found.
		openUdid = DeviceIdProvider.getOpenUdid(context);
		DebugLog.v("QyIdUtils", "getOpenUDIDV1 from api: ", openUdid);

		if (!TextUtils.isEmpty(openUdid)) {
			openUdidCache = openUdid;
			CommonUtils.savePhoneId(context, "openudid_v1", openUdidCache);
			saveStringToFile(context, openUdidCache, "openudid_v1.txt");
			return openUdid;
		}

		return "";
	}

	// Tries imei, mac md5 and openudid from cache first, then directly from the system api.
	private static String generateQyIdBySelf(Context context) {
		// Resetting the flag keeps failed lookups during generation from being stored as "0".
		useZeroFallback = false;
		String qiyiId = "";
		// With shouldReadCache true, each getter still reaches the system API when no stored copy
		// exists. So this first pass already returns fresh values on a clean install.
		String originIMEI = getImeiV1(context, true);
		if (!TextUtils.isEmpty(originIMEI) && !"0".equals(originIMEI)) {
			// Only the IMEI is passed through StringUtils.encoding; the MAC MD5 and OpenUDID are
			// used as they are.
			qiyiId = StringUtils.encoding(originIMEI);
			DebugLog.v("QyIdUtils", "generateQyIdBySelf: imei=", originIMEI);
		} else {
			qiyiId = getMacAddrMd5V1(context, true);

			if (!TextUtils.isEmpty(qiyiId) && !"0".equals(qiyiId)) {
				DebugLog.v("QyIdUtils", "genearateQyIdBySelf: mac address=", qiyiId);
			} else {
				qiyiId = getOpenUDIDV1(context, true);
				DebugLog.v("QyIdUtils", "genearateQyIdBySelf: openudid=", qiyiId);
			}
		}

		// The second pass runs only when the first produced nothing usable. It bypasses every
		// stored tier and rewrites the per-source caches with whatever the providers return now.
		if (TextUtils.isEmpty(qiyiId) || "0".equals(qiyiId)) {
			originIMEI = getImeiV1(context, false);
			if (!TextUtils.isEmpty(originIMEI) && !"0".equals(originIMEI)) {
				qiyiId = StringUtils.encoding(originIMEI);
				DebugLog.v("QyIdUtils", "generateQyIdBySelf from api: imei=", originIMEI);
			} else {
				qiyiId = getMacAddrMd5V1(context, false);

				if (!TextUtils.isEmpty(qiyiId) && !"0".equals(qiyiId)) {
					DebugLog.v("QyIdUtils", "genearateQyIdBySelf from api: mac address=", qiyiId);
				} else {
					qiyiId = getOpenUDIDV1(context, false);
					DebugLog.v("QyIdUtils", "genearateQyIdBySelf from api: openudid=", qiyiId);
				}
			}

			if (!TextUtils.isEmpty(qiyiId) && !"0".equals(qiyiId)) {
				saveQiyiId(context, qiyiId);
			}
		} else {
			saveQiyiId(context, qiyiId);
		}

		// Can return "" or "0" when every source fails; nothing is saved in that case.
		return qiyiId;
	}

	private static String normalizeId(String id) {
		// Example: "" maps to "0" and "abc" is returned unchanged, so callers only need to test
		// for "0".
		return StringUtils.isEmpty(id)?"0":("0".equals(id)?"0":id);
	}

	// Ids are mirrored to a hidden ".ids" folder in the public downloads directory.
	private static void saveStringToFile(Context context, String input, String fileName) {
		try {
			File path = StorageCheckor.getStoragePublicDir(context, Environment.DIRECTORY_DOWNLOADS);

			// With no public downloads directory nothing is written. Any exception is printed and
			// swallowed, so persistence failures never reach the caller.
			if (path != null) {
				File idsDir = new File(path, ".ids");

				if (!idsDir.exists()) {
					// The result of mkdirs is not checked; if the folder cannot be created, the
					// write below fails inside the try and is swallowed.
					idsDir.mkdirs();
				}

				File idsFile = new File(idsDir, fileName);
				DebugLog.v("QyIdUtils", "saveStringToFile:", idsFile.toString());
				FileUtils.string2File(input, idsFile.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String loadStringFromFile(Context context, String fileName) {
		String realDeviceId = "";
		try {
			File path = StorageCheckor.getStoragePublicDir(context, Environment.DIRECTORY_DOWNLOADS);
			if (path == null) {
				return realDeviceId;
			}

			File idsDir = new File(path, ".ids");
			// idsDir is reassigned to the target file itself, so the read uses the file's path,
			// not the folder's.
			if (idsDir.exists() && (idsDir = new File(idsDir, fileName)).exists()) {
				realDeviceId = QyIdUtils.readFileToString(idsDir.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" when storage is unavailable, the folder or file is missing, or reading
		// throws.
		return realDeviceId;
	}
	
	private static String readFileToString(String path) {
        StringBuffer temps = new StringBuffer();
        BufferedReader br = null;
        InputStreamReader sr = null;
        InputStream in = null;
        
        try {
            File file = new File(path);
            if(!file.exists()) {
                String string = "";
                return string;
            }
        
            in = new FileInputStream(file);
            sr = new InputStreamReader(in);
            br = new BufferedReader(sr);
            
            // Lines are appended without separators, so "ab\ncd" reads back as "abcd". Ids stored
            // over several lines are joined.
            for (String line = ""; (line = br.readLine()) != null;) {
                temps.append(line);
            }
        } catch (Exception e) {
            // On a read error the text gathered so far is still returned, which may be a partial
            // value.
            e.printStackTrace();
        } finally {
            try {
                // Closes the buffered reader first, then the wrapped reader and stream, each only
                // if it was opened.
                if (null != br) {
                    br.close();
                }
                
                if (null != sr) {
                    sr.close();
                }
                
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temps.toString();
    }
}
