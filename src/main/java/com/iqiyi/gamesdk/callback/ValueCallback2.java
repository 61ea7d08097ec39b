package com.iqiyi.gamesdk.callback;

public interface ValueCallback2<T> {

    void onSuccess(T data);

    void onError(String errMsg);
}
