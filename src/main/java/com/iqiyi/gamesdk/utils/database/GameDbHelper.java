/*
 * Defines the per-user game schema of five tables: messages, cards, gifts, gift details and failed
 * request URLs. The tables are created through SQLiteOpenHelper's callbacks or, for files
 * DbManager opens directly, through the static methods. Every statement uses CREATE TABLE IF NOT
 * EXISTS, so createTables can run again on an existing database without error. An upgrade only
 * adds tables that are absent, and existing tables keep their old columns. The column arrays
 * mirror the MESSAGE, CARD, GIFT and GIFTDETAIL tables column for column, in declared order.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDbHelper extends SQLiteOpenHelper {
    /**
     * The name is the database file name. DbManager passes a prefix plus the user id, so each user
     * gets a separate file.
     */
    public GameDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    // Define table contents and variables
    public static String messageTable = "MESSAGE";

    public static final String[] MESSAGE_COLUMNS = new String[]{"_id", "msg_id", "position_id",
            "mark_read", "qipu_id", "title", "content", "publish_time", "expire_time", "open_type",
            "open_url", "source", "frequency", "GAME_ID"};
    public static final String[] CARD_COLUMNS = new String[]{
            "_id", "card_id","card_name","card_desc","get_time","serial","number"};
    public static final String[] GIFT_COLUMNS = new String[]{
            "_id", "CARD_NAME","CARD_ID","TOTAL_NUM","REMAIN_NUM","TPL_CONTENTS","USE_METHOD",
            "FLAG","CARD_NUMBER","IS_MOBILE_MSG","SHOW_CAPTCHA","IS_NORMAL_CARD","TAOHAO_STATUS",
            "TAOHAO"};
    public static final String[] GIFT_DETAIL_COLUMNS = new String[]{
            "_id","GAME_ID","GAME_NAME","GAME_CLASS","GAME_SIZE","GAME_DESC_SHORT","bbs_id",
            "GAME_ICON","game_download","game_hash","GAME_FLAG"};

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version step takes this same path. Since nothing is dropped, a changed column
        // definition in an existing table is never applied.
        dropAndRecreate(db);
    }

    /**
     * Drops nothing; only creates the tables that are missing.
     *
     * @param db
     */
    public static void dropAndRecreate(SQLiteDatabase db) {

        createTables(db);
    }

    public static void createTables(SQLiteDatabase db) {

                // Mixed-case types such as integer and INTEGER both get integer affinity in
                // SQLite. AUTOINCREMENT keeps _id values from being reused after deletes.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + messageTable +
                "(_id integer primary key autoincrement, " +
                "msg_id integer, " + "position_id integer, " + "mark_read integer, "
                + "qipu_id integer," + "title text," + "content text,"
                + "publish_time text," + "expire_time text," + "open_type integer," + "open_url text,"
                + "source INTEGER," + "frequency INTEGER, GAME_ID integer)");

        db.execSQL("CREATE TABLE IF NOT EXISTS CARD(" +
                "_id integer primary key autoincrement, " +
                "card_id INTEGER," +
                "card_name text," +
                "card_desc text," +
                "get_time text," +
                "serial text," +
                "number text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS GIFT(" +
                "_id integer primary key autoincrement, " +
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
                "TAOHAO INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS GIFTDETAIL(" +
                "_id integer primary key autoincrement, " +
                "GAME_ID INTEGER," +
                "GAME_NAME text," +
                "GAME_CLASS text," +
                "GAME_SIZE INTEGER," +
                "GAME_DESC_SHORT text," +
                "bbs_id INTEGER," +
                "GAME_ICON text," +
                "game_download text," +
                "game_hash text," +
                "GAME_FLAG INTEGER)");

        // Each failInfo row holds only a URL, and no column array above lists this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS failInfo(" +
                "_id integer primary key autoincrement, " +
                "REQUEST_URL text)");

    }

}
