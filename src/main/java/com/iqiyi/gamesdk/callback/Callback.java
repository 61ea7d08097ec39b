/*
 * Result contract that carries a typed value on success and an error message on failure.
 */
package com.iqiyi.gamesdk.callback;

public interface Callback<T> {

    void onSuccess(T data);

    void onFailure(String errMsg);
}
