/*
 * Outcome callback: the token string on success, or onFail without detail.
 */
package com.iqiyi.passportsdk.interflow.callback;

public interface GetInterflowTokenCallback {
    void onGetInterflowToken(String interflowToken);

    void onFail();
}
