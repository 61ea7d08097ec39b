/*
 * Reads and updates message rows in the local "message" table through DBUtilSlidebar, creating a
 * fresh helper from the given context on every call. The public getters build a SQL selection with
 * "?" placeholders and pass it to getMessageListFromCache, which selects a fixed column set and
 * copies each row's values as strings into a MessageEntity. The update methods set mark_read to
 * "1" by msg_id. Both delete overloads funnel into one private removeMessage that takes a where
 * clause. The data methods are synchronized on the instance, so calls on one MessageModel run one
 * at a time.
 */
package com.iqiyi.gamesdk.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.entity.MessageEntity;
import com.iqiyi.gamesdk.utils.database.DBUtilSlidebar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageModel {
	private static final String MESSAGE_TABLE_NAME = "message";
	private static final String Tag = MessageModel.class.getSimpleName();
	/**
	 * Public constant equal to 1, the same value the update methods below write into mark_read as
	 * the string "1".
	 */
	public static final int AlreadyShow = 1;

	public List<MessageEntity> getMessageList(Activity activity) {
		// A null selection and null arguments select every row in the table.
		return getMessageListFromCache(activity, null, null);
	}

	public List<MessageEntity> getMessageList(Activity activity, String position) {
		// A null or empty position returns null rather than an empty list, so callers must check
		// before iterating.
		if (TextUtils.isEmpty(position)) {
			return null;
		}
		String selection = "position_id = ?";
		String[] selectionArgs = { position };
		return getMessageListFromCache(activity, selection, selectionArgs);
	}

	public List<MessageEntity> getNoShowMessageList(Activity activity) {
		// Matches rows whose mark_read column equals "0", with the value bound as a string
		// argument.
		String selection = "mark_read = ?";
		String[] selectionArgs = { "0" };
		return getMessageListFromCache(activity, selection, selectionArgs);
	}

	public List<MessageEntity> getNoReadMessageList(Activity activity) {
		// Uses the same mark_read = "0" filter as getNoShowMessageList, so both methods return the
		// same rows.
		String selection = "mark_read = ?";
		String[] selectionArgs = { "0" };
		return getMessageListFromCache(activity, selection, selectionArgs);
	}

	public void showMessage(Activity activity, MessageModel messageModel, String position) {
	}

	public synchronized void setMessageReaded(Context context, MessageEntity messageModel) {
		// A null entity does nothing; a msg_id with no stored row updates nothing.
		if (messageModel != null) {
			DBUtilSlidebar dbUtil = DBUtilSlidebar.create(context);
			ContentValues newRowValues = new ContentValues();
			newRowValues.put("mark_read", "1");
			String where = "msg_id = ?";
			String[] whereArg = { messageModel.getMsg_id() };
			dbUtil.update(MESSAGE_TABLE_NAME, newRowValues, where, whereArg);
		}
	}

	public synchronized void setMessageShowed(Context context, MessageEntity messageModel) {
		if (messageModel != null) {
			DBUtilSlidebar dbUtil = DBUtilSlidebar.create(context);
			ContentValues newRowValues = new ContentValues();
			// Writes the same mark_read = "1" update, keyed on msg_id, as setMessageReaded.
			newRowValues.put("mark_read", "1");
			// 要修改的条件
			String where = "msg_id = ?";
			String[] whereArg = { messageModel.getMsg_id() };
			dbUtil.update(MESSAGE_TABLE_NAME, newRowValues, where, whereArg);
		}
	}

	// 数据库中的删除消息
	public synchronized void removeMessage(Context context, MessageEntity messageModel) {
		// A null entity is ignored; otherwise every row sharing its msg_id is deleted.
		if (messageModel != null) {
			String where = "msg_id = ?";
			String[] whereArg = { messageModel.getMsg_id() };
			removeMessage(context, where, whereArg);
		}
	}

	/**
	 * Deletes rows whose expire_time is less than the given date. The date is formatted as
	 * fixed-width, zero-padded "yyyy-MM-dd HH:mm:ss" text in the device's default time zone, so
	 * comparing strings orders them like times, provided the stored expire_time values use the
	 * same format.
	 */
	@SuppressLint("SimpleDateFormat")
	public synchronized void removeMessage(Context context, Date date) {
		if (date != null) {
			// A new formatter is created on each call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = formatter.format(date);
			String where = "expire_time < ?";
			String[] whereArg = { dateStr };
			removeMessage(context, where, whereArg);
		}
	}

	// 数据库中的删除消息
	private synchronized void removeMessage(Context context, String selection, String[] selectionArg) {
		DBUtilSlidebar dbUtil = DBUtilSlidebar.create(context);
		dbUtil.deleteByWhere(MESSAGE_TABLE_NAME, selection, selectionArg);
	}

	// 查询数据库中是否已存在该消息
	private synchronized boolean isExistMessage(DBUtilSlidebar dbUtil, MessageEntity message) {
		// Selects only the title column because only the presence of a matching row matters. A
		// null or empty result counts as absent, and a null message returns false.
		boolean bool = false;
		if (message != null) {
			String where = " msg_id = ? ";
			String[] whereArg = { message.getMsg_id() };
			List<Map<String, Object>> list = dbUtil.select(MESSAGE_TABLE_NAME, new String[] { "title" }, where, whereArg);
			if (list != null && list.size() > 0) {
				bool = true;
			}
		}
		return bool;
	}

	private synchronized List<MessageEntity> getMessageListFromCache(Context context, String where, String[] whereArg) {
		DBUtilSlidebar dbUtil = DBUtilSlidebar.create(context);
		// GAME_ID is selected but never copied into the entity.
		String[] columns = new String[] { "msg_id", "position_id", "mark_read", "qipu_id", "title", "content", "publish_time", "expire_time", "open_type", "open_url", "source", "frequency", "GAME_ID" };
		List<Map<String, Object>> list = dbUtil.select(MESSAGE_TABLE_NAME, columns, where, whereArg);
		List<MessageEntity> entityList = new ArrayList<MessageEntity>();
		// Each mapped value is converted with toString, so every copied column must be present and
		// non-null in each row map.
		for (Map<String, Object> temp : list) {
			MessageEntity message = new MessageEntity();
			message.setMsg_id(temp.get("msg_id").toString());
			message.setTitle(temp.get("title").toString());
			message.setPublish_time(temp.get("publish_time").toString());
			message.setOpen_type(temp.get("open_type").toString());
			message.setOpen_url(temp.get("open_url").toString());
			message.setContent(temp.get("content").toString());
			message.setFrequency(temp.get("frequency").toString());
			message.setMark_read(temp.get("mark_read").toString());
			message.setExpire_time(temp.get("expire_time").toString());
			message.setPosition_id(temp.get("position_id").toString());
			message.setQipu_id(temp.get("qipu_id").toString());
			message.setSource(temp.get("source").toString());
			entityList.add(message);
		}
		return entityList;
	}

}
