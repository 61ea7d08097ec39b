/*
 * Holds one push or inbox message as a set of plain string fields and turns a server JSON response
 * into a list of these messages. getMessageListFromJSONObject checks the response status and, on
 * success, records the response's last_updated value in the shared static AppContext.lastUpdated.
 * It then hands each element of the data array to getMessageFromJSONObject, which copies the known
 * keys into a new entity.
 */
package com.iqiyi.gamesdk.entity;

import android.text.TextUtils;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageEntity extends BaseEntity {
	
	/**
	 * Every field is kept as the raw string read by StringUtils2.getString, so numeric or boolean
	 * values such as mark_read or publish_time are not parsed here.
	 */
	private String  msg_id;
	private String  position_id;
	private String  mark_read;
	private String  qipu_id;
	private String  title;
	private String  content;
	private String  publish_time;
	private String  expire_time;
	private String  open_type;
	private String  open_url;
	private String  source;
	private String  frequency;
	
	
	
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getPosition_id() {
		return position_id;
	}
	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}
	public String getMark_read() {
		return mark_read;
	}
	public void setMark_read(String mark_read) {
		this.mark_read = mark_read;
	}
	public String getQipu_id() {
		return qipu_id;
	}
	public void setQipu_id(String qipu_id) {
		this.qipu_id = qipu_id;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public String getExpire_time() {
		return expire_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}




	public String getOpen_type() {
		return open_type;
	}
	public void setOpen_type(String open_type) {
		this.open_type = open_type;
	}

	public String getOpen_url() {
		return open_url;
	}
	public void setOpen_url(String open_url) {
		this.open_url = open_url;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	
	
	
	
	/**
	 * The result is null when jsonObject is null or when any required key is missing: a missing
	 * status, last_updated or data throws JSONException before the list is created. Any status
	 * other than 1 gives an empty list. For example, {"status":0} yields an empty list, while
	 * status 1 with a two-element data array yields two entities.
	 */
	public static List<MessageEntity> getMessageListFromJSONObject(JSONObject jsonObject) {
		List<MessageEntity> messageList = null;
		if (jsonObject != null && (!TextUtils.isEmpty(jsonObject.toString()))) {
			try {
				int status = jsonObject.getInt("status");
				if (status != 1) {
					messageList = new ArrayList<MessageEntity>();
				} else {
					// This is written before data is read, so AppContext.lastUpdated is updated
					// even if reading data then fails and the method returns null.
					AppContext.lastUpdated = jsonObject.getString("last_updated");
					JSONArray dataObject = jsonObject.getJSONArray("data");

					if (dataObject != null && (!TextUtils.isEmpty(dataObject.toString()))) {
						messageList = new ArrayList<MessageEntity>();
						int len=dataObject.length();
						for(int i=0;i<len;i++){
							// optJSONObject returns null for an element that is not a JSON object,
							// and that null is passed straight on to getMessageFromJSONObject.
							MessageEntity  mMessage = getMessageFromJSONObject(dataObject.optJSONObject(i));
							if(mMessage != null){
								messageList.add(mMessage);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return messageList;
	}

	/**
	 * This always returns a new entity and never returns null. Each field comes from
	 * StringUtils2.getString on the matching key, so what an absent key becomes depends on that
	 * helper.
	 */
	public static MessageEntity getMessageFromJSONObject(JSONObject json) {
		MessageEntity  mMessage  = new MessageEntity();
		// 消息id
		mMessage.setMsg_id(StringUtils2.getString(json, "msg_id"));
		mMessage.setPosition_id(StringUtils2.getString(json, "position_id"));
		//是否已读
		mMessage.setMark_read(StringUtils2.getString(json, "mark_read"));
		//qipu id 
		mMessage.setQipu_id(StringUtils2.getString(json, "qipu_id"));
		//消息标题
		mMessage.setTitle(StringUtils2.getString(json, "title"));
		//内容
		mMessage.setContent(StringUtils2.getString(json, "content"));
		//发布时间
		mMessage.setPublish_time(StringUtils2.getString(json, "publish_time"));
		//过期时间
		mMessage.setExpire_time(StringUtils2.getString(json, "expire_time"));
		//跳转类型
		mMessage.setOpen_type(StringUtils2.getString(json, "open_type"));
		//跳转url
		mMessage.setOpen_url(StringUtils2.getString(json, "open_url"));
		mMessage.setSource(StringUtils2.getString(json, "source"));
		mMessage.setFrequency(StringUtils2.getString(json, "frequency"));
		return mMessage;
	}
	



}
