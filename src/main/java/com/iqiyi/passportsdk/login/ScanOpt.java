/*
 * Connects QR-code login and authorization flows to a module Callback. doOptLogin runs two
 * PassportApi requests in sequence: qrTokenLogin first, and qrTokenLoginConfirm only after that
 * succeeds, with success reported only after the second. Authorization takes two steps:
 * gotoAuthorization parses the numeric action and hands it to the client, and
 * onAuthorizationResult later reads the call stored in the shared LoginFlow singleton and clears
 * it. Action strings that are empty or not integers are treated as 0.
 */
package com.iqiyi.passportsdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.http.ICallback;

import org.velreren.video.module.icommunication.Callback;

public class ScanOpt {

    /**
     * 扫码登录，在当前页面直接确认登录事件
     *
	 * @param token 二维码token
	 * @param callback	将回调登录结果
	 */
    public static void doOptLogin(final String token,final Callback callback) {
        // If the first request fails the chain stops there: its failure object goes to the
        // callback and the confirm request is never sent.
        PassportApi.qrTokenLogin(token, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                doOPTLoginDirect(token, callback);
            }

            @Override
            public void onFailed(Object object) {
                if (callback != null) {
                    callback.onFail(object);
                }
            }
        });
    }

    private static void doOPTLoginDirect(String token,final Callback callback) {
        PassportApi.qrTokenLoginConfirm(token, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The pingback is sent when the confirm step succeeds and before the caller is
                // told; the callback receives null data.
                Passport.client().pingbackShow("accguard_scan_suc");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(Object object) {
                if (callback != null) {
                    callback.onFail(object);
                }
            }
        });
    }

    /**
     * 绑定二维码token
     * @param token 二维码token
     * @param callback 将回调绑定结果
     */
    public static void ott_token_bind(String token,final Callback callback) {
        PassportApi.ott_token_bind(token, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(Object object) {
                if (callback != null) {
                    callback.onFail(object);
                }
            }
        });
    }

    public static void gotoAuthorization(Context context, String actionId, String data,int requestCode) {
        // A context that is not an Activity is ignored silently, so nothing is launched and no
        // result will follow.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int actionId_authorize = getAuthorizationCallAction(actionId);
            Passport.client().gotoAuthorization(activity, actionId_authorize, data, requestCode);
        }
    }

    public static void onAuthorizationResult(int resultCode, Callback callback) {
        if (resultCode == Activity.RESULT_OK) {
            AuthorizationCall authorizationCall = LoginFlow.get().getAuthorizationCall();
            // Only stored actions 0 or 2 produce success, carrying the stored data; callback is
            // not null-checked here, unlike in the QR methods. Any other result code or action
            // leads to no callback call at all.
            if (authorizationCall != null && (2 == authorizationCall.action || 0 == authorizationCall.action)) {
                callback.onSuccess(authorizationCall.data);
            }
        }
        // Cleared on every path, so a later result cannot report a stale call.
        LoginFlow.get().setAuthorizationCall(null);
    }

    public static boolean ifgoAuthrization(String actionId) {
        int authorizationCallAction = getAuthorizationCallAction(actionId);
        // True for "2" and also for "0", empty, null or non-numeric input, because all of those
        // resolve to 0; "1" gives false.
        return 2 == authorizationCallAction || 0 == authorizationCallAction;
    }

    private static int getAuthorizationCallAction(String action) {
        int result = 0;
        if (!TextUtils.isEmpty(action)) {
            try {
                // For example "abc" throws NumberFormatException, which is printed and leaves
                // result at 0.
                result = Integer.parseInt(action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void setOnLoginListener(final Callback callback) {
        // The callback must be non-null, because onLoginSuccess calls it without a check.
        LoginFlow.get().setOnLoginSuccessListener(new OnLoginSuccessListener<Object>(null,50000L)
        {
            @Override
            public void onLoginSuccess() {
                callback.onSuccess(null);
            }
        });
    }
}
