/*
 * Wraps a writable SQLite database and caches one wrapper per storage directory, so repeated
 * lookups with the same path share one connection. getInstance and getNamedInstance both go
 * through the synchronized getOrCreateInstance, which builds a manager the first time a key is
 * seen. The constructor picks the database name from SdkConfig. With a null path it lets
 * PaymentDbHelper open the database from the app context; otherwise it opens the file itself and
 * sets up the schema. insert, update, delete and the two query methods print and swallow SQL
 * errors, and both queries turn the cursor into a list of column-to-string maps through
 * cursorToList.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.iqiyi.gamesdk.log.LogStub;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作封装，按数据库路径缓存实例
 */
public class DatabaseManager {
    private final static String TAG = DatabaseManager.class.getName();
    /**
     * Keyed by the directory path, or by "context_path" for the context-managed database; entries
     * are never removed, so each manager lives as long as the class is loaded.
     */
    private static Map<String, DatabaseManager> instances = new HashMap<String, DatabaseManager>();
    private SQLiteDatabase database;
    /**
     * Holds whichever manager getOrCreateInstance handed out last; it is overwritten on every
     * lookup, so it is not tied to any one path.
     */
    static DatabaseManager instance;

    /**
     * @param ctx    上下文
     * @param dbPath 数据库路径
     */
    private DatabaseManager(Context ctx, String dbPath) {
        // The flag only chooses between the two database file names; both branches otherwise run
        // the same steps.
        if (SdkConfig.useSecondaryDatabase()) {
            if (dbPath == null) {
                // With no directory, PaymentDbHelper opens the database through the app context,
                // so the helper's own create and upgrade handling applies instead of the manual
                // version check below.
                database = new PaymentDbHelper(ctx.getApplicationContext(), SdkConfig.SECONDARY_DB_NAME, SdkConfig.DB_VERSION).getWritableDatabase();
            } else {
                database = openDatabase(dbPath, SdkConfig.SECONDARY_DB_NAME);
                // When the stored version is below DB_VERSION, the new version is stamped and the
                // tables are dropped and rebuilt, so older rows are discarded; createTables then
                // runs on every open, whether or not an upgrade happened.
                if (database.getVersion() < SdkConfig.DB_VERSION) {
                    database.setVersion(SdkConfig.DB_VERSION);
                    PaymentDbHelper.dropAndRecreate(database);
                }
                PaymentDbHelper.createTables(database);
            }
        } else {
            if (dbPath == null) {
                database = new PaymentDbHelper(ctx.getApplicationContext(), SdkConfig.DB_NAME, SdkConfig.DB_VERSION).getWritableDatabase();
            } else {
                database = openDatabase(dbPath, SdkConfig.DB_NAME);
                if (database.getVersion() < SdkConfig.DB_VERSION) {
                    database.setVersion(SdkConfig.DB_VERSION);
                    PaymentDbHelper.dropAndRecreate(database);
                }
                PaymentDbHelper.createTables(database);
            }
        }
    }

    /**
     * Creates the directory chain if needed, then opens the named file inside it, creating the
     * file first when it is absent; an IOException from file creation is rethrown as a
     * DbException.
     */
    private SQLiteDatabase openDatabase(String dbPath, String dbName) {
        SQLiteDatabase database = null;
        File db_path = new File(dbPath);
        if (!db_path.exists()) {
            db_path.mkdirs();
        }
        File db_file = new File(dbPath, dbName);
        if (!db_file.exists()) {
            try {
                if (db_file.createNewFile()) {
                    database = SQLiteDatabase.openOrCreateDatabase(db_file, null);
                }
            } catch (IOException e) {
                throw new DbException("数据库文件创建失败", e);
            }
        } else {
            database = SQLiteDatabase.openOrCreateDatabase(db_file, null);
        }
        return database;
    }

    /**
     * 获取数据库实例
     *
     * @param ctx    上下文
     * @param dbPath 数据库路径
     * @return DatabaseManager
     */
    private synchronized static DatabaseManager getOrCreateInstance(Context ctx, String dbPath) {
        // A null or empty path both use the "context_path" key, so they resolve to one cached
        // manager.
        String key = dbPath;
        if (TextUtils.isEmpty(dbPath))
            key = "context_path";
        // Construction happens inside the synchronized method, so two threads asking for the same
        // new key still end up sharing one manager.
        if (!(instances.containsKey(key))) {
            instance = new DatabaseManager(ctx, dbPath);
            instances.put(key, instance);
        } else {
            instance = instances.get(key);
        }
        return instance;
    }

