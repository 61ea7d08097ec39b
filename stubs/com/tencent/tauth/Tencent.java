package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the QQ login SDK entry point (the SDK is not served by a public registry). It never
 * signs anyone in: there is never a valid session, login answers at once through onError with no
 * token, and activity results carry nothing to hand on.
 */
public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    /**
     * Does nothing here, while the QQ SDK's logout clears the session's token and open id.
     */
    public void logout(Context context) {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ login is not available", "app id " + appId));
        }
        return -1;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }
}
