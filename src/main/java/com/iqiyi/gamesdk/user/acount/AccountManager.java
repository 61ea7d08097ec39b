/*
 * Keeps the account database on external storage, with a mirror copy in a second folder.
 * getInstance first restores the live database file from the mirror when only the mirror exists.
 * It then returns a manager tied to the latest Context, building a new one whenever the Context
 * changes. Each manager builds an AccountSDCardCache into a static field that all managers share,
 * and uses the external path only when write permission is granted. Saves go through that store
 * and then copy the live file over the mirror. Reads rebuild the store from the last Context if it
 * is null.
 */
package com.iqiyi.gamesdk.user.acount;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号管理中心
 */
public class AccountManager {
    /**
     * Shared by every manager instance. Each constructor call replaces it, so the most recent init
     * decides which store all managers use.
     */
    static AccountInterface mQiyiGameAccountInterface;
    /**
     * The Context last passed to getInstance. The accessors use it when they have to rebuild the
     * store.
     */
    private static Context mcontext;
    /**
     * 账号数据库
     */
    static String dbPath_name = "/iqiyigame/.data/";
    static String dbPathback_name = "Android/data/com.iqiyigame.sdk/.data";
    /**
     * Live database folder at the root of external storage. Saves are written here first.
     */
    private static String dbPath = Environment.getExternalStorageDirectory() + dbPath_name;
    /**
     * Mirror folder: backUpDB copies into it and synchronizationDB restores from it.
     */
    private static String dbPathback = Environment.getExternalStoragePublicDirectory(dbPathback_name).getAbsolutePath();
    static AccountManager instance;
    /**
     * Holds the manager only through a weak reference, keyed by the class name, so the map never
     * has more than one entry.
     */
    private static final Map<String, WeakReference<AccountManager>> qiyiGameAccountManagerCacheMap = new HashMap<String, WeakReference<AccountManager>>();

    /**
     * The restore runs on every call, before any store is built, so a newly restored live file is
     * what the new AccountSDCardCache opens. A different Context, compared by identity, throws
     * away the cached manager. For example, calling with an Activity and then with the Application
     * context builds two managers, and each rebuilds the shared store.
     */
    public static AccountManager getInstance(Context context) {
        // 每次获取实例时先从备份恢复数据库
        synchronizationDB();

        if (qiyiGameAccountManagerCacheMap.containsKey(AccountManager.class.getName())) {
            // If the weak reference has been cleared, get() yields null and the null check below
            // builds a new manager.
            instance = qiyiGameAccountManagerCacheMap.get(AccountManager.class.getName()).get();
        }
        if (mcontext == null || mcontext != context) {
            mcontext = context;
            instance = null;
        }
        if (instance == null) {
            instance = new AccountManager(context);
            qiyiGameAccountManagerCacheMap.put(AccountManager.class.getName(),
                    new WeakReference<AccountManager>(instance));
        }
        return instance;
    }

    /**
     * Null models are ignored. The mirror is copied only after the store write, so it follows the
     * live file on disk.
     */
    public void saveCurrentUseAccount(AccountModel mQiyiGameAccountModel) {
        if (mQiyiGameAccountModel != null) {
            // Covers the case where the static store was never built. init then uses the last
            // Context given to getInstance.
            if (mQiyiGameAccountInterface == null) {
                init(mcontext);
            }
            mQiyiGameAccountInterface.saveCurrentUseAccount(mQiyiGameAccountModel);
            backUpDB();
        }
    }

    public AccountModel getCurrentAccount() {
        if (mQiyiGameAccountInterface == null) {
            init(mcontext);
        }
        return mQiyiGameAccountInterface.getCurrentAccount();
    }

    public List<AccountModel> getAccountList() {
        if (mQiyiGameAccountInterface == null) {
            init(mcontext);
        }
        return mQiyiGameAccountInterface.getAccountList();
    }

    /**
     * Public, so callers can skip getInstance. Doing so still replaces the shared store but skips
     * the restore step.
     */
    public AccountManager(Context context) {
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Without write permission neither folder is created, and the store gets a null path,
        // which makes AccountSDCardCache use DBUtil.create(context) without a path.
        if (checkPermission(context)) {
            File backFile = new File(dbPathback);
            File useFile = new File(dbPath);
            if (!backFile.exists()) {
                backFile.mkdirs();
            }
            if (!useFile.exists()) {
                useFile.mkdirs();
            }
            mQiyiGameAccountInterface = new AccountSDCardCache(context, dbPath);
        } else {
            mQiyiGameAccountInterface = new AccountSDCardCache(context, null);
        }
    }

    /**
     * A null Context counts as permitted, so init then creates the folders and opens the external
     * path with a null Context.
     */
    private boolean checkPermission(Context context) {
        if (context != null) {
            PackageManager pkm = context.getPackageManager();
            if (null == pkm)
                return false;
            if (pkm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())
                    != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * 将数据库复制到备份文件夹
     */
    private static void backUpDB() {
        try {
            File backDb = null;
            File useDb = null;
            // Picks the file name by build mode. synchronizationDB makes the same choice, so
            // backup and restore always act on the same file name.
            if (SdkConfig.isDebug()) {
                backDb = new File(dbPathback, SdkConfig.SECONDARY_DB_NAME);
                useDb = new File(dbPath, SdkConfig.SECONDARY_DB_NAME);
            } else {
                backDb = new File(dbPathback, SdkConfig.DB_NAME);
                useDb = new File(dbPath, SdkConfig.DB_NAME);
            }
            // Nothing is copied until the store has created the live file. Each backup overwrites
            // the mirror file in full.
            if (useDb.exists()) {
                if (!useDb.getParentFile().exists()) {
                    useDb.getParentFile().mkdirs();
                }
                Copy(useDb.getAbsolutePath(), backDb.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库不存在而备份存在时，从备份恢复数据库
     */
    private static void synchronizationDB() {
        try {
            File backDb = null;
            File useDb = null;
            if (SdkConfig.isDebug()) {
                backDb = new File(dbPathback, SdkConfig.SECONDARY_DB_NAME);
                useDb = new File(dbPath, SdkConfig.SECONDARY_DB_NAME);
            } else {
                backDb = new File(dbPathback, SdkConfig.DB_NAME);
                useDb = new File(dbPath, SdkConfig.DB_NAME);
            }
            // Both folders are created up front, even when nothing is restored.
            if (!useDb.getParentFile().exists()) {
                useDb.getParentFile().mkdirs();
            }
            if (!backDb.getParentFile().exists()) {
                backDb.getParentFile().mkdirs();
            }
            // Restores only when the live file is missing. An existing live database is never
            // overwritten, even if the mirror is newer.
            if (backDb.exists()) {
                if (!useDb.exists()) {
                    Copy(backDb.getAbsolutePath(), useDb.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void Copy(String oldPath, String newPath) {
        // Overwrites newPath in full, because FileOutputStream truncates it. A missing source does
        // nothing, and IO errors are only printed, so callers cannot tell whether the copy
        // happened.
        try {
            int bytesum = 0;
            int byteread = 0;
            File backFile = new File(newPath);
            File useFile = new File(oldPath);
            if (!backFile.getParentFile().exists()) {
                backFile.getParentFile().mkdirs();
            }
            if (!backFile.getParentFile().exists()) {
                backFile.getParentFile().mkdirs();
            }
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Copies in 1444-byte chunks. A 3000-byte file is read as 1444, 1444 and 112
                // bytes, and then read returns -1.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("error  ");
            e.printStackTrace();
        }
    }
}
