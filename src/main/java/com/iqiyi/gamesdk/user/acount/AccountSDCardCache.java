/*
 * Stores the current account and a list of recent account names in two database tables, reached
 * through DBUtil. The auth cookie is encrypted with AES or CookieCipher, depending on
 * SdkConfig.cipherMode. Construction opens the database at the given path, or at the default
 * location when the path is empty. It then runs a one-time migration that pulls names and the
 * current account from UserController, or from encrypted text files on external storage. Saving
 * replaces the single current row and, for user type "0", refreshes that name in the list, which
 * getAccountList returns newest first, at most five.
 */
package com.iqiyi.gamesdk.user.acount;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.database.DBUtil;
import com.iqiyi.gamesdk.utils.database.SqliteDbHelper;
import com.iqiyi.gamesdk.utils.file.SharedpreferencesHelp;
import com.iqiyi.gamesdk.utils.secure.AES;
import com.iqiyi.gamesdk.utils.crypto.CookieCipher;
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

public class AccountSDCardCache implements AccountInterface {
    /**
     * Used only when cipherMode is "AES". saveCurrentUseAccount encrypts and getCurrentAccount
     * decrypts with this same value.
     */
    private String key = "asdfasdfagdfghtrfgf";
    DBUtil db;
    Context context;

    public AccountSDCardCache(Context context, String dbPath) {
        this.context = context;
        if (!TextUtils.isEmpty(dbPath)) {
            db = DBUtil.create(context, dbPath);
        } else {
            db = DBUtil.create(context);
        }
        // Runs after db is set, because the migration reads and writes through it.
        synchronizationOldData();
    }


