/*
 * Outcome callback: onSuccess with no data, or onFail with a message.
 */
package com.iqiyi.passportsdk.interflow.callback;

public interface GameRegisterSignCallback {
    void onSuccess();

    void onFail(String msg);
}
