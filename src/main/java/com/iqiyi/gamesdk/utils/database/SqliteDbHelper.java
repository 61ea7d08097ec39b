/*
 * Defines the SQLite schema for a database of account and payment-channel data and manages its
 * lifecycle through SQLiteOpenHelper. Android calls onCreate on a fresh database and onUpgrade
 * when the requested version exceeds the stored one, and both paths end in createTable.
 * createTable issues CREATE TABLE IF NOT EXISTS for five tables, so it can run repeatedly without
 * error. The string constants give table names and the public arrays hold column names. On upgrade
 * only the two payment tables are dropped and rebuilt, so their rows are lost while the account
 * rows and PAYMENT_TW_CHANNEL_LIST rows survive.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteDbHelper extends SQLiteOpenHelper {

    /**
     * The string value, not the constant name, identifies the table on disk, so changing it makes
     * createTable build a new empty table beside the old one.
     */
    public static final String PAYMENT_CHANNEL_LIST = "PAYMENT_CHANNER_LIST";
    public static final String PAYMENT_COMMON_DATA = "PAYMENT_COMMON_DATA";
    public static final String PAYMENT_TW_CHANNEL_LIST = "PAYMENT_TW_CHANNEL_LIST";
    public static final String ACCOUNT_NAME_LIST = "ACCOUNT_NAME_LIST";
    /**
     * Matches the literal table name account_current written into createTable, so both must change
     * together.
     */
    public static final String ACCOUNT_CURRENT = "account_current";

    //message


    public static final String[] message_s = {"_id",
            "GAME_ID", "MESSAGE_ID", "TITLE",
            "PUBLISH_TIME", "OPEN_TYPE", "ICON_URL",
            "CLICK_URL", "CONTENT", "STATUS",
            "GAME_FLAG", "FREQUENCY",
            "IS_READ", "LAST_UPDATE_TIME", "GAME_DOWNLOAD",
            "EXPIRE_TIME", "IS_SHOW", "MSG_TYPE",
            "MARK_READ"};

    /**
     * Column names of the account_current table, in the order createTable declares them.
     */
    public static final String[] account_current = {"_id",
            "name", "authcookie",
            "usertype", "last_update_time"};

    public static final String[] account_name_list = {"_id",
            "name", "last_update_time",};

    /**
     * Column names of PAYMENT_CHANNEL_LIST in declaration order up to discount; the is_open column
     * created below is not in this array.
     */
    public static final String[] payment_channel_list = {"_id",
            "channelId", "channelName", "channelMoney",
            "channelType", "channelPic", "coinName",
            "coinScale", "dlink", "group_id",
            "use_history", "enable_voucher", "enable_credit",
            "discount"};

    public static final String[] payment_common_data = {"_id",
            "STATUS", "MIN_MONEY", "MAX_MONEY",
            "DEFAULT_MONEY", "enable_voucher", "enable_credit",
            "enable_discount"};

    /**
     * Column names of PAYMENT_TW_CHANNEL_LIST in createTable's order, with is_open not in the
     * array.
     */
    public static final String[] payment_channel_list_tw = {"_id",
            "channelId", "channelName", "channelMoney",
            "channelType", "channelPic", "coinName",
            "coinScale", "dlink", "group_id",
            "bank_code", "pay_rate",
            "use_history",};


    /**
     * Callback whose method has the same parameters as SQLiteOpenHelper.onUpgrade.
     */
    public interface DbUpdateListener {
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * A null CursorFactory selects the default cursor. SQLiteOpenHelper opens the file only on the
     * first getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade
     * runs.
     */
    public SqliteDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Runs once, when the database file has no schema yet, and builds every table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("dbhelper", "creat table");
        createTable(db);
    }

    /**
     * Runs when the constructor's version is higher than the stored one. For example, going from
     * version 1 to 2 empties both payment tables, while the account tables keep their rows because
     * createTable skips tables that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropDb(db);
    }

    public static void dropDb(SQLiteDatabase db) {
        // Only these two tables are dropped; the createTable call that follows recreates them
        // empty and leaves the others untouched.
        db.execSQL("DROP TABLE IF EXISTS " + PAYMENT_CHANNEL_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + PAYMENT_COMMON_DATA);
        createTable(db);
    }

    /**
     * Because every statement uses IF NOT EXISTS, running this on a database that already has some
     * tables only adds the missing ones and never changes existing columns.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "account_current(_id " +
                "integer primary key autoincrement, " + "name varchar(255),"
                + "authcookie varchar(255)," +
                "usertype varchar(255)," +
                "last_update_time VARCHAR(255))");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ACCOUNT_NAME_LIST + "(_id " +
                "integer primary key autoincrement," +
                " name varchar(255)," +
                "last_update_time VARCHAR(255))");
        // UNIQUE(channelId) rejects a second row with the same channelId unless the insert uses a
        // conflict algorithm such as REPLACE or IGNORE. An insert that omits use_history or
        // is_open gets 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PAYMENT_CHANNEL_LIST + "(_id " +
                "integer primary key autoincrement," +
                " channelId varchar(255)," +
                "channelName VARCHAR(255)," +
                "channelMoney VARCHAR(255)," +
                "channelType VARCHAR(255)," +
                "channelPic VARCHAR(255)," +
                "coinName VARCHAR(255)," +
                "coinScale VARCHAR(255)," +
                "dlink VARCHAR(255)," +
                "group_id VARCHAR(255)," +
                "use_history Integer not null default 0," +
                "enable_voucher Integer," +
                "enable_credit Integer," +
                "discount VARCHAR(100)," +
                "is_open Integer not null default 1," +
                "UNIQUE" + " " +
                "(channelId)" + ")");
        // Has no uniqueness constraint, so each insert adds another row rather than replacing one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PAYMENT_COMMON_DATA + "(_id " +
                "integer primary key autoincrement," +
                " STATUS Integer," +
                "MIN_MONEY Integer," +
                "MAX_MONEY Integer," +
                "DEFAULT_MONEY Integer," +
                "enable_voucher Integer," +
                "enable_credit Integer," +
                "enable_discount Integer)");
        // Same layout as PAYMENT_CHANNEL_LIST but without the voucher, credit and discount
        // columns, adding bank_code and pay_rate, and also unique on channelId.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PAYMENT_TW_CHANNEL_LIST + "(_id " +
                "integer primary key autoincrement," +
                " channelId varchar(255)," +
                "channelName VARCHAR(255)," +
                "channelMoney VARCHAR(255)," +
                "channelType VARCHAR(255)," +
                "channelPic VARCHAR(255)," +
                "coinName VARCHAR(255)," +
                "coinScale VARCHAR(255)," +
                "dlink VARCHAR(255)," +
                "group_id VARCHAR(255)," +
                "bank_code VARCHAR(255)," +
                "pay_rate VARCHAR(255)," +
                "use_history Integer not null default 0," +
                "is_open Integer not null default 1," +
                "UNIQUE" + " " +
                "(channelId)" + ")");
    }
}
