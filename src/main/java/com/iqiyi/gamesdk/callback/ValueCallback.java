/*
 * Callback that receives either a value on success or an error message as text.
 */
package com.iqiyi.gamesdk.callback;

public interface ValueCallback<T> {

    void onSuccess(T data);

    void onError(String errMsg);
}
