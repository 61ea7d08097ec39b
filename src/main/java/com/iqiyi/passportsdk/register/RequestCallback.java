/*
 * Three-way outcome of a register request: success, a server failure with its code and message, or
 * a network error.
 */
package com.iqiyi.passportsdk.register;

public interface RequestCallback {
    void onSuccess();

    void onFailed(String code, String msg);

    void onNetworkError();
}
