/*
 * Wraps one SQLite connection per storage location and turns query rows into lists of string maps.
 * Static factories go through a synchronized cache keyed by directory, so callers asking for the
 * same location share one instance and one connection; close takes that instance out of the cache
 * so the next request opens a fresh one. The constructor picks the primary or secondary database
 * name from SdkConfig. It opens the database through SqliteDbHelper in app storage, or as a file
 * under the given directory, and the write and query helpers then all run on that one db field.
 * Most SQLite failures are printed and swallowed rather than thrown.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.iqiyi.gamesdk.log.LogUtil;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtil {
	private static final String TAG = DBUtil.class.getName();
	/**
	 * Shared by every helper method; set once in the constructor and closed by close.
	 */
	private SQLiteDatabase db;
	/**
	 * Holds the instance most recently handed out by getInstance; reuse is decided by dbCache, not
	 * by this field.
	 */
	static DBUtil dao;
	/**
	 * Maps a directory path, or "context_path" for a null or empty path, to its instance; touched
	 * only under the class lock in getInstance and close.
	 */
	private static Map<String, DBUtil> dbCache = new HashMap<String, DBUtil>();

	private DBUtil(Context appContext, String dbPath) {
		// Both branches are identical except for the file name: SECONDARY_DB_NAME in secondary
		// mode, DB_NAME otherwise.
		if (SdkConfig.useSecondaryDatabase()) {
			if (dbPath == null) {
				// With no directory, the helper opens the database in the app's own database
				// storage and handles creation and version upgrades itself.
				SqliteDbHelper sqliteDbHelper = new SqliteDbHelper(
						appContext.getApplicationContext(),
						SdkConfig.SECONDARY_DB_NAME, SdkConfig.DB_VERSION);
				db = sqliteDbHelper.getWritableDatabase();
			} else {
				// With a directory, no helper manages the file, so version handling is done by
				// hand below.
				db = createDbFileOnSDCard(dbPath, SdkConfig.SECONDARY_DB_NAME);
				// A brand-new file reports version 0, so with a DB_VERSION of 2 it is stamped 2
				// and goes through dropDb; a file already at 2 skips that step. createTable runs
				// on every open either way.
				if (db.getVersion() < SdkConfig.DB_VERSION) {
					// The version is written before dropDb, so a later open of the same file does
					// not take this branch again.
					db.setVersion(SdkConfig.DB_VERSION);
					SqliteDbHelper.dropDb(db);
				}
				// create as default
				SqliteDbHelper.createTable(db);
			}
		} else {
			if (dbPath == null) {
				SqliteDbHelper sqliteDbHelper = new SqliteDbHelper(
						appContext.getApplicationContext(), SdkConfig.DB_NAME,
						SdkConfig.DB_VERSION);
				db = sqliteDbHelper.getWritableDatabase();
			} else {
				db = createDbFileOnSDCard(dbPath, SdkConfig.DB_NAME);
				if (db.getVersion() < SdkConfig.DB_VERSION) {
					db.setVersion(SdkConfig.DB_VERSION);
					SqliteDbHelper.dropDb(db);
				}
				// create as default
				SqliteDbHelper.createTable(db);
			}
		}
	}

	/**
	 * Creates any missing parent directories, then opens the file. Returns null if createNewFile
	 * reports the file was not made, and wraps an IOException in DbException.
	 */
	private SQLiteDatabase createDbFileOnSDCard(String dbPath, String dbfilename) {
		SQLiteDatabase db = null;
		File dir = new File(dbPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dbf = new File(dbPath, dbfilename);
		if (!dbf.exists()) {
			try {
				if (dbf.createNewFile()) {
					db = SQLiteDatabase.openOrCreateDatabase(dbf, null);
				}
			} catch (IOException ioex) {
				throw new DbException("数据库文件创建失败", ioex);
			}
		} else {
			db = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		}
		return db;
	}

	/**
	 * Null and empty paths share the "context_path" key, so create(ctx) and create(ctx, "") hit
	 * the same cache entry. Synchronizing keeps two threads from building two instances for one
	 * key.
	 */
	private static synchronized DBUtil getInstance(Context appContext,
                                                   String dbPath) {
		String key = dbPath;
		if (TextUtils.isEmpty(dbPath)) {
			key = "context_path";
		}

		if (!dbCache.containsKey(key)) {
			dao = new DBUtil(appContext, dbPath);
			dbCache.put(key, dao);
		} else {
			dao = dbCache.get(key);
		}

		return dao;
	}

	/**
	 * Any exception while opening is printed and null is returned, so callers must check for null.
	 */
	public static DBUtil create(Context appContext) {
		DBUtil dao = null;
		try {
			dao = getInstance(appContext, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}

	/**
	 * Works like create(Context), except the exception is dropped without printing; null means
	 * opening failed.
	 */
	public static DBUtil create(Context appContext, String dbPath) {
		DBUtil dao = null;
		try {
			dao = getInstance(appContext, dbPath);
		} catch (Exception e) {
		}
		return dao;
	}

	/**
	 * An empty or null values set throws DbException before the database is touched. SQLite errors
	 * are printed and swallowed, and the new row id is discarded.
	 */
	public void insert(String tableName, String nullColumnHack,
                       ContentValues values) {
		if (values == null || values.size() == 0) {
			throw new DbException("values 不能为空");
		}
		try {
			db.insert(tableName, nullColumnHack, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both the clause and its arguments must be non-null, so emptying a table has to go through
	 * clearTable. A clause with no placeholders needs an empty array rather than null.
	 */
	public void deleteByWhere(String tableName, String where, String[] whereClause) {
		if (where == null) {
			throw new DbException("whereClause 不能为空，如果想情况整张表记录，你可以用 clearTable");
		}
		if (whereClause == null) {
			throw new DbException("whereArgs 不能为空，如果想情况整张表记录，你可以用 clearTable");
		}
		try {
			db.delete(tableName, where, whereClause);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passing a null where clause to delete removes every row in the table.
	 */
	public void clearTable(String tableName) {
		try {
			db.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of rows changed, or -1 if SQLite threw; a null whereClause updates every
	 * row.
	 */
	public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		if (values == null || values.size() == 0) {
			throw new DbException("values 不能为空");
		}
		try {
			return db.update(tableName, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * If getMapDataFromCursor fails it returns null, and that null replaces the empty list
	 * prepared above.
	 */
	public List<Map<String, Object>> selectAll(String tableName) {
		// 查询出错时返回空的list
		List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
		try {
			Cursor cursor = db.query(tableName, null, null, null, null, null, null);
			result_list = getMapDataFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_list;
	}

	/**
	 * A null columns array selects every column; the result follows the same empty-or-null rules
	 * as selectAll.
	 */
	public List<Map<String, Object>> select(String tableName, String[] columns, String where, String[] whereClause) {
		// 查询出错时返回空的list
		List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
		try {
			Cursor cursor = db.query(tableName, columns, where, whereClause, null, null, null);
			result_list = getMapDataFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_list;
	}

	/**
	 * Every clause is passed unchanged to SQLiteDatabase.query; limit is a string such as "10" or
	 * "5,10".
	 */
	public List<Map<String, Object>> select(boolean distinct, String tableName,
                                            String[] columns, String where, String[] whereClause,
                                            String groupBy, String having, String orderBy, String limit) {
		// 查询出错时返回空的list
		List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
		try {
			Cursor cursor = db.query(distinct, tableName, columns, where, whereClause, groupBy,
					having, orderBy, limit);
			result_list = getMapDataFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_list;
	}

	/**
	 * The selectionArgs values bind to the ? placeholders in sql, in order.
	 */
	public List<Map<String, Object>> rawQuery(String sql, String[] selectionArgs) {
		// 查询出错时返回空的list
		List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			result_list = getMapDataFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_list;
	}

	// 将数据保存到map中
	private List<Map<String, Object>> getMapDataFromCursor(Cursor cursor) {
		// A null cursor gives null. Otherwise each row becomes a HashMap from column name to its
		// getString value. SQL NULL columns are left out, so a missing key means NULL and an
		// all-NULL row still adds an empty map. When columns share a name, the last one's value is
		// kept.
		if (cursor == null) {
			return null;
		}

		String[] column = cursor.getColumnNames();
		List<Map<String, Object>> result_list = null;
		try {
			result_list = new ArrayList<Map<String, Object>>();
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (cursor.getString(i) != null) {
						map.put(column[i], cursor.getString(i));
					}
				}
				result_list.add(map);
			}
		} catch (Exception e) {
			// On any read error the partial list is discarded and null is returned; the finally
			// block still closes the cursor.
			LogUtil.e(TAG, "从Cursor拿取数据出错，错误信息是", e);
			result_list = null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result_list;
	}

	/**
	 * Removing the instance from the cache first means the next create for this location builds a
	 * new instance instead of returning this closed one. values().remove drops the first entry
	 * that maps to this instance.
	 */
	public void close() {
		synchronized (DBUtil.class) {
			dbCache.values().remove(this);
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Builds CREATE TABLE IF NOT EXISTS from name-to-definition pairs in map iteration order. If
	 * no definition contains PRIMARY KEY in any case, an _id key is put first. For example, {name:
	 * "TEXT"} on table t gives "CREATE TABLE IF NOT EXISTS t ( _id INTEGER PRIMARY KEY
	 * AUTOINCREMENT,name TEXT )". Empty input only logs, and execSQL errors are not caught.
	 */
	public void createTabel(String tableName, Map<String, String> columnInfo) {
		if (tableName == null || "".equals(tableName)) {
			LogUtil.e(TAG, "tableName 不能为空");
			return;
		}
		if (columnInfo == null || columnInfo.size() == 0) {
			LogUtil.e(TAG, "columnInfo 不能为空");
			return;
		}
		StringBuffer strSQL = new StringBuffer("");
		strSQL.append("CREATE TABLE IF NOT EXISTS ");
		strSQL.append(tableName);
		strSQL.append(" ( ");
		boolean isHasKey = false;
		StringBuffer strSQL_tmp = new StringBuffer("");
		for (String key : columnInfo.keySet()) {
			if (columnInfo.get(key).toUpperCase().contains("PRIMARY KEY")) {
				isHasKey = true;
			}
			strSQL_tmp.append(key + " ").append(columnInfo.get(key)).append(",");
		}
		
		if (!isHasKey) {
			strSQL.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		}
		strSQL.append(strSQL_tmp.toString());
		// Drops the trailing comma left after the last column definition.
		strSQL.deleteCharAt(strSQL.length() - 1);
		strSQL.append(" )");
		db.execSQL(strSQL.toString());
	}
	
	/**
	 * Counts sqlite_master entries of type table with the trimmed name. Any query error is logged
	 * and reported as false.
	 */
	public boolean isTableExist(String tableName) {
		if (tableName == null || "".equals(tableName)) {
			LogUtil.i(TAG, "tableName 不能为空");
			return false;
		}
		boolean isExist = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExist = true;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "判断表" + tableName + "是否存在的时候出错，错误信息是", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isExist;
	}
}
