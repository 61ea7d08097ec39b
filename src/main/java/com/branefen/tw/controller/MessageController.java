/*
 * Relays a message-list request to a MessageTWModel and passes its result to the caller's
 * listener, tolerating a null listener.
 */
package com.branefen.tw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.branefen.tw.model.MessageTWModel;
import com.iqiyi.gamesdk.entity.MessageEntity;
import com.iqiyi.gamesdk.listener.MessageControllerListener;
import com.iqiyi.gamesdk.listener.MessageModelListener;

import java.util.List;

public class MessageController {
    private static MessageController messageController;
    private MessageTWModel mModel;
    public static MessageController getInstance() {
        if(messageController == null) {
            messageController = new MessageController();
        }
        return messageController;
    }
    /**
     * Public, so instances beyond the getInstance one can exist, each with its own MessageTWModel.
     */
    public MessageController() {
        mModel = new MessageTWModel();
    }
    public void getTWMessageFromService(Context context, final MessageControllerListener<List<MessageEntity>> listener) {
        mModel.getTWMessageList(context,new MessageModelListener<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> messageModels) {
                if(listener!=null){
                    listener.onSuccess(messageModels);
                }
            }

            @Override
            public void onFail(String msg) {
                if(listener!=null){
                    // TextUtils.isEmpty treats null and "" alike, so both are replaced by the
                    // fixed fallback text.
                    listener.onFail(TextUtils.isEmpty(msg)?"get message is error":msg);
                }
            }
        });
    }
}
