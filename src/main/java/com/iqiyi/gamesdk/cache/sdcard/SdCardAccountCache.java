/*
 * Keeps the signed-in account and a list of known account names in local database tables, and on
 * first use copies them over from older storage. setUserInfo replaces the single row of
 * account_current, encrypting the token in the mode set by SdkConfig.cipherMode, and getUserInfo
 * reads it back with the matching decryption. Login type "0" also records the ID in
 * ACCOUNT_NAME_LIST. The constructor runs the one-time migration, which takes names and a stored
 * login from AccountManager or, failing that, from encrypted files on external storage that the
 * static helpers read and parse.
 */
package com.iqiyi.gamesdk.cache.sdcard;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.log.LogStub;
import com.iqiyi.gamesdk.utils.secure.AES;
import com.iqiyi.gamesdk.utils.crypto.CookieCipher;
import com.iqiyi.gamesdk.utils.file.SharedpreferencesHelp;
import com.iqiyi.gamesdk.utils.database.DatabaseManager;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdCardAccountCache implements UserInfoHolder {
	private Context context;
    private DatabaseManager dbHelper;
    
    /**
     * Key used only when SdkConfig.cipherMode is "AES"; the same key must serve both encrypt in
     * setUserInfo and decrypt in getUserInfo.
     */
    private String cipherKey = "asdfasdfagdfghtrfgf";

    /**
     * A non-empty caller selects a named database instance, so each caller keeps its own tables;
     * otherwise the default instance is shared. The migration runs last because it needs dbHelper.
     */
    public SdCardAccountCache(Context context, String caller) {
    	this.context = context;
    	if (!TextUtils.isEmpty(caller)) {
			dbHelper = DatabaseManager.getNamedInstance(context, caller);
		} else {
			dbHelper = DatabaseManager.getInstance(context);
		}
    	syncLegacyAccounts();
    }
    
    @Override
    public UserInfo getUserInfo() {
        try {
            dbHelper.query("account_current", null, null, null);
            // setUserInfo deletes before inserting, so the table holds at most one row and only
            // index 0 is read.
            List<Map<String, Object>> currentList = dbHelper.query("account_current", null, null, null);
            if (currentList != null && currentList.size() > 0) {
                Map<String, Object> map = currentList.get(0);
                UserInfo userinfo = new UserInfo();
                userinfo.setUserId((String) map.get("name"));
                String authCookie = (String) map.get("authcookie");
                // The token is decrypted by the mode active now, so it must match the mode that
                // was active when the row was written.
                userinfo.setToken("AES".equals(SdkConfig.cipherMode) ? AES.decrypt(cipherKey,authCookie) : CookieCipher.decrypt(authCookie));
                userinfo.setUserName((String) map.get("usertype"));
                LogStub.logValue("AccountSDCardCache", "name = " + userinfo.getUserId());
                return userinfo;

            } else {
            	GameLog.log_i("AccountSDCardCache : current account is not exist");
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	GameLog.log_e("AccountSDCardCache get current account exception " + ex.getMessage());
        }
        GameLog.log_i("AccountSDCardCache : mQiyiGameAccountModel == null");
        // Reached both when no row exists and when any step above throws, so callers cannot tell
        // the two apart.
        return null;
    }
    
    @Override
    public void setUserInfo(UserInfo userInfo) {
    	if (userInfo == null){
			return ;
		}
		// Entries with no ID or no token are dropped without writing, leaving any stored account
		// in place.
		if (TextUtils.isEmpty(userInfo.getUserId()) || TextUtils.isEmpty(userInfo.getToken())){
			return ;
		}
        try {
            String lastUpdateTime = System.currentTimeMillis() +"";
            // Clearing the table first keeps it to one current account.
            dbHelper.delete("account_current");
            ContentValues values = new ContentValues();
            values.put("name", userInfo.getUserId());
            String encryString = "";
            if("AES".equals(SdkConfig.cipherMode)) {
            	encryString = AES.encrypt(cipherKey, userInfo.getToken());
            }else {
            	encryString = CookieCipher.encrypt(userInfo.getToken());
            }
            values.put("authcookie", encryString);
            values.put("usertype", userInfo.getUserName());
            values.put("last_update_time", lastUpdateTime);
            dbHelper.insert("account_current", "name", values);
            // The user name field carries the login type as text; only type "0" is added to the
            // name list, with its timestamp refreshed.
            if ("0".equals(userInfo.getUserName())) {
                saveAccountName(userInfo.getUserId(), true);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	GameLog.log_e("AccountSDCardCache save current account exception " + ex.getMessage());
        }
    }  
    
    /**
     * Adds the name with the current time if absent; if present, the time is updated only when
     * refreshLastTime is true, so migration never overwrites an existing entry's time. Empty names
     * and database errors are ignored.
     */
    private void saveAccountName(String nameString, boolean refreshLastTime) {

        try {
            if (!TextUtils.isEmpty(nameString)) {

                String lastUpdateTime = System.currentTimeMillis() +"";
                String where = " name = ? ";
                List<Map<String, Object>> accountList = dbHelper.query("ACCOUNT_NAME_LIST", new String[] { "name" },
                        where, new String[] { nameString });
                ContentValues values = new ContentValues();
                values.put("name", nameString);
                values.put("last_update_time", lastUpdateTime);
                if (accountList == null || accountList.size() <= 0) {
                    dbHelper.insert("ACCOUNT_NAME_LIST", "name", values);
                } else {
                    if (refreshLastTime) {
                        dbHelper.update("ACCOUNT_NAME_LIST", values, where, new String[] { nameString });
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Runs once per install: the flag is written before any work, so a failure partway is not
     * retried on a later start.
     */
    private void syncLegacyAccounts() {
    	try {
    		SharedpreferencesHelp sharedPrefs = SharedpreferencesHelp.getInstance(context);
			boolean isSync = sharedPrefs.share.getBoolean("is_sync", false);
			if (!isSync) { // 未同步过accounts
				sharedPrefs.putValue("is_sync", true);
				List<String> accountList = AccountManager.getInstance().getRecentAccounts(context);
				if (accountList == null || accountList.size() == 0) {
                    accountList = readLegacyAccountNames(context); // 新设备的话，去sdcard读取
				}
				if (accountList != null && accountList.size() > 0) { // 有accounts需要同步
				    // Walking backwards inserts the first list element last, giving it the latest
				    // timestamp, e.g. [a, b] inserts b then a.
				    for (int i = accountList.size() - 1; i >= 0; i--) {
				    	saveAccountName(accountList.get(i), false);
				    }
				}
				// Skipped when a current account is already stored, so newer data is never
				// replaced by older sources.
				if (getUserInfo() == null) { // 未存过user信息
					String UserId = AccountManager.getInstance().getStoredUserId(context);
					String Token = AccountManager.getInstance().getStoredAuthCookie(context);
					int LoginType = AccountManager.getInstance().getStoredLoginType(context);
					// If either value is missing, all three come from the config file, which can
					// still yield a null ID and a login type of -1.
					if (TextUtils.isEmpty(UserId) || TextUtils.isEmpty(Token)) {
                        UserId = getConfigAccountName(context); // 尝试去sdcard记录里寻找
                        Token = getConfigCookie(context);
                        LoginType = getConfigVersion(context);
					}
					if (!TextUtils.isEmpty(UserId) && !TextUtils.isEmpty(Token)) {
						UserInfo userInfo = new UserInfo();
						userInfo.setUserId(UserId);
						userInfo.setToken(Token);
						userInfo.setUserName("" + LoginType);
						setUserInfo(userInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns null when the file cannot be read. Each decrypted line becomes one entry; an empty
     * file gives one empty string, which saveAccountName then skips.
     */
    public static List<String> readLegacyAccountNames(Context context) {
    	String fs = readUserListFile(context);
		if (fs == null) {
			return null;
		} else {
			List<String> accounts = new ArrayList<String>();
			// Each line was followed by this separator, and split drops the trailing empty piece,
			// e.g. "a∑b∑" gives [a, b].
			String[] accs = fs.split("\u2211");
			for (String acc : accs) {
				accounts.add(acc);
			}
			return accounts;
		}
	}
    
	/**
	 * Returns null if storage is not mounted, the folder or file is absent, or reading fails;
	 * otherwise every line is decrypted and joined with the separator.
	 */
	private static String readUserListFile(Context context) {
		String UserListData = null;
		if (isSdCardMounted()) {
			File sd = Environment.getExternalStorageDirectory();
			File mimelin = new File(sd.getPath() + "/mimelin");
			if (mimelin.exists()) {
				String userListPath = mimelin.getPath() + "/.userList.data";
				File userListFile = new File(userListPath);
				if (userListFile.exists()) {
					BufferedReader br = null;
					try {
						br = new BufferedReader(new InputStreamReader(
								new FileInputStream(userListFile)));

						StringBuffer sb = new StringBuffer();
						String line = null;

						while ((line = br.readLine()) != null) {
							sb.append(AES.decrypt("dfY!nVD1V_2avch1@9Yx", line) + "\u2211");
						}

						UserListData = sb.toString();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		return UserListData;
	}
	
	/**
	 * True only for MEDIA_MOUNTED, so read-only or absent storage counts as unmounted.
	 */
	public static boolean isSdCardMounted() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the first line is read and decrypted; null on any failure.
	 */
	private static String readConfigFile(Context context) {
		String ConfigData = null;
		if (isSdCardMounted()) {
			File sd = Environment.getExternalStorageDirectory();
			File mimelin = new File(sd.getPath() + "/mimelin");
			if (mimelin.exists()) {
				String readPath = mimelin.getPath() + "/.mimelin_config.data";
				File readFile = new File(readPath);
				if (readFile.exists()) {
					BufferedReader br = null;
					try {
						br = new BufferedReader(new InputStreamReader(
								new FileInputStream(readFile)));

						String configNodeBase64 = null;

						configNodeBase64 = br.readLine();
						ConfigData = AES.decrypt("dfY!nVD1V_2avch1@9Yx", configNodeBase64);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
		return ConfigData;
	}
	
	/**
	 * Expects three "|" separated fields of the form key:value and reads the third, e.g.
	 * "x:u1|y:t9|z:2" gives 2. A non-numeric value throws NumberFormatException to the caller.
	 */
	public static int getConfigVersion(Context context) { // 登陆方式，读取失败时为 -1
		int ret = -1;
		String configMessage = readConfigFile(context);
		if (configMessage != null) {
			String[] config = configMessage.split("\\|");
			if (config.length == 3) {
				String[] userConfig = config[2].split("\\:");
				if (userConfig.length == 2) {
					ret = Integer.parseInt(userConfig[1]);
				}
			}
		}

		return ret;

	}
	
	/**
	 * Same format; returns the value of the first field, e.g. u1, or null when there are not
	 * exactly three fields or the field is not exactly one key and one value.
	 */
	public static String getConfigAccountName(Context context) {
		String ret = null;
		String configMessage = readConfigFile(context);
		if (configMessage != null) {
			String[] config = configMessage.split("\\|");
			if (config.length == 3) {
				String[] userConfig = config[0].split("\\:");
				if (userConfig.length == 2) {
					ret = userConfig[1];
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same format; returns the value of the second field. A value that itself contains ":" splits
	 * into three parts and yields null.
	 */
	public static String getConfigCookie(Context context) {
		String ret = null;
		String configMessage = readConfigFile(context);
		if (configMessage != null) {
			String[] config = configMessage.split("\\|");
			if (config.length == 3) {
				String[] userConfig = config[1].split("\\:");
				if (userConfig.length == 2) {
					ret = userConfig[1];
				}
			}
		}
		return ret;
	}
}
