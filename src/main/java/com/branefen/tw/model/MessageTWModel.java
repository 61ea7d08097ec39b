/*
 * Fetches the player's message list and marks a message as read over HTTP GET, turning each JSON
 * reply into a callback on a MessageModelListener. Both requests take their URL from TWUrlManager
 * and send no extra parameters, so everything a request needs must already be in that URL.
 */
package com.branefen.tw.model;

import android.content.Context;

import com.iqiyi.gamesdk.entity.MessageEntity;
import com.iqiyi.gamesdk.listener.MessageModelListener;
import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.message.MessageModel;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.mimelin.sdk.utils.config.TWUrlManager;

import java.util.List;

import org.json.JSONObject;

public class MessageTWModel extends MessageModel {
    private final static String Tag = MessageTWModel.class.getSimpleName();

    public void getTWMessageList(Context context, final MessageModelListener<List<MessageEntity>> apiListener) {
        String url = TWUrlManager.getMessageUrl();
        HttpProxy.get(context, url, null, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Parsing and the listener's own onSuccess share this try. An exception from
                    // either one reaches the catch, which reports the exception message through
                    // onFail and logs it.
                    apiListener.onSuccess(MessageEntity.getMessageListFromJSONObject(object));
                } catch (Exception e) {
                    apiListener.onFail(e.getMessage());
                    LogUtil.e(MessageTWModel.Tag,e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String str) {
                apiListener.onFail(str);
                LogUtil.e(MessageTWModel.Tag, str);
            }
        });
    }

    /**
     * Success needs a non-null, non-empty reply whose integer status is 0. A null or empty reply,
     * any other status, or a reply without a readable status all end in onFail with an empty
     * message. Transport failures pass their own text through.
     */
    public void markTWMsgRead(Context context, String message_id, String position_id, final MessageModelListener<JSONObject> httpListener) {
        String url = TWUrlManager.getMarkMsgUrl(message_id, position_id);
        HttpProxy.get(context, url, null, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    if (object == null) {
                        httpListener.onFail("");
                    } else if (StringUtils2.isEmpty(object.toString())) {
                        httpListener.onFail("");
                    } else {
                        // getInt throws JSONException when status is absent or not numeric, and
                        // the catch turns that into onFail with an empty string.
                        int status = object.getInt("status");
                        if (status == 0) {
                            httpListener.onSuccess(object);
                        } else {
                            httpListener.onFail("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    httpListener.onFail("");
                }
            }

            @Override
            public void onFail(String str) {
                httpListener.onFail(str);
            }
        });
    }
}
