/*
 * Serving side of cross-app login. Version, login-info and user-info queries are answered at once
 * into the reply Parcel. Token and game-sign requests instead register the caller's callback
 * binder and queue a message to the main looper; handleMessage does the network work through
 * InterflowApi and later pushes the result to that binder. The requester ends each exchange with
 * INTERFLOW_CALLBACK_FINISH, which removes its entry.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.register.RequestCallback;

public class TransactHandler extends Handler {

    public static final int MSG_GET_TOKEN = 1;
    public static final int MSG_GAME_REGISTER_SIGN = 2;

    /**
     * Holds wrapped callback binders for both token and game-sign requests. RemoteCallbackList
     * keys them by asBinder and drops entries whose process dies.
     */
    private RemoteCallbackList<InterflowCallback> getTokenCallbacks = new RemoteCallbackList<>();

    public TransactHandler() {
        // Main looper, so queued requests start, and their results are broadcast, one message at a
        // time on one thread.
        super(Looper.getMainLooper());
    }

    /**
     * 获取互通版本号
     */
    public void onTransact_getVersion(Parcel data, Parcel reply) {
        // Written as a bare int, while the login-info reply carries the same 4 inside its Bundle.
        reply.writeInt(4);
    }

    /**
     * 获取登录信息
     */
    public void onTransact_getIqiyiLoginInfo(Parcel data, Parcel reply) {
        // A missing KEY_INTERFLOW_REQUEST_ID reads as 0. This value keys the name encryption, so
        // the requester must decrypt with the ID it sent.
        long requestKey = data.readBundle(InterflowObj.class.getClassLoader()).getLong("KEY_INTERFLOW_REQUEST_ID");

        // interflowToken stays null here; only the token flow fills it.
        InterflowObj interflowObj = new InterflowObj();
        //是否登录
        interflowObj.isIqiyiLogin = Passport.isLogin();
        //登录用户名，加密防止泄露
        interflowObj.iqiyiLoginName = DataEncryptor.encrypt(PassportUtil.getUserName(), requestKey);

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_INTERFLOW_VERSION", 4);
        bundle.putParcelable("KEY_INTERFLOW_OBJ", interflowObj);
        reply.writeBundle(bundle);
    }

    /**
     * 获取互通票据，经Handler串行处理
     */
    public void onTransact_getToken(Parcel data) {
        // Read order is fixed: the Bundle with the request ID first, then the callback binder,
        // matching how the requester writes them.
        long requestKey = data.readBundle(InterflowObj.class.getClassLoader()).getLong("KEY_INTERFLOW_REQUEST_ID");
        IBinder _callback = data.readStrongBinder();
        // The wrapper lets RemoteCallbackList hold the remote binder, and it forwards any transact
        // to the requester.
        InterflowCallback interflowCallback = new InterflowCallback(_callback);
        getTokenCallbacks.register(interflowCallback);
        // requestKey and the wrapper travel together in an Object[] that getInterflowToken unpacks
        // by position.
        Message.obtain(this, MSG_GET_TOKEN, new Object[]{requestKey, interflowCallback}).sendToTarget();
    }

    /**
     * 某项调用的回调结束
     */
    public void onTransact_interflowCallbackFinish(Parcel data) {
        IBinder scb = data.readStrongBinder();
        // A fresh wrapper is enough to unregister, because RemoteCallbackList matches on asBinder,
        // the same remote binder registered earlier.
        InterflowCallback callback = new InterflowCallback(scb);
        getTokenCallbacks.unregister(callback);
    }

    /**
     * 获取已登录的用户信息
     */
    public void onTransact_getIqiyiUserInfo(Parcel data, Parcel reply) {
        // Answers synchronously with the login state, name and icon under KEY_INFO_ keys; the
        // incoming data parcel is not read.
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INFO_ISLOGIN", Passport.isLogin());
        bundle.putString("KEY_INFO_UNAME", PassportUtil.getUserName());
        bundle.putString("KEY_INFO_UICON", PassportUtil.getUserIcon());
        reply.writeBundle(bundle);
    }

    /**
     * 注册游戏签名
     */
    public void onTransact_gameRegisterSign(Parcel data, String callerPackageName) {
        // Only the callback binder is read from data. callerPackageName comes from whoever
        // dispatched the transaction, not from the Parcel.
        IBinder _callback = data.readStrongBinder();
        InterflowCallback interflowCallback = new InterflowCallback(_callback);
        getTokenCallbacks.register(interflowCallback);

        Message.obtain(this, MSG_GAME_REGISTER_SIGN, new Object[]{callerPackageName, interflowCallback}).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_TOKEN:
                getInterflowToken(msg);
                break;
            case MSG_GAME_REGISTER_SIGN:
                registerGameSign(msg);
                break;
        }
    }

    private void registerGameSign(Message msg) {
        // Arguments come back in the order onTransact_gameRegisterSign packed them: package name,
        // then wrapper.
        Object[] args = (Object[]) msg.obj;
        final String callerPackageName = (String) args[0];
        final InterflowCallback target = (InterflowCallback) args[1];
        // The caller's signature is looked up locally and checked against SignChecker's list. A
        // match answers 200 at once, with no network call.
        final String packageSign = SignChecker.getPackageSign(Passport.getApplicationContext(), callerPackageName);
        boolean isAuthorized = SignChecker.isAuthorized(callerPackageName, packageSign);
        if (isAuthorized) {
            Parcel _reply = Parcel.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("code", 200);
            _reply.writeBundle(bundle);
            try {
                broadcastRemoteCallback(target, TransactCode.GAME_REGISTER_SIGN_CB, _reply);
            } finally {
                _reply.recycle();
            }
        } else {
            // Otherwise the game server is asked. Approval adds the pair to SignChecker, so the
            // next registration with the same package and signature takes the fast path.
            InterflowApi.verifyGameSign(callerPackageName, packageSign, new RequestCallback() {
                @Override
                public void onSuccess() {
                    SignChecker.addAuthorizedCaller(callerPackageName, packageSign);

                    Parcel _reply = Parcel.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", 200);
                    _reply.writeBundle(bundle);
                    try {
                        broadcastRemoteCallback(target, TransactCode.GAME_REGISTER_SIGN_CB, _reply);
                    } finally {
                        _reply.recycle();
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                    // With SignChecker.isSkipCheckSign() true, a rejection is routed through
                    // onSuccess, so the caller is recorded and receives 200.
                    if (SignChecker.isSkipCheckSign()) {
                        onSuccess();
                    } else {
                        Parcel _reply = Parcel.obtain();
                        Bundle bundle = new Bundle();
                        // code is stored as a String, so the requester's getInt reads 0 and
                        // reports failure with msg. For example, code "200" from a non-approving
                        // data block still fails there.
                        bundle.putString("code", code);
                        bundle.putString("msg", msg);
                        _reply.writeBundle(bundle);
                        try {
                            broadcastRemoteCallback(target, TransactCode.GAME_REGISTER_SIGN_CB, _reply);
                        } finally {
                            _reply.recycle();
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                    if (SignChecker.isSkipCheckSign()) {
                        onSuccess();
                    } else {
                        Parcel _reply = Parcel.obtain();
                        Bundle bundle = new Bundle();
                        // No code is sent at all, so the requester reads 0 and reports neterr as
                        // the message.
                        bundle.putString("msg", "neterr");
                        _reply.writeBundle(bundle);
                        try {
                            broadcastRemoteCallback(target, TransactCode.GAME_REGISTER_SIGN_CB, _reply);
                        } finally {
                            _reply.recycle();
                        }
                    }
                }
            });
        }
    }

    private void getInterflowToken(Message msg) {
        Object[] args = (Object[]) msg.obj;
        // Unpacks the request ID and wrapper in the order onTransact_getToken packed them.
        final long requestKey = (long) args[0];
        final InterflowCallback target = (InterflowCallback) args[1];
        InterflowApi.generate_opt(new GetInterflowTokenCallback() {
            @Override
            public void onGetInterflowToken(String interflowToken) {
                //加密防止泄露
                String opt_key = DataEncryptor.encrypt(interflowToken, requestKey);
                // The token is encrypted with the requester's ID first, and the requester decrypts
                // it with the ID it sent.
                Bundle bundle = new Bundle();
                InterflowObj interflowObj = new InterflowObj();
                interflowObj.interflowToken = opt_key;
                bundle.putParcelable("KEY_INTERFLOW_OBJ", interflowObj);
                Parcel _reply = Parcel.obtain();
                _reply.writeBundle(bundle);
                try {
                    broadcastRemoteCallback(target, TransactCode.GET_INTERFLOW_TOKEN_CB, _reply);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void onFail() {
                Parcel _reply = Parcel.obtain();
                Bundle bundle = new Bundle();
                // This Bundle has no KEY_INTERFLOW_OBJ, which is how the requester's
                // CallbackHandler detects failure. failMsg is neterr even when the server rejected
                // the request.
                bundle.putString("failMsg", "neterr");
                _reply.writeBundle(bundle);
                try {
                    broadcastRemoteCallback(target, TransactCode.GET_INTERFLOW_TOKEN_CB, _reply);
                } finally {
                    _reply.recycle();
                }
            }
        });
    }

    /**
     * Walks every registered entry but transacts only to the one whose asBinder matches target, so
     * each result reaches only its requester. If that entry is already gone, nothing is sent.
     * beginBroadcast and finishBroadcast must always pair up.
     */
    private void broadcastRemoteCallback(InterflowCallback target, int code, Parcel data) {
        int n = getTokenCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            InterflowCallback callback = getTokenCallbacks.getBroadcastItem(i);
            if (callback.asBinder() != target.asBinder()) {
                continue;
            }
            try {
                // Flags 0 makes this a synchronous call. A RemoteException from a dead requester
                // is logged and the loop goes on.
                callback.transact(code, data, null, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        getTokenCallbacks.finishBroadcast();
    }

    /**
     * After RemoteCallbackList.kill every entry is unregistered and later register calls return
     * false, so no new request can receive a result. Any exception is only logged.
     */
    public void kill() {
        if (getTokenCallbacks != null) {
            try {
                getTokenCallbacks.kill();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
