/*
 * Receives a login-info result, either the login flag and login name, or onFail.
 */
package com.iqiyi.passportsdk.interflow.callback;

public interface GetIqiyiLoginInfoCallback {
    void onGetIqiyiLoginInfo(boolean isIqiyiLogin, String iqiyiLoginName);

    void onFail();
}
