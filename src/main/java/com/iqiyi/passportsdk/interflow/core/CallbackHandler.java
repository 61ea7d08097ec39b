/*
 * Client side of a cross-app request. InterflowCallback hands each incoming binder reply to an
 * onTransact_ method here, which decodes the Bundle on the binder thread and posts a message to
 * the main looper. handleMessage then calls the matching listener at most once and clears it, so a
 * listener must be set before the reply arrives. Token and game-sign results use separate listener
 * slots.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.iqiyi.passportsdk.interflow.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;

/**
 * 处理回调
 */
public class CallbackHandler extends Handler {
    //获取票据失败
    public static final int MSG_GET_TOKEN_FAIL = 1;
    //获取票据成功
    public static final int MSG_GET_TOKEN_SUCCESS = 2;
    //注册游戏签名失败
    public static final int MSG_GAME_REGISTER_SIGN_FAIL = 3;
    //注册游戏签名成功
    public static final int MSG_GAME_REGISTER_SIGN_SUCCESS = 4;

    /**
     * Each slot holds one pending listener. Setting a new one replaces the old, and handleMessage
     * nulls the slot after use, so later messages of that kind are dropped.
     */
    private GetInterflowTokenCallback getInterflowTokenCallback;
    private GameRegisterSignCallback gameRegisterSignCallback;

    /**
     * Bound to the main looper, so listeners always run on the main thread whatever thread
     * delivered the binder call.
     */
    public CallbackHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * （callback）获取票据
     */
    public void onTransact_getTokenCallback(Parcel data, long lastRequestKey) {
        if (data == null) {
            sendEmptyMessage(MSG_GET_TOKEN_FAIL);
        } else {
            // The InterflowObj class loader lets getParcelable rebuild the object written by the
            // other app. A reply without KEY_INTERFLOW_OBJ, such as the failMsg Bundle
            // TransactHandler sends when no token could be made, goes to the fail path below.
            Bundle transactData = data.readBundle(InterflowObj.class.getClassLoader());
            InterflowObj interflowObj = transactData.getParcelable("KEY_INTERFLOW_OBJ");
            if (interflowObj != null) {
                // The service encrypts the token with the request ID it was sent, so
                // lastRequestKey must be that same ID for DataEncryptor.decrypt to recover it.
                String interflowToken = DataEncryptor.decrypt(interflowObj.interflowToken, lastRequestKey);
                Message.obtain(this, MSG_GET_TOKEN_SUCCESS, interflowToken).sendToTarget();
            } else {
                sendEmptyMessage(MSG_GET_TOKEN_FAIL);
            }
        }
    }

    /**
     * （callback）注册游戏签名
     */
    public void onTransact_gameRegisterSignCallback(Parcel data) {
        if (data == null) {
            // A null parcel posts a fail message with no obj, so the listener receives
            // onFail(null).
            sendEmptyMessage(MSG_GAME_REGISTER_SIGN_FAIL);
        } else {
            Bundle transactData = data.readBundle(InterflowObj.class.getClassLoader());
            // Bundle.getInt yields 0 when code is absent or stored as a String, as in the
            // service's failure and network-error replies, so only an int 200 counts as success.
            // For example, {msg: neterr} becomes onFail("neterr").
            int code = transactData.getInt("code");
            if (code == 200) {
                sendEmptyMessage(MSG_GAME_REGISTER_SIGN_SUCCESS);
            } else {
                String msg = transactData.getString("msg");
                Message.obtain(this, MSG_GAME_REGISTER_SIGN_FAIL, msg).sendToTarget();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each case checks its slot first, so a result with no listener set, or arriving after the
        // slot was cleared, is silently dropped.
        switch (msg.what) {
            case MSG_GET_TOKEN_SUCCESS:
                if (getInterflowTokenCallback != null) {
                    String interflowToken = (String) msg.obj;
                    getInterflowTokenCallback.onGetInterflowToken(interflowToken);
                    getInterflowTokenCallback = null;
                }
                break;
            case MSG_GET_TOKEN_FAIL:
                if (getInterflowTokenCallback != null) {
                    getInterflowTokenCallback.onFail();
                    getInterflowTokenCallback = null;
                }
                break;
            case MSG_GAME_REGISTER_SIGN_SUCCESS:
                if (gameRegisterSignCallback != null) {
                    gameRegisterSignCallback.onSuccess();
                    gameRegisterSignCallback = null;
                }
                break;
            case MSG_GAME_REGISTER_SIGN_FAIL:
                if (gameRegisterSignCallback != null) {
                    String msg1 = (String) msg.obj;
                    gameRegisterSignCallback.onFail(msg1);
                    gameRegisterSignCallback = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 监听获取票据结果
     */
    public void setGetTokenCallback(GetInterflowTokenCallback callback) {
        this.getInterflowTokenCallback = callback;
    }

    /**
     * 监听注册游戏签名结果
     */
    public void setGameRegisterSignCallback(GameRegisterSignCallback callback) {
        this.gameRegisterSignCallback = callback;
    }
}
