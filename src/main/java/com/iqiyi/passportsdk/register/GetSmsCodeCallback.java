/*
 * Callback with five outcome hooks for an SMS-code request: success, failure with code and
 * message, network error, onNeedVcode and onVerifyUpSMS.
 */
package com.iqiyi.passportsdk.register;

public interface GetSmsCodeCallback {
    void onSuccess();

    void onFailed(String code, String msg);

    void onNetworkError();

    void onNeedVcode(String msg);

    void onVerifyUpSMS();
}
