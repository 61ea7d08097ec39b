/*
 * Supplies device identifiers so that callers across the app get the same values. Each of IMEI,
 * MAC address and Android ID is looked up in four tiers. These are a static field, the phone-id
 * store behind CommonUtils, a text file in the .ids folder of the public Downloads directory, and
 * finally a platform call whose empty result becomes "0". A value found only by the platform call
 * is written to both the store and the file, so later runs stop at an earlier tier. getDeviceId
 * joins the three sanitized values with underscores, while getQyId returns an uppercased MD5 of
 * such a string.
 */
package org.velreren.context.deviceid;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.basecore.utils.DeviceUtil;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.context.DeviceIdProvider;

/**
 * 此类主要实现获取手机的imei 和 mac 以及Android Id，并存到手机上（按照优先级从内存，sp，文件中获取）
 * 各地方的手机需要用到该值需要从这个类取，保证每个地方取到的值是一样的
 */
public class DeviceIdManager {

    private static final String TAG = "DEVICE_MD5_QYID";
    /**
     * Once any of these cache fields holds a non-empty value, it is returned for the life of the
     * process without touching the store, the file or the platform.
     */
    private static String imei;// 加快imei的暂存，防止每次获取imei调用接口，从器文件中读导致慢
    private static String macAddr;// mac的暂存
    private static String androidId;// Android Id的暂存
    /**
     * Kept uppercased in memory, although the store and the file hold the value in the case it was
     * given.
     */
    private static String qyId;


    /**
     * 储存QyIdV2
     *
     * @param context
     * @param qyid
     */
    public static void saveQyId(Context context, String qyid) {
        // Null or empty input is ignored, so this can never clear a saved id.
        if (!TextUtils.isEmpty(qyid)) {
            DebugLog.i(TAG, "saveQyIdV2:", qyid);
            qyId = qyid.toUpperCase();
            CommonUtils.savePhoneId(context, "md5_qyid", qyid);
            saveStringToFile(context, qyid, "md5_qyid.txt");
        }
    }

    /**
     * Tiers run memory, store, file, then generation; each tier is tried only when the ones before
     * it gave an empty result.
     */
    public static String getQyId(Context context) {
        if (!TextUtils.isEmpty(qyId)) {
            DebugLog.i(TAG, "getQyIdV2:from memory...");
        } else {
            String sp_qd = CommonUtils.getPhoneId(context, "md5_qyid");
            if (!TextUtils.isEmpty(sp_qd)) {
                DebugLog.i(TAG, "getQyIdV2:from sp...");
                qyId = sp_qd.toUpperCase();
            } else {
                String sd_qid = readStringFromFile(context, "md5_qyid.txt");
                if (!TextUtils.isEmpty(sd_qid)) {
                    DebugLog.i(TAG, "getQyIdV2:from file...");
                    qyId = sd_qid.toUpperCase();
                    // Copies the file value back into the store so the next process finds it one
                    // tier earlier; the file itself is not rewritten.
                    CommonUtils.savePhoneId(context, "md5_qyid", sd_qid);
                } else {
                    // generateQyId already calls saveQyId, which sets qyId, and the next lines
                    // then set it again from the returned value.
                    String temp = generateQyId(context);
                    DebugLog.i(TAG, "getQyIdV2:generateQyIdBySelf...");
                    qyId = temp.toUpperCase();
                    // Only the in-memory copy is trimmed of one trailing newline; the saved copies
                    // are left as they were.
                    if (!TextUtils.isEmpty(qyId) && qyId.endsWith("\n")) {
                        qyId = qyId.substring(0, qyId.length() - 1);
                    }

                    DebugLog.i(TAG, "getQyIdV2:", qyId);
                }
            }
        }
        return qyId;
    }

