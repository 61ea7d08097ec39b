/*
 * Defines and creates the schema for a second SQLite database holding messages, cards, gifts, gift
 * game details and failed request URLs. SQLiteOpenHelper calls onCreate on a new file and
 * onUpgrade on a version increase. Both paths reach createTable, whose CREATE TABLE IF NOT EXISTS
 * statements add only the tables that are missing. Nothing is dropped on upgrade, so existing rows
 * and column layouts carry over unchanged from one version to the next.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDbHelperSlidebar extends SQLiteOpenHelper {
    /**
     * Not final, so createTable uses whatever value this holds when it runs; reassigning it before
     * the database first opens gives the message table that name.
     */
    public static String MESSAGE_TABLE_NAME = "MESSAGE";
    public static final String CARD_TABLE_NAME = "CARD";
    public static final String GIFT_TABLE_NAME = "GIFT";
    public static final String GIFT_DETAIL_TABLE_NAME = "GIFTDETAIL";
    public static final String VOUCHER_TABLE_NAME = "VOUCHER";
    public static final String FAILINFO_TABLE_NAME = "failInfo";

    /**
     * Column names of the message table, in the order createTable declares them.
     */
    public static final String[] message_s = {"_id",
            "msg_id", "position_id", "mark_read",
            "qipu_id", "title", "content",
            "publish_time", "expire_time", "open_type",
            "open_url", "source", "frequency",
            "GAME_ID"};

    /**
     * Column names of the card table, in declaration order.
     */
    public static final String[] card = {"_id",
            "card_id", "card_name", "card_desc",
            "get_time", "serial", "number"};

    /**
     * Column names of the gift table in declaration order, upper case as in its CREATE statement.
     */
    public static final String[] gift = {"_id",
            "CARD_NAME", "CARD_ID", "TOTAL_NUM",
            "REMAIN_NUM", "TPL_CONTENTS", "USE_METHOD",
            "FLAG", "CARD_NUMBER", "IS_MOBILE_MSG",
            "SHOW_CAPTCHA", "IS_NORMAL_CARD",
            "TAOHAO_STATUS", "TAOHAO"};

    /**
     * Column names of the gift detail table, in declaration order.
     */
    public static final String[] gift_detail = {"_id",
            "GAME_ID", "GAME_NAME", "GAME_CLASS",
            "GAME_SIZE", "GAME_DESC_SHORT",
            "bbs_id", "GAME_ICON", "game_download",
            "game_hash", "GAME_FLAG"};

    public interface DbUpdateListener {
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * A null CursorFactory selects the default cursor. The name picks the database file, so two
     * helpers given the same name work on one file.
     */
    public SqliteDbHelperSlidebar(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Because dropDb only adds missing tables, a column change to an existing table here never
     * reaches a database already on disk, though a newly added table does get created on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropDb(db);
    }

    /**
     * Drops nothing; it only calls createTable, leaving existing tables and rows in place.
     */
    public static void dropDb(SQLiteDatabase db) {
        createTable(db);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE_NAME + "(_id " +
                "integer primary key autoincrement, " +
                "msg_id integer, " +
                "position_id integer, " +
                "mark_read integer, " +
                "qipu_id integer," +
                "title text," +
                "content text," +
                "publish_time text," +
                "expire_time text," +
                "open_type integer," +
                "open_url text," +
                "source INTEGER," +
                "frequency INTEGER, " +
                "GAME_ID integer" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_TABLE_NAME + "(_id " +
                "integer primary key autoincrement, " +
                "card_id INTEGER," +
                "card_name text," +
                "card_desc text," +
                "get_time text," +
                "serial text," +
                "number text" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GIFT_TABLE_NAME + "(_id " +
                "integer primary key autoincrement, " +
                "CARD_NAME text," +
                "CARD_ID INTEGER," +
                "TOTAL_NUM INTEGER," +
                "REMAIN_NUM INTEGER," +
                "TPL_CONTENTS text," +
                "USE_METHOD text," +
                "FLAG INTEGER," +
                "CARD_NUMBER INTEGER," +
                "IS_MOBILE_MSG INTEGER," +
                "SHOW_CAPTCHA INTEGER," +
                "IS_NORMAL_CARD INTEGER," +
                "TAOHAO_STATUS INTEGER," +
                "TAOHAO INTEGER" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GIFT_DETAIL_TABLE_NAME + "(_id " +
                "integer primary key autoincrement, " +
                "GAME_ID INTEGER," +
                "GAME_NAME text," +
                "GAME_CLASS text," +
                "GAME_SIZE INTEGER," +
                "GAME_DESC_SHORT text," +
                "bbs_id INTEGER," +
                "GAME_ICON text," +
                "game_download text," +
                "game_hash text," +
                "GAME_FLAG INTEGER" + ")");
        // Holds only an autoincrement id and the request URL text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FAILINFO_TABLE_NAME + "(_id " +
                "integer primary key autoincrement, " +
                "REQUEST_URL text)");
    }
}
