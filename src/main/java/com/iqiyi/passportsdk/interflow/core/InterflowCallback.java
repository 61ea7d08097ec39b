/*
 * Binder used at both ends of a cross-app request. In the requesting app it is passed to the
 * service, receives the result in onTransact, hands it to CallbackHandler, tells the service the
 * callback is done, and unbinds. In the serving app, TransactHandler wraps the received remote
 * binder in one, so RemoteCallbackList can track it through asBinder and transact calls are
 * forwarded to the requester.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.interflow.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;

/**
 * 互通登录的回调（基于AIDL的RemoteCallback）
 */
public class InterflowCallback extends Binder implements IInterface {

    /**
     * Each instance owns its own handler, so listeners set here only see results delivered to this
     * binder.
     */
    private CallbackHandler mHandler = new CallbackHandler();

    private ServiceConnection serviceConnection;
    private IBinder service;
    /**
     * Non-null only for the serving-side wrapper. It switches onTransact into pure forwarding and
     * is the identity asBinder returns.
     */
    private IBinder mRemoteCallback;
    /**
     * Used to decrypt the token reply; it stays 0 with the two-argument constructor.
     */
    private long lastRequestKey;

    public InterflowCallback(ServiceConnection serviceConnection, IBinder service) {
        this.serviceConnection = serviceConnection;
        this.service = service;
    }

    public InterflowCallback(ServiceConnection serviceConnection, IBinder service, long lastRequestKey) {
        this.serviceConnection = serviceConnection;
        this.service = service;
        this.lastRequestKey = lastRequestKey;
    }

    public InterflowCallback(IBinder mRemoteCallback) {
        this.mRemoteCallback = mRemoteCallback;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Forwarding path: the serving side's transact lands here and is passed on to the
        // requester's binder, without touching the handler or unbinding.
        if (mRemoteCallback != null) {
            return mRemoteCallback.transact(code, data, reply, flags);
        }

        // Whatever the code, including an unknown one, the switch is followed by onCallbackFinish
        // and unbindService, so the first reply ends the request.
        switch (code) {
            case TransactCode.GET_INTERFLOW_TOKEN_CB:
                //获取互通票据的回调
                mHandler.onTransact_getTokenCallback(data, lastRequestKey);
                break;
            case TransactCode.GAME_REGISTER_SIGN_CB:
                //注册游戏签名的回调
                mHandler.onTransact_gameRegisterSignCallback(data);
                break;
        }

        //回调结束
        onCallbackFinish();

        //解绑服务
        Passport.getApplicationContext().unbindService(serviceConnection);
        return true;
    }

    /**
     * 回调结束，调用互通登录的服务方，移除该Callback
     */
    private void onCallbackFinish() {
        // Sends this binder under INTERFLOW_CALLBACK_FINISH so the service can unregister its
        // wrapper. FLAG_ONEWAY with a null reply means no answer is awaited, errors are only
        // logged, and the parcel is recycled either way.
        Parcel _data = Parcel.obtain();
        _data.writeStrongBinder(this);
        try {
            service.transact(TransactCode.INTERFLOW_CALLBACK_FINISH, _data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            _data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        // RemoteCallbackList keys entries by this value. On the requesting side it is null.
        return mRemoteCallback;
    }

    /**
     * 监听获取票据的结果
     */
    public void setGetTokenCallback(GetInterflowTokenCallback callback) {
        this.mHandler.setGetTokenCallback(callback);
    }

    /**
     * 监听注册游戏签名的结果
     */
    public void setGameRegisterSignCallback(GameRegisterSignCallback callback) {
        this.mHandler.setGameRegisterSignCallback(callback);
    }
}