    /**
     * 获取唯一的设备 ID
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // Unlike generateQyId, this reads the IMEI on every SDK level and returns the joined
        // string without hashing or caching it. For example, imei "0", androidId "a1b2" and mac
        // "AA:BB" give "0_a1b2_AAZBB".
        String deviceId;
        String imeiV2 = getImei(context);
        String macAddressV2 = getMacAddr(context);
        String androidIdV2 = getAndroidId(context);
        StringBuilder sb = new StringBuilder();
        sb.append(sanitizeHex(TextUtils.isEmpty(imeiV2) ? "0" : imeiV2)).append("_").append(sanitizeHex(TextUtils.isEmpty(androidIdV2) ? "0" : androidIdV2)).append("_")
            .append(sanitizeHex(TextUtils.isEmpty(macAddressV2) ? "0" : macAddressV2));
        deviceId = sb.toString();
        return deviceId;
    }

    /**
     * 获取imeiV2 暂时从内存中（加快查询速度），若没从内存中获取到从sp中取，
     * 如果sp中取不到从Sde Card中获取，（同步性考虑，不同app的读取）
     * 若都读取不到，则使用api 接口读，如果仍然读不到，则使用”0“
     *
     * @param context
     * @return
     */
    private static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            DebugLog.v(TAG, "getImeiV2 memory:", imei);
            return imei;
        }
        String tempImei = CommonUtils.getPhoneId(context, "imei");
        if (!TextUtils.isEmpty(tempImei)) {
            imei = tempImei;
            DebugLog.v(TAG, "getImeiV2 sp:", imei);
            return imei;
        }
        // A value found in the file is not copied back to the store, unlike the handling in
        // getQyId.
        String sdImei = readStringFromFile(context, "imei.txt");
        if (!TextUtils.isEmpty(sdImei)) {
            imei = sdImei;
            DebugLog.v(TAG, "getImeiV2 sd:", imei);
            return imei;
        }

        String apiImei = DeviceIdProvider.getImei(context);
        if (TextUtils.isEmpty(apiImei)) {
            // "0" is non-empty, so once it is cached and saved, every later call, even in a new
            // process, stops at the memory or store tier and never retries the platform.
            apiImei = "0";
        }
        imei = apiImei;

        CommonUtils.savePhoneId(context, "imei", imei);
        saveStringToFile(context, imei, "imei.txt");
        DebugLog.v(TAG, "getImeiV2 api:", imei);

        return imei;
    }

    /**
     * 获取macAddr 从内存，sp，sd card 如果都读取不到，从系统api 去获取，如果仍然读不到 置为0
     *
     * @param context
     * @return
     */
    private static String getMacAddr(Context context) {

        if (!TextUtils.isEmpty(macAddr)) {
            DebugLog.v(TAG, "getMacAddrV2 memory:", macAddr);
            return macAddr;
        }

        String spMacAddr = CommonUtils.getPhoneId(context, "macaddr");
        if (!TextUtils.isEmpty(spMacAddr)) {
            macAddr = spMacAddr;
            DebugLog.v(TAG, "getMacAddrV2 sp:", macAddr);
            return macAddr;
        }

        String sdMacAddr = readStringFromFile(context, "mac.txt");
        if (!TextUtils.isEmpty(sdMacAddr)) {
            macAddr = sdMacAddr;
            DebugLog.v(TAG, "getMacAddrV2 sd:", macAddr);
            return macAddr;
        }

        String temp = DeviceIdProvider.getMacAddr(context);
        DebugLog.v(TAG, "apiMacAddr system api:", temp);
        // A platform result that is empty or contained in DeviceUtil.FAILMAC is replaced by "0",
        // which is then persisted like a real address.
        if (TextUtils.isEmpty(temp) || DeviceUtil.FAILMAC.contains(temp)) {
            temp = "0";
            macAddr = "0";
        }
        macAddr = temp;
        DebugLog.v(TAG, "getMacAddrV2 api:", macAddr);
        CommonUtils.savePhoneId(context, "macaddr", macAddr);
        saveStringToFile(context, temp, "mac.txt");
        return macAddr;
    }

    /**
     * 获取 MD5 需要的 androidId 从 memory sp sd 中读取还不行的实时获取，如果从系统api仍然取不到为'0'
     *
     * @param context
     * @return
     */
    private static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            DebugLog.v(TAG, "getAndroidIdV2 memory:", androidId);
            return androidId;
        }
        String spAndroidId = CommonUtils.getPhoneId(context, "android_id");
        if (!TextUtils.isEmpty(spAndroidId)) {
            androidId = spAndroidId;
            DebugLog.v(TAG, "getAndroidIdV2 sp:", androidId);
            return androidId;
        }
        String sdAndroidId = readStringFromFile(context, "android.txt");
        if (!TextUtils.isEmpty(sdAndroidId)) {
            androidId = sdAndroidId;
            DebugLog.v(TAG, "getAndroidIdV2 sd:", androidId);
            return androidId;
        }

        // Never null, because readAndroidIdFromSettings maps null and errors to "", which the next
        // line turns into "0".
        String apiAndroidId = readAndroidIdFromSettings(context);

        androidId = TextUtils.isEmpty(apiAndroidId) ? "0" : apiAndroidId;
        CommonUtils.savePhoneId(context, "android_id", androidId);
        saveStringToFile(context, androidId, "android.txt");

        DebugLog.v(TAG, "getAndroidIdV2 api:", androidId);

        return androidId;
    }

    /**
     * 从系统get androidId
     *
     * @param context
     * @return
     */
    private static String readAndroidIdFromSettings(Context context) {
        String strAndroidId = "";
        // Any exception from the settings lookup is swallowed, leaving the empty string.
        try {
            strAndroidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        if (null == strAndroidId) {
            strAndroidId = "";
        }

        return strAndroidId;
    }

    /**
     * 自己生成md5_qyid,并保存到内存,sp和sd card中
     *
     * @param context
     * @return
     */
    private static String generateQyId(Context context) {
        String imei = "";

        // From API 23 the IMEI is fixed at "0" and getImei is not called, so the IMEI store and
        // file are not touched here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 及以上不读取 imei
            imei = "0";
        } else {
            imei = getImei(context);
        }


        String macAddress = getMacAddr(context);
        String androidId = getAndroidId(context);

        StringBuilder sb = new StringBuilder();
        sb.append(sanitizeHex(TextUtils.isEmpty(imei) ? "0" : imei)).
            append("_").append(sanitizeHex(TextUtils.isEmpty(androidId) ? "0" : androidId)).
            append("_").append(sanitizeHex(TextUtils.isEmpty(macAddress) ? "0" : macAddress));

        // The joined string is hashed, and saveQyId then stores the hash in memory, in the store
        // and in the file.
        String qid = md5(sb.toString());
        saveQyId(context, qid);
        return qid;
    }

    /**
     * 32位MD5 加密算法
     *
     * @param s
     * @return
     */
    public static String md5(String s) {
        // Produces 32 lowercase hex characters; if hashing fails, the error is logged and the
        // input string is returned unchanged.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Pads single-digit bytes so that every byte takes two characters; byte 0x0A gives
                // "a", which is written as "0a".
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
                    hex.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    hex.append(Integer.toHexString(0xFF & messageDigest[i]));
                }

            }
            s = hex.toString();
        } catch (Exception e) {//UnsupportedEncodingException, NoSuchAlgorithmException
            DebugLog.e(TAG, e.getMessage());
        }

        return s;
    }

    /**
     * Replaces each non-hex character with 'Z' and keeps the length, so "AA:BB" becomes "AAZBB".
     * Callers swap empty values for "0" first, so s is never empty here.
     */
    private static String sanitizeHex(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
                buf.append(c);
            } else {
                buf.append('Z');
            }
        }
        return buf.toString();
    }

    /**
     * 将String store in sdcard
     *
     * @param context
     * @param imeiStr  imei or mac
     * @param fileName
     */
    private static void saveStringToFile(Context context, String imeiStr, String fileName) {
        // Nothing is written when the public directory is null, and errors are printed rather than
        // thrown, so a failed save leaves callers unaware.
        try {
            String path = Environment.DIRECTORY_DOWNLOADS;
            File dirs = StorageCheckor.getStoragePublicDir(context, path);
            File folder;
            if (dirs != null) {
                folder = new File(dirs, ".ids");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File f = new File(folder, fileName);
                DebugLog.v(TAG, "saveStringToFile:", f.toString());
                FileUtils.string2File(imeiStr, f.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从sdcard中去读取 imei 或 mac
     *
     * @param context
     * @param fileName
     * @return
     */
    private static String readStringFromFile(Context context, String fileName) {
        // Returns "" when the directory, the .ids folder or the file is missing, or when reading
        // fails, which makes callers fall through to the next tier.
        String result = "";
        try {
            String path = Environment.DIRECTORY_DOWNLOADS;
            File dirs = StorageCheckor.getStoragePublicDir(context, path);
            if (dirs == null) {
                return "";
            }
            File folder = new File(dirs, ".ids");
            if (folder.exists()) {
                File f = new File(folder, fileName);
                if (f.exists()) {
                    result = readFileText(f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从文件中读取内容
     *
     * @param path
     * @return
     */
    private static String readFileText(String path) {
        BufferedReader br = null;
        InputStream is = null;
        InputStreamReader isr = null;
        String line = "";
        StringBuffer sb = new StringBuffer();
        try {
            File f = new File(path);
            if (!f.exists()) {
                return "";
            }
            is = new FileInputStream(f);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            // Lines are joined with no separator, so newlines in the file never reach the result;
            // the reader uses the platform default charset.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the whole reader chain even when reading threw, and ignores any close errors
            // after printing them.
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
