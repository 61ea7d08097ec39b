/*
 * Keeps one shared SQLite connection per signed-in user, opened on a file named by a debug or
 * release prefix plus the user id. Callers go through getInstance, which runs the synchronized
 * initInstance. When the cached user id no longer matches UserInfo's, initInstance closes and
 * discards the old connection and builds a new manager. The constructor either lets GameDbHelper
 * create or upgrade the schema, or, given a directory, opens the file directly and brings its
 * version and tables up to date itself. getInstance swallows any failure and returns null, so
 * callers must check the result.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.log.LogStub;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.IOException;

public class DbManager {
    private static final String TAG = DbManager.class.getName();

    private SQLiteDatabase database;


    public SQLiteDatabase getDatabase() { return database; }

    /**
     * Static state shared by every caller: the cached manager and the user id whose database it
     * holds. Both start empty.
     */
    static DbManager instance = null;
    static String userId = "";

    private DbManager(Context context, String path) {
        // Takes the uid from the account session and overwrites the static value that initInstance
        // set from UserInfo.
        userId = AccountManager.getInstance().getUserSession().getUid();

        if (SdkConfig.isDebug()) {
            if (path == null) {
                GameDbHelper helper = new GameDbHelper(context.getApplicationContext(), SdkConfig.debugPrefix + userId, SdkConfig.dbVersion);
                database = helper.getWritableDatabase();
            } else {
                database = openDatabase(path, SdkConfig.debugPrefix + userId);
                // A raw file gets no SQLiteOpenHelper upgrade, so an older version is raised and
                // the schema refreshed by hand. For example, a new file reads version 0; with
                // dbVersion 3 it is set to 3 and refreshed. createTables then adds any table still
                // missing.
                if (database.getVersion() < SdkConfig.dbVersion) {
                    database.setVersion(SdkConfig.dbVersion);
                    GameDbHelper.dropAndRecreate(database);
                }
                GameDbHelper.createTables(database);
            }
        } else {
            if (path == null) {
                GameDbHelper helper = new GameDbHelper(context.getApplicationContext(), SdkConfig.prefix + userId, SdkConfig.dbVersion);
                database = helper.getWritableDatabase();
            } else {
                database = openDatabase(path, SdkConfig.prefix + userId);
                if (database.getVersion() < SdkConfig.dbVersion) {
                    database.setVersion(SdkConfig.dbVersion);
                    GameDbHelper.dropAndRecreate(database);
                }
                GameDbHelper.createTables(database);
            }
        }
    }

    /**
     * Creates the empty file first when it is absent. If createNewFile returns false, null is
     * returned. An IOException is rethrown as DbException.
     */
    private SQLiteDatabase openDatabase(String path, String name) {
        SQLiteDatabase db = null;
        File file = new File(path, name);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    db = SQLiteDatabase.openOrCreateDatabase(file, null);
                }
            } catch (IOException e) {
                throw new DbException("数据库文件创建失败", e);
            }
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return db;
    }

    private synchronized static DbManager initInstance(Context context, String path) {
        // A change of account drops the cached instance so the next one opens that user's file.
        // The old database is closed here.
        if (!TextUtils.equals(userId, UserInfo.getInstance().getUid())) {
            LogStub.logValue("DBUtil", "userId=" + userId + "/getUserId=" + UserInfo.getInstance().getUid());
            userId = UserInfo.getInstance().getUid();
            if (instance != null && instance.database != null) {
                instance.database.close();
            }
            instance = null;
        }
        // Reached with a null instance on first use or right after an account switch.
        if (instance == null)
            instance = new DbManager(context, path);
        return instance;
    }

    /**
     * Always opens through GameDbHelper by passing a null path. Any exception, including
     * DbException, is printed and becomes a null return.
     */
    public static DbManager getInstance(Context context) {
        DbManager mInstance = null;
        try {
            mInstance = initInstance(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mInstance;
    }

}
