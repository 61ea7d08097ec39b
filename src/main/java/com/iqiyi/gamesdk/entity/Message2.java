/*
 * Holds one in-app message as text fields and builds lists of them, either from a server JSON
 * reply or from MessageEntity rows. parseList checks the reply status, stores the reply's
 * last_updated value in the shared static AppContext.lastUpdated, and passes each element of the
 * data array to parse. parse copies twelve keys one to one into a new Message2. fromEntities does
 * the same copy from MessageEntity getters, so both paths give matching objects for the same
 * message.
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

public class Message2 extends BaseEntity {
    /**
     * Every field, including the times and the read flag, is kept as the raw source string;
     * nothing is turned into a number or a date.
     */
    private String msgId; // 消息id
    private String positionId; //消息所属位置
    private String markRead; //是否标记已读
    private String qipuId;
    private String title; //标题
    private String content;   //内容
    private String publishTime;   //发布时间
    private String expireTime;  //过期时间
    private String openType;     //打开方式
    private String openUrl; //打开地址
    private String source;   //消息来源
    private String frequency; //消息推送频率

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getMarkRead() {
        return markRead;
    }

    public void setMarkRead(String markRead) {
        this.markRead = markRead;
    }

    public String getQipuId() {
        return qipuId;
    }

    public void setQipuId(String qipuId) {
        this.qipuId = qipuId;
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

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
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
     * Returns null for a null reply, an empty list when status is anything but 1, and otherwise
     * one Message2 per element of data. Every JSON call that can throw runs before the result list
     * is created, so a missing status, last_updated or data key ends in the catch and gives null,
     * not a partial list. For example, {"status":1,"data":[]} without last_updated returns null.
     */
    public static List<Message2> parseList(JSONObject jsonObject) {
        List<Message2> list = null;

        if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) return list;

        try {
            int status = jsonObject.getInt("status");
            if (status != 1) {
                list = new ArrayList<Message2>();
                return list;
            }

            // The shared static is written as soon as the status check passes, before data is
            // read, so it is updated even when the data array then turns out to be missing.
            AppContext.lastUpdated = jsonObject.getString("last_updated");
            JSONArray array = jsonObject.getJSONArray("data");
            if (array == null || TextUtils.isEmpty(array.toString())) return list;

            list = new ArrayList<Message2>();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                // optJSONObject gives null for an element that is not an object instead of
                // throwing, so one bad element cannot stop the loop.
                Message2 msg = parse(array.optJSONObject(i));
                if (msg == null) continue;
                list.add(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Every field goes through StringUtils2.optString, so a new object is always returned; that
     * helper decides what an absent key becomes.
     */
    public static Message2 parse(JSONObject jsonObject) {
        Message2 msg = new Message2();

        msg.msgId = StringUtils2.optString(jsonObject, "msg_id");
        msg.positionId = StringUtils2.optString(jsonObject, "position_id");
        msg.markRead = StringUtils2.optString(jsonObject, "mark_read");
        msg.qipuId = StringUtils2.optString(jsonObject, "qipu_id");
        msg.title = StringUtils2.optString(jsonObject, "title");
        msg.content = StringUtils2.optString(jsonObject, "content");
        msg.publishTime = StringUtils2.optString(jsonObject, "publish_time");
        msg.expireTime = StringUtils2.optString(jsonObject, "expire_time");
        msg.openType = StringUtils2.optString(jsonObject, "open_type");
        msg.openUrl = StringUtils2.optString(jsonObject, "open_url");
        msg.source = StringUtils2.optString(jsonObject, "source");
        msg.frequency = StringUtils2.optString(jsonObject, "frequency");

        return msg;
    }

    /** The same messages as the regional message rows (MessageEntity), field for field. */
    public static List<Message2> fromEntities(List<MessageEntity> entities) {
        // entities must not be null. An empty list gives an empty, non-null result, and order and
        // duplicates are kept as given.
        List<Message2> list = new ArrayList<Message2>();
        for (MessageEntity e : entities) {
            Message2 msg = new Message2();
            msg.msgId = e.getMsg_id();
            msg.positionId = e.getPosition_id();
            msg.markRead = e.getMark_read();
            msg.qipuId = e.getQipu_id();
            msg.title = e.getTitle();
            msg.content = e.getContent();
            msg.publishTime = e.getPublish_time();
            msg.expireTime = e.getExpire_time();
            msg.openType = e.getOpen_type();
            msg.openUrl = e.getOpen_url();
            msg.source = e.getSource();
            msg.frequency = e.getFrequency();
            list.add(msg);
        }
        return list;
    }
}
