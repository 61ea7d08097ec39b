/*
 * Callback that receives an authcookie and a new-user flag on success, or a failure message or a
 * network error.
 */
package com.iqiyi.passportsdk.register;

public interface LoginOrRegisterBySmsCallback {
    void onSuccess(String authcookie, boolean isNewUser);

    void onFailed(String msg);

    void onNetworkError();
}