    /**
     * 获取默认数据库实例
     *
     * @param ctx    上下文
     * @return DatabaseManager
     */
    public static DatabaseManager getInstance(Context ctx) {
        DatabaseManager db = null;
        try {
            // Any exception from construction, such as a failed open, is printed and null is
            // returned, so callers must check the result before use.
            db = getOrCreateInstance(ctx, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public static DatabaseManager getNamedInstance(Context ctx, String dbPath) {
        DatabaseManager db = null;
        try {
            // Unlike getInstance, a failure here is dropped without printing and null is returned.
            db = getOrCreateInstance(ctx, dbPath);
        } catch (Exception e) {
        }
        return db;
    }

    /**
     * 插入数据到数据库
     *
     * @param tableName        表名
     * @param nullColumnHack   null列
     * @param values           需要插入的数据
     */
    public void insert(String tableName, String nullColumnHack, ContentValues values) {
        // Empty values are rejected with a DbException before the try block, so this error reaches
        // the caller, while SQL errors from the insert itself are only printed.
        if (values == null || values.size() == 0) {
            throw new DbException("values 不能为空");
        }
        try {
            database.insert(tableName, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空表数据
     *
     * @param tableName 表名
     */
    public void delete(String tableName) {
        try {
            // A null where clause with null arguments removes every row in the table.
            database.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新数据到数据库
     *
     * @param tableName   表名
     * @param values      需要更新的数据
     * @param whereClause 条件语句
     * @param whereArgs   参数
     * @return 返回0，数据库没有变化，返回-1操作异常，返回更新列数
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (values == null || values.size() == 0) {
            throw new DbException("values 不能为空");
        }
        // Stays -1 only when update throws; otherwise it is the row count SQLite reports, which is
        // 0 when no row matched.
        int ret = -1;
        try {
            ret = database.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 向数据库查询数据
     *
     * @param tableName    表名
     * @param columns      查询列名
     * @param whereClause  whereClause
     * @param selectionArgs 条件
     * @return 数据列表
     */
    public List<Map<String, Object>> query(String tableName, String[] columns, String whereClause, String[] selectionArgs) {
        List<Map<String, Object>> data;
        try {
            // A thrown query yields an empty list, but a null from cursorToList after a cursor
            // read error passes through unchanged, so callers may see either.
            data = cursorToList(database.query(tableName, columns, whereClause, selectionArgs, null, null, null));
        } catch (Exception e) {
            e.printStackTrace();
            data = new ArrayList<Map<String, Object>>();
        }
        return data;
    }

    /**
     * 向数据库查询数据，带参数较多方法
     *
     * @param distinct       布尔变量，是否消除重复数据
     * @param table         表名
     * @param columns       查询列名
     * @param selection     selection
     * @param selectionArgs 条件
     * @param groupBy       各字段值出现频率汇总
     * @param having        过滤条件
     * @param orderBy       排序方式
     * @param limit         限制查询条数
     * @return 数据列表
     */
    public List<Map<String, Object>> query(boolean distinct, String table, String[] columns, String selection,
                                           String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<Map<String, Object>> data;
        try {
            // Same error handling as the shorter query; limit is passed as SQL text, for example
            // "10" to return at most ten rows.
            data = cursorToList(database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (Exception e) {
            e.printStackTrace();
            data = new ArrayList<Map<String, Object>>();
        }
        return data;
    }

    /**
     * 将Cursor转化成列表方法，读取出错时返回null
     *
     * @param cursor 游标
     * @return 数据列表
     */
    private List<Map<String, Object>> cursorToList(final Cursor cursor) {
        List<Map<String, Object>> dataList = null;
        if (cursor != null) {
            // Column names are read once, and each map key is taken from this array by column
            // index.
            String[] rowName = cursor.getColumnNames();
            try {
                dataList = new ArrayList<Map<String, Object>>();
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    //将表中每一列数据作为键值对存入Map
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Every value is read as a string, and SQL NULL columns are left out of
                        // the map, so a missing key means NULL rather than an empty value.
                        if (cursor.getString(i) != null) {
                            map.put(rowName[i], cursor.getString(i));
                        }
                    }
                    //将Map存入列表
                    dataList.add(map);
                }
            } catch (final Exception e) {
                // Any read error discards the rows gathered so far and makes the result null; the
                // cursor is still closed in the finally block.
                LogStub.logError(TAG, "从Cursor拿取数据出错，错误信息是", e);
                dataList = null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return dataList;
    }

}
