/*
 * Stores SDK messages and gift-pack data in a shared SQLite database and converts rows to and from
 * Message2 and GameInfo objects. getInstance must be called first: on every call it sets the
 * static database handle from DbManager, and on first creation only it purges expired messages.
 * Message rows are identified by msg_id, GAME_ID and position_id. insertMessage and the
 * read-marking methods call hasMessage first, and card inserts call hasGiftCard, so an existing
 * row is never overwritten by an insert. Every public method is synchronized on the single
 * instance, and most catch and print their SQL errors instead of throwing.
 */
package com.iqiyi.gamesdk.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.usercenter.model.GameInfo;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包、消息数据库操作
 *
 */
public class MessageGiftStore {
	/**
	 * Created once and reused; the database field below is refreshed on every getInstance call.
	 */
	private static MessageGiftStore instance;
	/**
	 * Set only by getInstance, so every method here depends on getInstance having run at least
	 * once.
	 */
	private static SQLiteDatabase database;

	public static MessageGiftStore getInstance(Context ctx) {
		database = DbManager.getInstance(ctx).getDatabase();
		if (instance == null) {
			instance = new MessageGiftStore();
			// Expired messages are purged only when the singleton is first created, not on later
			// calls.
			deleteExpiredMessages();
		}
		return instance;
	}

