/*
 * Keeps one SQLite connection for the logged-in account, with the account's user id appended to
 * the database file name, and maps query rows into lists of string maps. A single static instance
 * is shared. getInstance compares the stored user id with the account's current one and, on a
 * change, closes and replaces the instance so later calls reach the new user's file. The
 * constructor picks primary or secondary naming from SdkConfig and opens through
 * SqliteDbHelperSlidebar or as a file under the given directory. The helpers work on the db field,
 * which getDb and setDb expose.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.account.AccountManager;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtilSlidebar {
	private static final String TAG = DBUtilSlidebar.class.getName();
	/**
	 * Returns the live connection; direct users of it share it with this instance's helpers and
	 * with close.
	 */
	public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Replaces the connection that every helper and close use from then on.
     */
    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    private SQLiteDatabase db;
	/**
	 * The single shared instance; rebuilt only when it is null or when getInstance sees a new user
	 * id.
	 */
	static DBUtilSlidebar dao;
	/**
	 * Last user id read by the constructor or getInstance. It forms part of the file name and is
	 * what getInstance compares against the account on each call.
	 */
	static String userId = "";

	private DBUtilSlidebar(Context appContext, String dbPath) {
		
		// Read before the file name is chosen, so the name matches the account that is active at
		// construction.
		userId = AccountManager.getInstance().getUserSession().getUserId();
		// Branches differ only in the base name, SECONDARY_DB_NAME or DB_NAME, and each base name
		// has the user id appended.
		if (SdkConfig.useSecondaryDatabase()) {
			if (dbPath == null) {
				// The helper opens the per-user file in app database storage and manages its own
				// creation and upgrades.
				SqliteDbHelperSlidebar sqliteDbHelper = new SqliteDbHelperSlidebar(
						appContext.getApplicationContext(),
						SdkConfig.SECONDARY_DB_NAME + userId, SdkConfig.DB_VERSION);
				db = sqliteDbHelper.getWritableDatabase();
			} else {
				db = createDbFileOnSDCard(dbPath, SdkConfig.SECONDARY_DB_NAME + userId);
				// A new file reports version 0, so with a DB_VERSION of 2 it is stamped 2 and
				// dropDb runs; createTable then runs on every open. The version is stamped first,
				// so this branch runs once per file.
				if (db.getVersion() < SdkConfig.DB_VERSION) {
					db.setVersion(SdkConfig.DB_VERSION);
					SqliteDbHelperSlidebar.dropDb(db);
				}
				// create as default
				SqliteDbHelperSlidebar.createTable(db);
			}
		} else {
			if (dbPath == null) {
				SqliteDbHelperSlidebar sqliteDbHelper = new SqliteDbHelperSlidebar(
						appContext.getApplicationContext(), SdkConfig.DB_NAME + userId,
						SdkConfig.DB_VERSION);
				db = sqliteDbHelper.getWritableDatabase();
			} else {
				db = createDbFileOnSDCard(dbPath, SdkConfig.DB_NAME + userId);
				if (db.getVersion() < SdkConfig.DB_VERSION) {
					db.setVersion(SdkConfig.DB_VERSION);
					SqliteDbHelperSlidebar.dropDb(db);
				}
				// create as default
				SqliteDbHelperSlidebar.createTable(db);
			}
		}
	}

	/**
	 * Unlike DBUtil, this does not create the directory, so dbPath must already exist for
	 * createNewFile to succeed. Returns null if createNewFile reports false and wraps an
	 * IOException in DbException.
	 */
	private SQLiteDatabase createDbFileOnSDCard(String dbPath, String dbfilename) {
		SQLiteDatabase db = null;
		File dbf = new File(dbPath, dbfilename);
		if (!dbf.exists()) {
			// 不存在执行 创建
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
	 * Any change of logged-in user discards the cached instance so the next one opens that user's
	 * file. The old database is closed first. dbPath is ignored once an instance exists for the
	 * same user.
	 */
	private static synchronized DBUtilSlidebar getInstance(Context appContext,
                                                           String dbPath) {
		// TextUtils.equals treats two nulls as equal, so a null id matching a stored null is not
		// counted as a change.
		if(!TextUtils.equals(userId, AccountManager.getInstance().getUserSession().getUserId())){
			LogUtil.d("DBUtil","userId=" + userId + "/getUserId=" + AccountManager.getInstance().getUserSession().getUserId());
			userId = AccountManager.getInstance().getUserSession().getUserId();
			if (dao != null) {
				dao.close();
			}
			dao = null;
		}
		// Also covers the first call, before any instance exists.
		if (dao == null) {
			dao = new DBUtilSlidebar(appContext, dbPath);
		}
		return dao;
	}

	/**
	 * Any exception during opening is printed and null is returned, so callers must check for
	 * null.
	 */
	public static DBUtilSlidebar create(Context appContext) {
		DBUtilSlidebar dao = null;
		try {
			dao = getInstance(appContext, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}

	/**
	 * Same null-on-failure contract as create(Context).
	 */
	public static DBUtilSlidebar create(Context appContext, String dbPath) {
		DBUtilSlidebar dao = null;
		try {
			dao = getInstance(appContext, dbPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}

	/**
	 * Null or empty values throw DbException before the database is touched. SQLite errors are
	 * printed, and the row id is discarded.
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
	 * Both the clause and its argument array must be non-null. Use clearTable to empty a table,
	 * and an empty array for a clause without placeholders.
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
	 * A null where clause makes delete remove every row.
	 */
	public void clearTable(String tableName) {
		try {
			db.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Yields the number of changed rows, or -1 when SQLite throws.
	 */
	public int update(String tableName, ContentValues values, String where, String[] whereClause) {
		if (values == null || values.size() == 0) {
			throw new DbException("values 不能为空");
		}
		try {
			return db.update(tableName, values, where, whereClause);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * When reading rows fails, getMapDataFromCursor returns null, which then replaces the prepared
	 * empty list.
	 */
	public List<Map<String, Object>> selectAll(String tableName) {
		// 查询出错时返回空的list
		List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
		try {
			Cursor cursor = db.query(tableName, null, null, null, null, null,
					null);
			result_list = getMapDataFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_list;
	}

	/**
	 * A null columns array returns every column.
	 */
	public List<Map<String, Object>> select(String tableName, String[] columns,
                                            String where, String[] whereClause) {
		// 查询出错时返回空的list
		List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
		try {
			Cursor cursor = db.query(tableName, columns, where, whereClause,
					null, null, null);
			result_list = getMapDataFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_list;
	}


	/**
	 * Every clause is handed to SQLiteDatabase.query unchanged, and a null leaves that clause out.
	 */
	public List<Map<String, Object>> select(boolean distinct, String tableName,
                                            String[] columns, String where, String[] whereClause,
                                            String groupBy, String having, String orderBy, String limit) {
		// 查询出错时返回空的list
		List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
		try {
			Cursor cursor = db.query(distinct, tableName, columns, where,
					whereClause, groupBy, having, orderBy, limit);
			result_list = getMapDataFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_list;
	}


	/**
	 * The selectionArgs values fill the ? placeholders in sql, in order.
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
		// A null cursor gives null. Otherwise each row becomes a map from column name to string
		// value, with SQL NULL columns left out, so an all-NULL row is an empty map. When names
		// repeat, the last value wins. A read error yields null, and the cursor is closed either
		// way.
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
	 * Closes only the connection; the static dao reference and userId are left as they are.
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Builds the same statement as DBUtil.createTabel, taking map entries in iteration order. An
	 * _id INTEGER PRIMARY KEY AUTOINCREMENT column is put first unless some definition contains
	 * PRIMARY KEY in any case, so {id: "integer primary key", v: "TEXT"} gets no _id. A null
	 * definition throws on toUpperCase, and execSQL errors are not caught.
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
		// Removes the comma after the final definition before the closing parenthesis is added.
		strSQL.deleteCharAt(strSQL.length() - 1);
		strSQL.append(" )");
		db.execSQL(strSQL.toString());
	}
	
	/**
	 * True only when sqlite_master lists a table with the trimmed name. Null or empty names and
	 * query errors give false.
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
