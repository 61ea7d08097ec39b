/*
 * Defines the payment-side schema: the current account, remembered account names, two payment
 * channel lists and shared payment limits. The tables are created through SQLiteOpenHelper
 * callbacks. An upgrade drops PAYMENT_CHANNER_LIST and PAYMENT_COMMON_DATA, so their cached rows
 * are lost and rebuilt with the current columns. The account tables and PAYMENT_TW_CHANNEL_LIST
 * keep their data and their old layout, because every create uses IF NOT EXISTS. The column arrays
 * name columns per table but do not always list every stored one: both channel tables also hold
 * is_open.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PaymentDbHelper extends SQLiteOpenHelper {
    public PaymentDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public static final String[] MSG_COLUMNS = new String[]{"_id",
            "GAME_ID", "MESSAGE_ID", "TITLE", "PUBLISH_TIME", "OPEN_TYPE", "ICON_URL", "CLICK_URL",
            "CONTENT", "STATUS", "GAME_FLAG", "FREQUENCY", "IS_READ",
            "LAST_UPDATE_TIME", "GAME_DOWNLOAD", "EXPIRE_TIME", "IS_SHOW", "MSG_TYPE", "MARK_READ"};

    public static final String[] ACCOUNT_COLUMNS = new String[]{"_id",
            "name", "authcookie", "usertype","last_update_time"};

    public static final String[] ACCOUNT_NAME_COLUMNS = new String[]{"_id",
            "name", "last_update_time"};


    /**
     * Matches PAYMENT_CHANNER_LIST up to discount. is_open, which defaults to 1, is left out, so a
     * query with this projection does not read it.
     */
    public static final String[] PAYMENT_CHANNEL_COLUMNS = new String[]{
            "_id", "channelId","channelName","channelMoney","channelType","channelPic","coinName",
            "coinScale","dlink","group_id","use_history","enable_voucher","enable_credit","discount"};

    public static final String[] PAYMENT_COMMON_COLUMNS = new String[]{
            "_id","STATUS","MIN_MONEY","MAX_MONEY","DEFAULT_MONEY","enable_voucher","enable_credit","enable_discount"};

    /**
     * Matches PAYMENT_TW_CHANNEL_LIST except is_open. The order differs from the table: bank_code
     * and pay_rate come before use_history here as well, so positions line up.
     */
    public static final String[] PAYMENT_TW_CHANNEL_COLUMNS = new String[]{
            "_id", "channelId","channelName","channelMoney","channelType","channelPic","coinName",
            "coinScale","dlink","group_id","bank_code","pay_rate","use_history"};


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Logs at error level each time a fresh database file is created.
        Log.e("DbDebug","creat table");
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, whatever the old and new numbers, takes the same drop-and-create
        // path.
        dropAndRecreate(db);
    }

    /**
     * Drops the two payment tables and then creates all missing tables.
     *
     * @param db
     */
    public static void dropAndRecreate(SQLiteDatabase db) {
        // Only these two tables are dropped, and their contents are lost on every upgrade. The
        // order matters: the drops must run before createTables, or IF NOT EXISTS would leave the
        // old tables in place.
        db.execSQL("DROP TABLE IF EXISTS PAYMENT_CHANNER_LIST");
        db.execSQL("DROP TABLE IF EXISTS PAYMENT_COMMON_DATA");
        createTables(db);

    }

    public static void createTables(SQLiteDatabase db) {
        // Account timestamps are stored as text, not as numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS account_current(_id integer primary key autoincrement, name varchar(255),authcookie varchar(255),usertype varchar(255),last_update_time VARCHAR(255))");
        db.execSQL("CREATE TABLE IF NOT EXISTS ACCOUNT_NAME_LIST(_id integer primary key autoincrement, name varchar(255),last_update_time VARCHAR(255))");

        // UNIQUE(channelId) rejects an insert that repeats a channel id unless the insert names a
        // conflict strategy such as REPLACE. use_history starts at 0 and is_open at 1 when they
        // are not supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS PAYMENT_CHANNER_LIST(" +
                    "_id integer primary key autoincrement, " +
                    "channelId varchar(255)," +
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
                    "discount VARCHAR(100),"  +
                    "is_open Integer not null default 1," +
                    "UNIQUE (channelId))");

        // No unique key, so repeated inserts add further rows rather than replacing the limits.
        db.execSQL("CREATE TABLE IF NOT EXISTS PAYMENT_COMMON_DATA(" +
                "_id integer primary key autoincrement, " +
                "STATUS Integer," +
                "MIN_MONEY Integer," +
                "MAX_MONEY Integer," +
                "DEFAULT_MONEY Integer,"+
                "enable_voucher Integer," +
                "enable_credit Integer,"+
                "enable_discount Integer)");

        // Same shape as PAYMENT_CHANNER_LIST, with bank_code and pay_rate in place of the voucher,
        // credit and discount columns. Not dropped on upgrade, so new columns added here reach
        // only fresh databases.
        db.execSQL("CREATE TABLE IF NOT EXISTS PAYMENT_TW_CHANNEL_LIST(" +
                "_id integer primary key autoincrement, " +
                "channelId varchar(255)," +
                "channelName VARCHAR(255)," +
                "channelMoney VARCHAR(255)," +
                "channelType VARCHAR(255)," +
                "channelPic VARCHAR(255)," +
                "coinName VARCHAR(255)," +
                "coinScale VARCHAR(255)," +
                "dlink VARCHAR(255)," +
                "group_id VARCHAR(255),"+
                "bank_code VARCHAR(255)," +
                "pay_rate VARCHAR(255)," + //充值费率
                "use_history Integer not null default 0," +
                "is_open Integer not null default 1," +
                "UNIQUE (channelId))");

    }

}
