/*
 * Forwards message requests to MessageModel, for user and payment messages, and to MessageTWModel,
 * for the regional list, then passes each asynchronous result to the caller. A single lazily
 * created instance holds one MessageModel, which every user-message request reuses. The regional
 * list creates a new MessageTWModel for each request. An empty failure text from the user or
 * regional list is replaced with a fixed message.
 */
package com.mimelin.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.entity.MessageEntity;
import com.iqiyi.gamesdk.listener.MessageControllerListener;
import com.iqiyi.gamesdk.listener.MessageModelListener;
import com.branefen.tw.model.MessageTWModel;
import com.mimelin.sdk.data.MessageModel;

import java.util.List;

public class MessageController {

    private static MessageController messageController = null;
    /**
     * Shared by every getMessageFromService call on the singleton; payment messages go through a
     * static MessageModel method instead.
     */
    private MessageModel mModel = new MessageModel();

    public static MessageController getInstance() {
        if (messageController == null) {
            messageController = new MessageController();
        }
        return messageController;
    }


    public void getMessageFromService(Context context, String userId, String authcooke, final DataCallback<List<Message2>> callback) {
        // With an empty user id or auth cookie, no request is made and the callback is never
        // called, so callers must not wait on a reply in that case.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authcooke)) {
            return;
        }
        mModel.loadMessages(context, userId, authcooke, new DataCallback<List<Message2>>() {
            @Override
            public void onSuccess(List<Message2> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure((TextUtils.isEmpty(error) ? "get message is error" : error));
                }
            }
        });
    }

    /**
     * Passes both outcomes through unchanged. Unlike the other methods, it calls callback with no
     * null check, so a callback is required.
     */
    public void getPaymentMsgList(final DataCallback<List<Message2>> callback) {
        MessageModel.loadPaymentMessages(new DataCallback<List<Message2>>() {
            @Override
            public void onSuccess(List<Message2> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The regional message list (MessageTWModel); an empty failure text is replaced with a fixed
     * message.
     */
    public void getTWMessageFromService(Context context, final MessageControllerListener<List<MessageEntity>> listener) {
        new MessageTWModel().getTWMessageList(context, new MessageModelListener<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> messageModels) {
                if (listener != null) {
                    listener.onSuccess(messageModels);
                }
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFail(TextUtils.isEmpty(msg) ? "get message is error" : msg);
                }
            }
        });
    }
}
