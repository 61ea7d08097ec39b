/*
 * Same two-method contract as Callback: typed data on success, a message string on failure.
 */
package com.iqiyi.gamesdk.callback;

public interface DataCallback<T> {

    void onSuccess(T data);

    void onFailure(String errMsg);
}
