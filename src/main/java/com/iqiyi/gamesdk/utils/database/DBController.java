/*
 * Wraps one shared SQLiteDatabase and offers synchronized reads and writes for a message table, a
 * failInfo table of strings, a CARD table of vouchers, and the GIFT and GIFTDETAIL tables.
 * getInstance refreshes the static handle from DBUtilSlidebar on every call, and it deletes
 * expired messages only when the singleton is first built. Message rows are identified by message
 * ID, game ID and position ID. The insert and mark-read paths call isMessageExist first, which
 * works from inside other synchronized methods because the monitor is reentrant. Most methods
 * catch every exception and fall back to false, zero, null, an empty value or a no-op, so callers
 * see failures only as missing data.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.iqiyi.gamesdk.entity.MessageEntity;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.welfare.gift.GiftModel;
import com.iqiyi.gamesdk.welfare.gift.GiftModel.Card;
import com.iqiyi.gamesdk.voucher.Voucher;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.common.DateUtils;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBController {
	/**
	 * Created by the first getInstance call; every later call returns the same object.
	 */
	private static DBController instance;
	/**
	 * Shared by every method and replaced on each getInstance call with the handle DBUtilSlidebar
	 * returns for the given context.
	 */
	private static SQLiteDatabase db;
	/**
	 * Call this before any instance method, since db is assigned only here.
	 */
	public static DBController getInstance(Context ctx) {
		db = DBUtilSlidebar.create(ctx).getDb();
		if(instance == null) {
			instance = new DBController();
			// Runs only when the singleton is created, so expired messages are purged once per
			// lifetime of the static instance, not on every call.
			clearExpireData();
		}
		return instance;
	}
	private static void clearExpireData() {
		try {
			// expire_time is compared as text. With the zero-padded yyyy-MM-dd HH:mm:ss layout,
			// text order matches time order, so rows whose expiry is before now are removed.
			db.delete(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, "expire_time < ?", new String[]{DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断推送消息是否存在(根据消息ID和游戏ID)
	 * @param MESSAGE_ID
	 * @param GAME_ID
	 * @return boolean
	 */
	public synchronized boolean isMessageExist(String MESSAGE_ID, String GAME_ID, String position_id) {
		boolean result = false;
		if(StringUtils2.isEmpty(MESSAGE_ID)) {
			return false;
		}
		// position_id is not checked for empty; it is bound as given.
		if(StringUtils2.isEmpty(GAME_ID)) {
			return false;
		}
		Cursor c = null;
		try{
			// An aggregate query without GROUP BY yields exactly one row, so num is 0 when nothing
			// matches. For example, two stored rows with the same msg_id give num 1 and a true
			// result. Query failures are swallowed and return false.
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, new String[]{
					"count(distinct msg_id) as num"
				}, 
				"msg_id = ? and GAME_ID = ? and position_id = ?",
				new String[] {
					MESSAGE_ID, GAME_ID, position_id
				},
				null, null, null, null);
			if(c.getCount() <= 0) {
				return false;
			}
			while(c.moveToNext()) {
				int num= c.getInt(0);
				if(num >= 1) {
					
					return true;
				}
			}
		} catch(Exception e) {
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return result;
	}

	/**
	 * The result is true only when a matching row has mark_read = 0, meaning the message is stored
	 * and still unmarked. It is false when the row is absent, already marked, either ID is empty,
	 * or the query fails.
	 */
	public synchronized boolean isMessageRead(String MESSAGE_ID, String GAME_ID, String position_id) {
		boolean isRead = false;
		if(StringUtils2.isEmpty(MESSAGE_ID)) {
			return isRead;
		}
		if(StringUtils2.isEmpty(GAME_ID)) {
			return isRead;
		}
		Cursor c = null;
		try{
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, new String[]{
					"count(distinct msg_id) as num"
				}, 
				"mark_read = 0 and msg_id = ? and GAME_ID = ? and position_id = ?",
				new String[] {
					MESSAGE_ID, GAME_ID, position_id
				},
				null, null, null, null);
			if(c.getCount() <= 0) {
				return isRead;
			}
			while(c.moveToNext()) {
				int num= c.getInt(0);
				if(num >= 1) {
					isRead = true;
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return isRead;
	}
	
	/**
	 * 使用方法：请传入自己的游戏ID DBController mDb =DBController.getInstance(this);
	 * int unReadNum = mDb.getUnReadMessageNum(AppConfig.getInstance().getGameId());
	 * int NUM = Integer.parseInt(infoModel.getNEW_MSG_NUM())+ unReadNum;
	 * infoModel.setNEW_MSG_NUM(""+NUM);
	 */
	
	public synchronized int getUnReadMessageNum(String GAME_ID) {
		int num = 0;
		if(StringUtils2.isEmpty(GAME_ID)) {
			return num;
		}
		Cursor c = null;
		try {
			// Counts rows with mark_read = 0 at the SdkConfig position whose GAME_ID is the given
			// ID or 0, so rows stored under game 0 add to every game's count. count(*) returns one
			// row, so the loop sets num once.
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, new String[]{
					"count(*)"
				}, 
				"position_id = " + SdkConfig.iQiyiMsgPositionId + " and mark_read = 0 and GAME_ID in (?,0)",
				new String[] { GAME_ID },
				null, null, null, null);
		if(c.getCount() <= 0) {
			return num;
		}
		while(c.moveToNext()) {
			num= c.getInt(0);
			
		}
		} catch(Exception e) {
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return num;
	}

	/**
	 * 返回需要用 ShowToast 展示的消息
	 *
	 * @param GAME_ID
	 * @return
	 */
	public synchronized MessageEntity getShowToastMessage(String GAME_ID) {
        if (StringUtils2.isEmpty(GAME_ID)) {
            return null;
        }
        MessageEntity m = null;
        Cursor c = null;
        // Unlike the two lookups below, this ignores mark_read and position_id. It returns the
        // newest row for the game whose expiry, compared as text, is later than now.
        try {
            //msg_id DESC 按照 msg_id 倒叙排列
            //limit 1 表示只拿第一条
            c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, SqliteDbHelperSlidebar.message_s,
                    " GAME_ID = ? and expire_time > ?",
                    new String[]{
                            GAME_ID,
                            DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")}, null, null, "msg_id DESC", "1");
            // With limit 1 the body runs at most once. Columns 1 to 12 of the message_s projection
            // map in order, column 0 is not read, and integer columns become strings by
            // concatenation.
            while (c.getCount() > 0 && c.moveToNext()) {
                m = new MessageEntity();
                m.setMsg_id("" + c.getInt(1));
                m.setPosition_id("" + c.getInt(2));
                m.setMark_read("" + c.getInt(3));
                m.setQipu_id("" + c.getInt(4));
                m.setTitle(c.getString(5));
                m.setContent(c.getString(6));
                m.setPublish_time(c.getString(7));
                m.setExpire_time(c.getString(8));
                m.setOpen_type("" + c.getInt(9));
                m.setOpen_url(c.getString(10));
                m.setSource("" + c.getInt(11));
                m.setFrequency("" + c.getInt(12));
            }
        } catch (Exception e) {
            // Discards any partly filled entity, so callers get either a complete result or null.
            m = null;
        } finally {
            if (c != null) {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
        return m;
    }

	/**
	 * 返回一条未读并且能展示的消息
	 * msg_id DESC 按照 msg_id 倒叙排列
	 * limit 1 表示只拿第一条
	 *
	 * @param GAME_ID
	 * @return
	 */
	public synchronized MessageEntity getUnShowToastMessage(String GAME_ID) {
		if(StringUtils2.isEmpty(GAME_ID)) {
			return null;
		}
		MessageEntity m = null;
		Cursor c = null;
		try{
			// Newest row with mark_read = 0 at position 7 for the game, with no expiry filter;
			// null when none matches.
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, SqliteDbHelperSlidebar.message_s,
					" GAME_ID = ? and mark_read = 0 and position_id = 7",
			new String[] {
				GAME_ID
			},
			null, null, "msg_id DESC", "1");
			while(c.getCount() > 0 && c.moveToNext()) {
				m = new MessageEntity();
				m.setMsg_id(""+c.getInt(1));
				m.setPosition_id(""+c.getInt(2));
				m.setMark_read(""+c.getInt(3));
				m.setQipu_id(""+c.getInt(4));
				m.setTitle(c.getString(5));
				m.setContent(c.getString(6));
				m.setPublish_time(c.getString(7));
				m.setExpire_time(c.getString(8));
				m.setOpen_type(""+c.getInt(9));
				m.setOpen_url(c.getString(10));
				m.setSource(""+c.getInt(11));
				m.setFrequency(""+c.getInt(12));
			}
		} catch(Exception e) {
			m = null;
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return m;
	}

	public synchronized MessageEntity getUnShowNotiMessage(String GAME_ID) {
		if(StringUtils2.isEmpty(GAME_ID)) {
			return null;
		}
		MessageEntity m = null;
		Cursor c = null;
		try{
			// Same lookup as getUnShowToastMessage, but for position 5.
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, SqliteDbHelperSlidebar.message_s,
					" GAME_ID = ? and mark_read = 0 and position_id = 5",
				new String[] {
					GAME_ID
				},
				null, null, "msg_id DESC", "1");
			while(c.getCount() > 0 && c.moveToNext()) {
				m = new MessageEntity();
				m.setMsg_id(""+c.getInt(1));
				m.setPosition_id(""+c.getInt(2));
				m.setMark_read(""+c.getInt(3));
				m.setQipu_id(""+c.getInt(4));
				m.setTitle(c.getString(5));
				m.setContent(c.getString(6));
				m.setPublish_time(c.getString(7));
				m.setExpire_time(c.getString(8));
				m.setOpen_type(""+c.getInt(9));
				m.setOpen_url(c.getString(10));
				m.setSource(""+c.getInt(11));
				m.setFrequency(""+c.getInt(12));
			}
		} catch(Exception e) {
			m = null;
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return m;
	}
	
	/**
	 * 获得游戏消息的最后更新时间
	 * @param GAME_ID
	 * @return
	 */
	public synchronized String getLastUpdateTime(String GAME_ID) {
		Cursor c = null;
		String time = "";
		if(StringUtils2.isEmpty(GAME_ID)) {
			return time;
		}
		try {
			// Rows under the given game or under game "0" both count. max() over no matching rows
			// still yields one row holding NULL, and getString then returns null. The empty string
			// comes back only for an empty GAME_ID or a failed query.
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, new String[]{
					"max(LAST_UPDATE_TIME)"
				}, 
				"GAME_ID = ? or GAME_ID = ?",
				new String[] { GAME_ID, "0" },
				null, null, null, null);
		if(c.getCount() <= 0) {
			return time;
		}
		while(c.moveToNext()) {
			time = c.getString(0);
			
		}
		} catch(Exception e) {
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return time;
	}

	/**
	 * The returned cursor stays open and the caller must close it. The result is null when sql is
	 * empty or the query throws.
	 */
	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) throws NullPointerException{
		Cursor c = null;
		if(!StringUtils2.isEmpty(sql)) {
			try {
				c = db.rawQuery(sql, selectionArgs);
			} catch (Exception e) {
				
			}
		}
		return c;
		
	}
	
	/**
	 * Sets mark_read to 1 on rows matching all three keys. Nothing happens when no such row exists
	 * or the message or game ID is empty.
	 */
	public synchronized void setMessageIsRead(String MESSAGE_ID, String GAME_ID, String position_id) {
		try{
			if(isMessageExist(MESSAGE_ID, GAME_ID, position_id)) {
				ContentValues values = new ContentValues();
				values.put("mark_read", 1);
				db.update(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, values, "msg_id =? and GAME_ID = ? and position_id = ?", new String[]{MESSAGE_ID, GAME_ID, position_id});
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every row at the SdkConfig position for the given game or game 0, newest msg_id
	 * first. The list is empty when nothing matches and null when the query or mapping throws.
	 */
	public synchronized List<MessageEntity> getMessageList(String game_id) throws NullPointerException{
		List<MessageEntity> list = null;
		Cursor c = null;
		try {
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, SqliteDbHelperSlidebar.message_s, "position_id = " + SdkConfig.iQiyiMsgPositionId + " and GAME_ID in (?,0)", new String[]{
					game_id
				},  null, null, "msg_id DESC",null);
			list = new ArrayList<MessageEntity>();
			while(c.getCount() > 0 && c.moveToNext()) {
				MessageEntity m = new MessageEntity();
				m.setMsg_id(""+c.getInt(1));
				m.setPosition_id(""+c.getInt(2));
				m.setMark_read(""+c.getInt(3));
				m.setQipu_id(""+c.getInt(4));
				m.setTitle(c.getString(5));
				m.setContent(c.getString(6));
				m.setPublish_time(c.getString(7));
				m.setExpire_time(c.getString(8));
				m.setOpen_type(""+c.getInt(9));
				m.setOpen_url(c.getString(10));
				m.setSource(""+c.getInt(11));
				m.setFrequency(""+c.getInt(12));
				list.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * Messages are inserted in list order. Expired messages are skipped, and later valid entries
	 * are still inserted. An unparseable or missing expiry does not stop insertion.
	 */
	public synchronized void insertMessageList(List<MessageEntity> list) {
		if(list == null || list.size() == 0) {
			return;
		}
		int n = list.size();
		for(int i=0; i<n; i++) {
			MessageEntity l = list.get(i);
	    	try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A null expire time throws NullPointerException, which is caught below like a
				// parse failure.
				Date EXPIRE_TIME = df.parse(l.getExpire_time());
				// A negative difference means the expiry has already passed, so the entity is
				// skipped. Parse failures fall through to insertion.
				if((EXPIRE_TIME.getTime()-System.currentTimeMillis()) < 0) {
					continue;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			insertMessage(l);
		}
	}
	
	/**
	 * Only msgType is checked; gameID is bound as given. Deletes every row of that game at that
	 * position.
	 */
	public synchronized void clearMsg(String gameID,String msgType) {
		if(!StringUtils2.isEmpty(msgType)) {
			try {
				db.delete(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, "GAME_ID = ? AND position_id = ?", new String[]{gameID,msgType});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the first entity, in list order, that is not yet stored under the current AppConfig
	 * game ID. For example, with three entries where the first two exist, the third is returned.
	 * Null when all are stored, the list is empty, or a check throws.
	 */
	public synchronized MessageEntity isHasNewMsg(List<MessageEntity> list) {
		try {
			if(list == null || list.size() == 0) {
				return null;
			}
			int n = list.size();
			for(int i=0; i<n; i++) {
				if(!isMessageExist(list.get(i).getMsg_id(), AppConfig.getInstance().getGameId(), list.get(i).getPosition_id())) {
					return list.get(i);
				}
			}
		}catch(Exception e) {
			return null;
		}
		return null;
	}
	/**
	 * Rows are always keyed by the current game ID from AppConfig, not by any ID carried on
	 * the entity. Duplicates by message, game and position are skipped.
	 */
	public synchronized void insertMessage(MessageEntity m) {
		try {
			if(m == null) {
				return;
			}
			// The duplicate check uses the same AppConfig game ID that is written below, so the
			// check and the stored key agree.
			if(isMessageExist(m.getMsg_id(), AppConfig.getInstance().getGameId(), m.getPosition_id())) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("GAME_ID", AppConfig.getInstance().getGameId());
			values.put("msg_id", m.getMsg_id());
			values.put("position_id", m.getPosition_id());
			values.put("mark_read", m.getMark_read());
			values.put("qipu_id", m.getQipu_id());
			values.put("title", m.getTitle());
			values.put("content", m.getContent());
			values.put("publish_time", m.getPublish_time());
			values.put("expire_time", m.getExpire_time());
			values.put("open_type", m.getOpen_type());
			values.put("open_url", m.getOpen_url());
			values.put("source", m.getSource());
			values.put("frequency", m.getFrequency());
			db.insert(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, "GAME_ID", values);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all rows from whatever table name is passed; errors are only logged.
	 */
	public synchronized void delete(String table) {
		try {
			db.delete(table, null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call adds one row, so the same string can be stored more than once.
	 */
	public synchronized void insertFailInfo(String info) {
		try{
			ContentValues values = new ContentValues();
			values.put("REQUEST_URL", info);
			db.insert("failInfo", "REQUEST_URL", values);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads column index 1 of a select-all query, which is the second column of failInfo in table
	 * order. Returns an empty list when the table is empty and null on error.
	 */
	public synchronized List<String> getFailInfo() {
		List<String> info = new ArrayList<String>();
		Cursor c = null;
		try{
			 c = db.query("failInfo", new String[]{"*"},
					 null, null, null, null, null);
			while(c.getCount() > 0 && c.moveToNext()) {
				info.add(c.getString(1));
			}
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return info;
	}
	
	/**
	 * Removes every row whose REQUEST_URL equals info, so duplicates stored by insertFailInfo are
	 * removed together.
	 */
	public synchronized void delFailInfo(String info) {
		try{
			db.delete("failInfo", "REQUEST_URL = ?", new String[]{info});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否需要显示此消息（只要这条消息存在且未读就显示）
	 * @param MESSAGE_ID
	 * @param GAME_ID
	 * @return
	 */
	public synchronized boolean getMessageIsNeedShow(String MESSAGE_ID, String GAME_ID) {
		boolean isShow = false;
		if(StringUtils2.isEmpty(MESSAGE_ID)) return isShow;
		if(StringUtils2.isEmpty(GAME_ID)) return isShow;
		Cursor c = null;
		try{
			// Matches on game and message ID only, across all positions, and reads just the first
			// matching row. Any mark_read value other than 1 means show; no row means false.
			c = db.query(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, new String[]{"mark_read"},
					"GAME_ID = ? and msg_id = ?",
					new String[]{GAME_ID,MESSAGE_ID}, null, null, null);
			if(c.getCount() > 0) {
				if(c.moveToNext()) {
					int isRead =c.getInt(0);
					if(isRead == 1) {
						isShow = false;
					} else {
						isShow = true;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return isShow;
	}
	
	
	/**
	 * 将消息标记为已读
	 * @param MESSAGE_ID
	 * @param GAME_ID
	 */
	public synchronized void setMessageShow(String MESSAGE_ID, String GAME_ID, String position_id) {
		// Same update as setMessageIsRead: mark_read becomes 1 only when the row with all three
		// keys already exists.
		try{
			if(isMessageExist(MESSAGE_ID, GAME_ID, position_id)) {
				ContentValues values = new ContentValues();
				values.put("mark_read", 1);
				db.update(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME, values, "msg_id =? and GAME_ID = ? and position_id = ?", new String[]{MESSAGE_ID, GAME_ID, position_id});
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 存入卡券列表
	 * @param list
	 */
	public synchronized void insertCardList(List<Voucher> list) {
		// An empty expiry, or one that fails to parse, still inserts; only a parsed expiry earlier
		// than now skips the voucher. The expiry serves only this filter and is not written by
		// insertSingleVoucher. An unexpected exception ends the loop for the remaining items.
		if(list == null || list.size() == 0) {
			return;
		}
		int n = 0;
		try {
			n = list.size();
			for(int i=0; i<n; i++) {
				Voucher l = list.get(i);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					if(!TextUtils.isEmpty(l.getExpireAt())) {
						Date EXPIRE_TIME = df.parse(l.getExpireAt());
						if((EXPIRE_TIME.getTime()-System.currentTimeMillis()) < 0) {
							continue;
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				insertSingleVoucher(l);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 存入单条卡券
	 * @param v
	 */
	public synchronized void insertSingleVoucher(Voucher v) {
		try {
			// Card ID and name are both required. Duplicates are detected by card_id alone, so a
			// second voucher with the same ID is dropped even if its other fields differ.
			if(v == null || TextUtils.isEmpty(v.getCardId()) || TextUtils.isEmpty(v.getCardName())) {
				return;
			}
			if(isVoucherExist(v)) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("card_id", v.getCardId());
			values.put("card_name", v.getCardName());
			values.put("card_desc", v.getCardDesc());
			values.put("get_time", v.getGetTime());
			values.put("serial", v.getSerial());
			values.put("number", v.getNumber());
			
			db.insert("CARD", "card_id", values);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回所有卡券列表
	 * @return
	 */
	public synchronized List<Voucher> getVoucherList() {
		List<Voucher> list = null;
		Cursor c = null;
		try {
			// An empty selection returns all rows, ordered by get_time descending as stored.
			// Columns 1 to 6 of the card projection are mapped and column 0 is skipped. The list
			// is empty when there are no rows and null on error.
			c = db.query("CARD", SqliteDbHelperSlidebar.card,
					"", null, null, null, "get_time DESC",null);
			list = new ArrayList<Voucher>();
			while(c.getCount() > 0 && c.moveToNext()) {
				Voucher m = new Voucher();
				m.setCardId(c.getString(1));
				m.setCardName(c.getString(2));
				m.setCardDesc(c.getString(3));
				m.setGetTime(c.getString(4));
				m.setSerial(c.getString(5));
				m.setNumber(c.getString(6));
				list.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * 判断卡券是否存在
	 * @param v
	 * @return
	 */
	public synchronized boolean isVoucherExist(Voucher v) {
		boolean result = false;
		// v must be non-null, because getCardId is called before the try block. The count query
		// returns one row, so num is 0 or 1.
		if(StringUtils2.isEmpty(v.getCardId())) {
			return false;
		}
		Cursor c = null;
		try{
			c = db.query("CARD", new String[]{
					"count(distinct card_id) as num"
				}, 
				"card_id = ?",
				new String[] {
					v.getCardId()
				},
				null, null, null, null);
			if(c.getCount() <= 0) {
				return false;
			}
			while(c.moveToNext()) {
				int num= c.getInt(0);
				if(num >= 1) {
					return true;
				}
			}
		} catch(Exception e) {
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * 清空消息表
	 */
	public synchronized void clearMsgTable() {
		// Removes every message row through delete, including rows that have not expired.
		delete(SqliteDbHelperSlidebar.MESSAGE_TABLE_NAME);
	}
	
	/**
	 * 插入单条礼包
	 * @param card
	 */
	public synchronized void insertSingleGift(Card card) {
		try {
			if(card == null || TextUtils.isEmpty(card.getCARD_ID())) {
				return;
			}
			// An existing gift with the same CARD_ID is left unchanged rather than updated.
			if(isGiftExist(card.getCARD_ID())) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("CARD_NAME", card.getCARD_NAME());
			values.put("CARD_ID", card.getCARD_ID());
			values.put("TOTAL_NUM", card.getTOTAL_NUM());
			values.put("REMAIN_NUM", card.getREMAIN_NUM());
			values.put("TPL_CONTENTS", card.getTPL_CONTENTS());
			values.put("USE_METHOD", card.getUSE_METHOD());
			values.put("FLAG", card.getFLAG());
			values.put("CARD_NUMBER", card.getCARD_NUMBER());
			values.put("IS_MOBILE_MSG", card.getIS_MOBILE_MSG());
			values.put("SHOW_CAPTCHA", card.getSHOW_CAPTCHA());
			values.put("IS_NORMAL_CARD", card.getIS_NORMAL_CARD());
			values.put("TAOHAO_STATUS", card.getTAOHAO_STATUS());
			values.put("TAOHAO", card.getTAO_HAO());
			db.insert("GIFT", "CARD_ID", values);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入礼包列表
	 * @param list
	 */
	public synchronized void insertGiftList(List<Card> list) {
		try {
			if(list == null || list.size() == 0) {
				return;
			}
			int n = list.size();
			// Each card goes through insertSingleGift, so cards with empty or already stored IDs
			// are skipped one by one.
			for(int i=0; i<n; i++) {
				Card l = list.get(i);
				insertSingleGift(l);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入一个app的礼包
	 * @param m
	 */
	public synchronized void insertGiftDetail(GiftModel m) {
		try {
			if(m == null || TextUtils.isEmpty(m.getGame_id())) {
				return;
			}
			// GIFTDETAIL has no duplicate check, so each call adds a row. The card list is stored
			// in GIFT before that row is inserted, and the cards stay even if the later insert
			// fails.
			ContentValues values = new ContentValues();
			values.put("GAME_ID", m.getGame_id());
			values.put("GAME_NAME", m.getGame_name());
			values.put("GAME_CLASS", m.getGame_class());
			values.put("GAME_SIZE", m.getGame_size());
			values.put("GAME_DESC_SHORT", m.getGame_short_desc());
			values.put("bbs_id", m.getBbs_id());
			values.put("GAME_ICON", m.getPic_dir());
			values.put("game_download", m.getGame_download());
			values.put("game_hash", m.getGame_hash());
			values.put("GAME_FLAG", m.getGAME_FLAG());
			List<Card> list = m.getCARD_LIST();
			if(list != null && list.size()>0) {
				insertGiftList(list);
			}
			db.insert("GIFTDETAIL", "GAME_ID", values);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断礼包是否存在
	 * @param giftID
	 * @return
	 */
	public synchronized boolean isGiftExist(String giftID) {
		boolean isExist = false;
		if(TextUtils.isEmpty(giftID)) {
			return isExist;
		}
		Cursor c = null;
		try {
			c = db.query("GIFT", new String[]{
					"count(distinct CARD_ID) as num"
				}, 
				"CARD_ID = ?",
				new String[]{giftID},
				null, null, null);
			if(c.getCount() <= 0) {
				return isExist;
			}
			while(c.moveToNext()) {
				int num= c.getInt(0);
				if(num >= 1) {
					isExist = true;
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return isExist;
	}
	
	/**
	 * 返回礼包列表
	 * @return
	 */
	public synchronized List<Card> getGiftList() {
		List<Card> list = new ArrayList<Card>();
		Cursor c = null;
		try {
			// Each Card is an inner-class instance and needs an enclosing GiftModel, hence a new
			// model per row. Errors are logged and the rows read so far are returned; the result
			// is never null.
			c = db.query("GIFT", SqliteDbHelperSlidebar.gift,
					"", null, null, null, "CARD_ID asc", null);
			while(c.getCount() > 0 && c.moveToNext()) {
				GiftModel m = new GiftModel();
				Card cc = m.new Card();
				cc.setCARD_NAME(c.getString(1));
				cc.setCARD_ID(c.getString(2));
				cc.setTOTAL_NUM(c.getString(3));
				cc.setREMAIN_NUM(c.getString(4));
				cc.setTPL_CONTENTS(c.getString(5));
				cc.setUSE_METHOD(c.getString(6));
				cc.setFLAG(c.getString(7));
				cc.setCARD_NUMBER(c.getString(8));
				cc.setIS_MOBILE_MSG(c.getString(9));
				cc.setSHOW_CAPTCHA(c.getString(10));
				cc.setIS_NORMAL_CARD(c.getString(11));
				cc.setTAOHAO_STATUS(c.getString(12));
				cc.setTAO_HAO(c.getString(13));
				list.add(cc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * 更新单个礼包信息
	 * @param giftID
	 */
	public synchronized void updateGiftStatus(String giftID) {
		if(TextUtils.isEmpty(giftID)) {
			return;
		}
		// Only an existing gift is touched; both FLAG and IS_NORMAL_CARD are set to "1".
		if(isGiftExist(giftID) == false) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("FLAG", "1");
			values.put("IS_NORMAL_CARD", "1");
			db.update("GIFT", values, "CARD_ID = ?",new String[]{giftID});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回该应用礼包信息
	 * @return
	 */
	public synchronized GiftModel getGiftDetail() {
		GiftModel m = new GiftModel();
		Cursor c = null;
		try {
			// Returns an empty GiftModel, never null, when GIFTDETAIL has no rows. Only the first
			// row is read, and its card list is the whole GIFT table, not cards filtered by that
			// game.
			c = db.query("GIFTDETAIL", SqliteDbHelperSlidebar.gift_detail,
					"", null, null, null, null);
			if(c.getCount() > 0 && c.moveToNext()) {
				m.setGame_id(c.getString(1));
				m.setGame_name(c.getString(2));
				m.setGame_class(c.getString(3));
				m.setGame_size(c.getString(4));
				m.setGame_short_desc(c.getString(5));
				m.setBbs_id(c.getString(6));
				m.setPic_dir(c.getString(7));
				m.setGame_download(c.getString(8));
				m.setGame_hash(c.getString(9));
				m.setGAME_FLAG(c.getString(10));
				m.setCARD_LIST(getGiftList());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
				}
			}
		}
		return m;
	}
	
	/**
	 * 清除所有礼包列表
	 */
	public synchronized void clearGiftTable() {
		try {
			db.delete("GIFT", null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void clearAllGiftTable() {
		try {
			// Details are deleted first. If that delete throws, GIFT keeps its rows because the
			// second delete is skipped.
			db.delete("GIFTDETAIL", null, null);
			db.delete("GIFT", null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