	/**
	 * 删除过期消息
	 */
	private static void deleteExpiredMessages() {
		try {
			// Compares the stored expire_time text to the current time as strings; because the
			// yyyy-MM-dd HH:mm:ss format has fixed width, string order matches time order, so rows
			// whose expiry is earlier than now are deleted.
			database.delete(GameDbHelper.messageTable, "expire_time < ?", new String[]{DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id，判断消息是否存在
	 *
	 * @param msg_id 消息id
	 * @return 存在true，不存在false
	 */
	public synchronized boolean hasMessage(String msg_id, String gameId, String position_id) {
		if (StringUtils2.isEmpty(msg_id)) {
			return false;
		}
		if (StringUtils2.isEmpty(gameId)) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts distinct msg_id values for the exact message, game and position; a count of 1
			// or more means the message exists, and any query error is swallowed and treated as
			// absent.
			cursor = database.query(GameDbHelper.messageTable, new String[]{"count(distinct msg_id) as num"}, "msg_id = ? and GAME_ID = ? and position_id = ?", new String[]{msg_id, gameId, position_id}, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					return cursor.getInt(0) >= 1;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 获取该游戏未读消息数量
	 *
	 * @param gameId 游戏id
	 * @return 消息数量
	 */
	public synchronized int getUnreadCount(String gameId) {
		if (StringUtils2.isEmpty(gameId)) {
			return 0;
		}
		Cursor cursor = null;
		try {
			// Only the configured message position counts, and rows with GAME_ID 0 are counted
			// alongside the given game, so a message stored under game 0 adds to every game's
			// unread count; an empty game id or any error gives 0.
			cursor = database.query(GameDbHelper.messageTable, new String[]{"count(*)"}, "position_id = " + SdkConfig.MESSAGE_POSITION_ID + " and mark_read = 0 and GAME_ID in (?,0)", new String[]{gameId}, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					return cursor.getInt(0);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * 标记已读
	 *
	 * @param msgId
	 */
	public synchronized void setMessageRead(String msgId, String gameId, String positionId) {
		try {
			// Updates only when the row exists; because hasMessage returns false for an empty
			// msgId or gameId, such calls change nothing.
			if (hasMessage(msgId, gameId, positionId)) {
				ContentValues values = new ContentValues();
				values.put("mark_read", Integer.valueOf(1));
				database.update(GameDbHelper.messageTable, values, "msg_id =? and GAME_ID = ? and position_id = ?", new String[]{msgId, gameId, positionId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取该游戏全部消息
	 *
	 * @param gameId 游戏id
	 */
	public synchronized List<Message2> getMessages(String gameId) throws NullPointerException {
		Cursor cursor = null;
		try {
			// Uses the same filter as getUnreadCount, so the list holds the given game's messages
			// plus those stored under GAME_ID 0, ordered by msg_id descending.
			cursor = database.query(GameDbHelper.messageTable, GameDbHelper.MESSAGE_COLUMNS, "position_id = " + SdkConfig.MESSAGE_POSITION_ID + " and GAME_ID in (?,0)", new String[]{gameId}, null, null, "msg_id DESC", null);
			List<Message2> messages = new ArrayList<Message2>();
			// The loop ends when moveToNext fails; with no rows it never starts and an empty list
			// is returned, while an exception makes the method return null.
			while (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					Message2 message = new Message2();
					// Columns are read by position, so GameDbHelper.MESSAGE_COLUMNS must keep this
					// order, with index 0 left unread.
					message.setMsgId("" + cursor.getInt(1));
					message.setPositionId("" + cursor.getInt(2));
					message.setMarkRead("" + cursor.getInt(3));
					message.setQipuId("" + cursor.getInt(4));
					message.setTitle(cursor.getString(5));
					message.setContent(cursor.getString(6));
					message.setPublishTime(cursor.getString(7));
					message.setExpireTime(cursor.getString(8));
					message.setOpenType("" + cursor.getInt(9));
					message.setOpenUrl(cursor.getString(10));
					message.setSource("" + cursor.getInt(11));
					message.setFrequency("" + cursor.getInt(12));
					messages.add(message);
				} else {
					break;
				}
			}
			return messages;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 插入消息
	 *
	 * @param list
	 */
	public synchronized void insertMessages(List<Message2> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		int size = list.size();
		// Each message that is kept goes through insertMessage, which skips ones already stored,
		// so sending the same list again adds no new rows.
		for (int i = 0; i < size; i++) {
			Message2 m = list.get(i);
			// 判断消息过期，若已过期不保存消息；过期时间解析失败时仍保存
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// A message whose expiry time has already passed is skipped and the loop moves on
				// to the next one; a missing or unparsable expiry time only prints the exception
				// and still inserts.
				long expire_time = sdf.parse(m.getExpireTime()).getTime(); //过期时间
				if (expire_time - System.currentTimeMillis() < 0) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			insertMessage(m);
		}
	}

	/**
	 * 按游戏id和位置id删除消息
	 *
	 * @param gameId     游戏id
	 * @param positionId 位置id
	 */
	public synchronized void deleteMessages(String gameId, String positionId) {
		if (StringUtils2.isEmpty(positionId)) {
			return;
		}
		try {
			database.delete(GameDbHelper.messageTable, "GAME_ID = ? AND position_id = ?", new String[]{gameId, positionId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入消息
	 *
	 * @param message
	 */
	public synchronized void insertMessage(Message2 message) {
		try {
			// Both the existence check and the stored GAME_ID use AppConfig's current game id
			// rather than anything on the message, so every message is filed under the running
			// game.
			if (message != null && !hasMessage(message.getMsgId(), AppConfig.getInstance().getGameId(), message.getPositionId())) {
				ContentValues values = new ContentValues();
				values.put("GAME_ID", AppConfig.getInstance().getGameId());
				values.put("msg_id", message.getMsgId());
				values.put("position_id", message.getPositionId());
				values.put("mark_read", message.getMarkRead());
				values.put("qipu_id", message.getQipuId());
				values.put("title", message.getTitle());
				values.put("content", message.getContent());
				values.put("publish_time", message.getPublishTime());
				values.put("expire_time", message.getExpireTime());
				values.put("open_type", message.getOpenType());
				values.put("open_url", message.getOpenUrl());
				values.put("source", message.getSource());
				values.put("frequency", message.getFrequency());
				database.insert(GameDbHelper.messageTable, "GAME_ID", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标记已读
	 *
	 * @param msgId
	 */
	public synchronized void markAsRead(String msgId, String gameId, String positionId) {
		try {
			// Runs the same existence check and read-flag update as setMessageRead.
			if (hasMessage(msgId, gameId, positionId)) {
				ContentValues values = new ContentValues();
				values.put("mark_read", Integer.valueOf(1));
				database.update(GameDbHelper.messageTable, values, "msg_id =? and GAME_ID = ? and position_id = ?", new String[]{msgId, gameId, positionId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入礼包
	 *
	 * @param info 礼包信息
	 */
	public synchronized void insertGiftCard(GameInfo.CardInfo info) {
		try {
			// A card with no id, or whose id is already stored, is skipped, so a later insert
			// never refreshes a stored card; markGiftCardUsed is the method that changes existing
			// cards.
			if (info == null || TextUtils.isEmpty(info.getCardId()) || hasGiftCard(info.getCardId())) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("CARD_NAME", info.getCardName());
			values.put("CARD_ID", info.getCardId());
			values.put("TOTAL_NUM", info.getTotalNum());
			values.put("REMAIN_NUM", info.getRemainNum());
			values.put("TPL_CONTENTS", info.getTplContents());
			values.put("USE_METHOD", info.getUseMethod());
			values.put("FLAG", info.getFlag());
			values.put("CARD_NUMBER", info.getCardNumber());
			values.put("IS_MOBILE_MSG", info.getIsMobileMsg());
			values.put("SHOW_CAPTCHA", info.getShowCaptcha());
			values.put("IS_NORMAL_CARD", info.getIsNormalCard());
			values.put("TAOHAO_STATUS", info.getTaohaoStatus());
			values.put("TAOHAO", info.getTaohao());
			database.insert("GIFT", "CARD_ID", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入礼包
	 *
	 * @param giftCards 多个礼包信息
	 */
	public synchronized void insertGiftCards(List<GameInfo.CardInfo> giftCards) {
		try {
			if (giftCards == null || giftCards.size() == 0) {
				return;
			}
			int size = giftCards.size();
			for (int i = 0; i < size; i++) {
				// Each card is checked and inserted on its own, and insertGiftCard catches its own
				// errors, so one failing card does not stop the rest.
				insertGiftCard(giftCards.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 插入礼包详情
	 *
	 * @param game 游戏信息
	 */
	public synchronized void insertGiftDetail(GameInfo game) {
		try {
			if (game == null || TextUtils.isEmpty(game.getGameId())) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("GAME_ID", game.getGameId());
			values.put("GAME_NAME", game.getGameName());
			values.put("GAME_CLASS", game.getGameClass());
			values.put("GAME_SIZE", game.getGameSize());
			values.put("GAME_DESC_SHORT", game.getGameDescShort());
			values.put("bbs_id", game.getBbsId());
			values.put("GAME_ICON", game.getGameIcon());
			values.put("game_download", game.getGameDownload());
			values.put("game_hash", game.getGameHash());
			values.put("GAME_FLAG", game.getGameFlag());

			List<GameInfo.CardInfo> giftCards = game.getPacks();
			// Cards are written before the detail row, so if the detail insert then fails, the
			// cards stay stored.
			if ((giftCards != null) && (giftCards.size() > 0)) {
				insertGiftCards(giftCards);
			}
			// No existence check precedes this insert, unlike the card inserts, and getGiftDetail
			// reads only the first row returned.
			database.insert("GIFTDETAIL", "GAME_ID", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过礼包id，判断礼包是否存在
	 *
	 * @param cardId 礼包id
	 * @return 存在true，不存在false
	 */
	public synchronized boolean hasGiftCard(String cardId) {
		if (!TextUtils.isEmpty(cardId)) {
			Cursor cursor = null;
			try {
				// Counts rows the same way hasMessage does; an empty id skips the query and
				// returns false.
				cursor = database.query("GIFT", new String[]{"count(distinct CARD_ID) as num"}, "CARD_ID = ?", new String[]{cardId}, null, null, null);
				if (cursor.getCount() > 0) {
					if (cursor.moveToNext()) {
						return cursor.getInt(0) >= 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * 获取该游戏所有礼包
	 *
	 * @return List&lt;CardInfo&gt;
	 */
	public synchronized List<GameInfo.CardInfo> getGiftCards() {
		List<GameInfo.CardInfo> giftCards = new ArrayList<GameInfo.CardInfo>();
		Cursor cursor = null;
		try {
			// The empty selection returns every stored card regardless of game, sorted by CARD_ID;
			// if the ids are stored as text, "10" sorts before "9". Fields are read from indexes 1
			// to 13 with 0 skipped, so GIFT_COLUMNS must keep that order.
			cursor = database.query("GIFT", GameDbHelper.GIFT_COLUMNS, "", null, null, null, "CARD_ID asc", null);
			while (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					GameInfo gameInfo = new GameInfo();
					GameInfo.CardInfo info = gameInfo.new CardInfo();
					info.setCardName(cursor.getString(1));
					info.setCardId(cursor.getString(2));
					info.setTotalNum(cursor.getString(3));
					info.setRemainNum(cursor.getString(4));
					info.setTplContents(cursor.getString(5));
					info.setUseMethod(cursor.getString(6));
					info.setFlag(cursor.getString(7));
					info.setCardNumber(cursor.getString(8));
					info.setIsMobileMsg(cursor.getString(9));
					info.setShowCaptcha(cursor.getString(10));
					info.setIsNormalCard(cursor.getString(11));
					info.setTaohaoStatus(cursor.getString(12));
					info.setTaohao(cursor.getString(13));
					giftCards.add(info);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return giftCards;
	}

	/**
	 * 标记已使用过的礼包(领取过的礼包为已使用的礼包缓存在数据库里)
	 *
	 * @param cardId 礼包id
	 */
	public synchronized void markGiftCardUsed(String cardId) {
		if (!TextUtils.isEmpty(cardId)) {
			if (hasGiftCard(cardId)) {
				try {
					ContentValues values = new ContentValues();
					// Claiming a card sets both FLAG and IS_NORMAL_CARD to "1"; ids not found by
					// hasGiftCard are left unchanged.
					values.put("FLAG", "1");
					values.put("IS_NORMAL_CARD", "1");
					database.update("GIFT", values, "CARD_ID = ?", new String[]{cardId});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取礼包详情及礼包列表
	 *
	 * @return GameInfo
	 */
	public synchronized GameInfo getGiftDetail() {
		GameInfo info = new GameInfo();
		Cursor cursor = null;
		try {
			// Only the first GIFTDETAIL row is read; an empty table or an error returns a GameInfo
			// with no fields set.
			cursor = database.query("GIFTDETAIL", GameDbHelper.GIFT_DETAIL_COLUMNS, "", null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					info.setGameId(cursor.getString(1));
					info.setGameName(cursor.getString(2));
					info.setGameClass(cursor.getString(3));
					info.setGameSize(cursor.getString(4));
					info.setGameDescShort(cursor.getString(5));
					info.setBbsId(cursor.getString(6));
					info.setGameIcon(cursor.getString(7));
					info.setGameDownload(cursor.getString(8));
					info.setGameHash(cursor.getString(9));
					info.setGameFlag(cursor.getString(10));
					// getGiftCards runs while this cursor is still open, and the monitor lock is
					// reentrant, so the nested synchronized call does not block; the packs it
					// returns are every card in GIFT, not only this game's.
					info.setPacks(getGiftCards());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * 清空礼包总表
	 */
	public synchronized void clearGiftCards() {
		try {
			database.delete("GIFT", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 清空礼包详情表和礼包总表
	 */
	public synchronized void clearGiftData() {
		try {
			// Both deletes share one try block, so if the first one throws, GIFT is left
			// uncleared.
			database.delete("GIFTDETAIL", null, null);
			database.delete("GIFT", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
