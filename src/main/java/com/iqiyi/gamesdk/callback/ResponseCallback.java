/*
 * Same methods as Listener: typed data through onSuccess, error text through onError.
 */
package com.iqiyi.gamesdk.callback;

public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onError(String errMsg);
}
