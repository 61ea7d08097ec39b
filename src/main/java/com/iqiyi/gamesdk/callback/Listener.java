/*
 * Two-method result contract whose failure method is onError and takes a message string.
 */
package com.iqiyi.gamesdk.callback;

public interface Listener<T> {

    void onSuccess(T data);

    void onError(String errMsg);
}