    @Override
    public AccountModel getCurrentAccount() {
        AccountModel mQiyiGameAccountModel = null;
        try {
            db.select("account_current", null, null, null);
            List<Map<String, Object>> list = null;
            // Only the first row is used. saveCurrentUseAccount clears the table before each
            // insert, so this class leaves at most one row.
            list = db.select("account_current", null, null, null);
            if (list != null && list.size() > 0) {
                Map<String, Object> map = list.get(0);
                mQiyiGameAccountModel = new AccountModel();
                mQiyiGameAccountModel.setName((String) map.get("name"));
                String authcookie = (String) map.get("authcookie");
                // AES存储解密
                if ("AES".equals(SdkConfig.cipherMode)) {
                    authcookie  = AES.decrypt(key, authcookie);
                } else {
                    authcookie = CookieCipher.decrypt(authcookie);
                }
                mQiyiGameAccountModel.setAuthCookie(authcookie);
                mQiyiGameAccountModel.setUserType((String) map.get("usertype"));
                LogUtil.d("AccountSDCardCache","name = " + mQiyiGameAccountModel.getName());
                return mQiyiGameAccountModel;
            } else {
                GameLog.log_i("AccountSDCardCache : current account is not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameLog.log_e("AccountSDCardCache get current account exception " + e.getMessage());
        }
        GameLog.log_i("AccountSDCardCache : mQiyiGameAccountModel == null");
        return null;
    }

    @Override
    public void saveCurrentUseAccount(AccountModel mQiyiGameAccountModel) {
        // An account without a name or auth cookie is dropped before any table is touched, so an
        // incomplete save never erases the stored current account.
        if (mQiyiGameAccountModel == null || TextUtils.isEmpty(mQiyiGameAccountModel.getName()) || TextUtils.isEmpty(mQiyiGameAccountModel.getAuthCookie())) {
            return;
        }
        try {
            String last_update_time = "" + System.currentTimeMillis();
            // 保存当前账号
            db.clearTable("account_current");
            ContentValues mContentValues = new ContentValues();
            mContentValues.put("name", mQiyiGameAccountModel.getName());
            String authcookie;
            // AES存储加密
            if ("AES".equals(SdkConfig.cipherMode)) {
                authcookie = AES.encrypt(key, mQiyiGameAccountModel.getAuthCookie());
            } else {
                authcookie = CookieCipher.encrypt(mQiyiGameAccountModel.getAuthCookie());
            }
            mContentValues.put("authcookie", authcookie);
            mContentValues.put("usertype", mQiyiGameAccountModel.getUserType());
            mContentValues.put("last_update_time", last_update_time);
            db.insert("account_current", "name", mContentValues);

            // 添加注册用户名 不添加游客
            if ("0".equals(mQiyiGameAccountModel.getUserType())) {
                saveUserName(mQiyiGameAccountModel.getName(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameLog.log_e("AccountSDCardCache save current account exception " + e.getMessage());
        }
    }

    /**
     * 保存用户名信息
     *
     * @param name
     */
    private void saveUserName(String name, boolean isUpdate) {
        // With isUpdate true, an existing name gets a new timestamp and moves to the top of
        // getAccountList. With false, an existing row is left unchanged, so a migrated name that
        // is already present keeps its place. A missing name is always inserted with the current
        // time.
        try {
            if (!TextUtils.isEmpty(name)) {
                String last_update_time = "" + System.currentTimeMillis();
                List<Map<String, Object>> list = db.select("ACCOUNT_NAME_LIST", new String[]{"name"}, " name = ? ", new String[]{name});
                ContentValues mContentValues2 = new ContentValues();
                mContentValues2.put("name", name);
                mContentValues2.put("last_update_time", last_update_time);
                if (list != null && list.size() > 0) {
                    // 记录存在添加修改操作
                    if (isUpdate) {
                        db.update("ACCOUNT_NAME_LIST", mContentValues2, " name = ? ", new String[]{name});
                    }
                } else {
                    // 记录不存在添加插入操作
                    db.insert("ACCOUNT_NAME_LIST", "name", mContentValues2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将老版本的数据同步到新的数据库中 只同步一次
     */
    private void synchronizationOldData() {
        try {
            boolean isSync = false;
            // The flag is kept in shared preferences, so the migration runs once per install, not
            // once per construction.
            isSync = SharedpreferencesHelp.getInstance(context).share.getBoolean("is_sync", false);

            // 已同步不再进行操作
            if (isSync)
                return;
            // The flag is written before migrating, so a run that fails partway is not repeated on
            // a later construction.
            SharedpreferencesHelp.getInstance(context).putValue("is_sync", true);
            // 将老的数据同步到新的数据库
            List<String> list = UserController.getInstance().getUserNameList(context);
            // UserController's list is used first. The file-based user list is read only when that
            // list is null or empty.
            if (null == list || 0 == list.size())
                list = getUsersName(context);
            if (list != null && list.size() > 0) {
                int num = list.size();
                // Walking from the end inserts the first name last, so its timestamp is never
                // earlier than the others' and it sorts first under last_update_time desc.
                for (int i = num - 1; i >= 0; i--) {
                    String name = list.get(i);
                    saveUserName(name, false);
                }
            }

            // 将老的数据同步到新的数据库
            if (getCurrentAccount() == null) {
                String name = UserController.getInstance().getUserNameFromAuthCookie(context);
                String cookie = UserController.getInstance().getAuthCookieFromAuthCookie(context);
                int type = UserController.getInstance().getTypeFromAuthCookie(context);

                // Falls back to parsing the config file when UserController gives no name or no
                // cookie. The type then comes from the same file as the name and cookie.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cookie)) {
                    name = getUserNameFromAuthCookie(context);
                    cookie = getAuthcookieFromAuthCookie(context);
                    type = getTypeFromAuthCookie(context);
                }
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cookie)) {
                    return;
                }
                AccountModel mQiyiGameAccountModel = new AccountModel();
                mQiyiGameAccountModel.setName(name);
                mQiyiGameAccountModel.setAuthCookie(cookie);
                // The int type becomes its decimal string, so type 0 gives "0" and the name is
                // also added to the list.
                mQiyiGameAccountModel.setUserType("" + type);
                saveCurrentUseAccount(mQiyiGameAccountModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public List<AccountModel> getAccountList() {
        List<AccountModel> backList = null;
        try {
            List<Map<String, Object>> list = null;
            // Distinct names ordered by last_update_time desc with a limit of "5". With seven
            // names stored, only the five most recently saved or updated are returned.
            list = db.select(true, "ACCOUNT_NAME_LIST", SqliteDbHelper.account_name_list, null, null, null, null, " last_update_time desc ", "5");
            if (list != null && list.size() > 0) {
                // Models carry only the name; no cookie or type is read from this table. An empty
                // table or an error returns null, not an empty list.
                backList = new ArrayList<AccountModel>();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    AccountModel mQiyiGameAccountModel = new AccountModel();
                    mQiyiGameAccountModel.setName((String) map.get("name"));
                    backList.add(mQiyiGameAccountModel);
                }
                return backList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deleteAccount(String name) {
        // Removes the name from the list only. If it is also the current account, account_current
        // keeps it.
        if (!TextUtils.isEmpty(name)) {
            try {
                db.deleteByWhere("ACCOUNT_NAME_LIST", " name = ? ", new String[]{name});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearAccount() {
        try {
            // Empties both tables, so getCurrentAccount returns null afterwards.
            db.clearTable("ACCOUNT_NAME_LIST");
            db.clearTable("account_current");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ------------------------------------------------- 老版本的操作 -------------------------------------------------

    public static List<String> getUsersName(Context context) {
        // Each decrypted line was followed by the separator when it was joined, and split drops
        // trailing empty strings, so "a∑b∑" gives [a, b]. An empty file gives "", which becomes a
        // one-element list holding an empty string that saveUserName skips.
        String list_str = getUsersNameListFromSDCard(context);
        if (list_str == null)
            return null;
        List<String> list = new ArrayList<String>();
        String[] arr = list_str.split("∑");
        for (String a : arr) {
            list.add(a);
        }
        return list;
    }

    /**
     * Returns null when external storage is not mounted or when the folder or file is missing.
     * returnString is set only after the whole file has been read, so an error on any line gives
     * null rather than a partial list.
     */
    private static String getUsersNameListFromSDCard(Context context) {
        if (!isSdCardMounted())
            return null;
        File dir = null;
        dir = Environment.getExternalStorageDirectory();
        String path = dir.getPath() + "/mimelin";
        dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        path = dir.getPath() + "/.userList.data";
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        String returnString = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String temp = null;
            StringBuffer sb = new StringBuffer();
            while ((temp = bufferedReader.readLine()) != null) {
                // Each line is decrypted on its own and holds one name.
                temp = AES.decrypt("dfY!nVD1V_2avch1@9Yx", temp);
                sb.append(temp + "∑");
            }
            returnString = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnString;
    }

    /**
     * Only the fully mounted state counts. A read-only mount returns false.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads and decrypts only the first line of the config file. Each of the three parsers below
     * calls this method, so the file is read once per field.
     */
    private static String getAuthCookieFromSDCard(Context context) {
        if (!isSdCardMounted())
            return null;
        File dir = null;
        dir = Environment.getExternalStorageDirectory();
        String path = dir.getPath() + "/mimelin";
        dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        path = dir.getPath() + "/.mimelin_config.data";
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        String returnString = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String cacheString = bufferedReader.readLine();
            returnString = AES.decrypt("dfY!nVD1V_2avch1@9Yx", cacheString);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnString;
    }

    /**
     * Expects three "|"-separated fields, each written as "label:value". For "x:user1|y:c1|z:0"
     * the third field gives type 0. Any other shape returns -1, and a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public static int getTypeFromAuthCookie(Context context) {
        int type = -1;
        String data = getAuthCookieFromSDCard(context);
        if (data == null)
            return type;
        String[] data_split = data.split("\\|");
        if (data_split.length == 3) {
            String[] data_2 = data_split[2].split("\\:");
            if (data_2.length == 2) {
                String str_type = data_split[2].split("\\:")[1];
                type = Integer.parseInt(str_type);
            }
        }
        return type;
    }

    public static String getUserNameFromAuthCookie(Context context) {
        String name = null;
        String data = getAuthCookieFromSDCard(context);
        if (data == null)
            return name;
        // Same format, first field: "x:user1|y:c1|z:0" gives "user1". A value containing ":", or
        // data containing an extra "|", changes the field count and gives null.
        String[] data_split = data.split("\\|");
        if (data_split.length == 3) {
            String[] data_2 = data_split[0].split("\\:");
            if (data_2.length == 2) {
                name = data_split[0].split("\\:")[1];
            }
        }
        return name;
    }

    public static String getAuthcookieFromAuthCookie(Context context) {
        String authcookie = null;
        String data = getAuthCookieFromSDCard(context);
        if (data == null)
            return authcookie;
        // Second field: "y:c1" gives "c1".
        String[] data_split = data.split("\\|");
        if (data_split.length == 3) {
            String[] data_2 = data_split[1].split("\\:");
            if (data_2.length == 2) {
                authcookie = data_2[1];
            }
        }
        return authcookie;
    }
}
