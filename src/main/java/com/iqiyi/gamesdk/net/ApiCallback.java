package com.iqiyi.gamesdk.net;

import a0g5s8AUx.h;

/**
 * Retrofit进行网络请求的回调。
 */
public abstract class ApiCallback<T> extends h<T> {
    @Override
    public void a_() {
    }

    @Override
    public void g_() {
        super.g_();
    }

    @Override
    public void a(Throwable e) {
        // Errors that are already ApiException pass through unchanged; anything else is wrapped
        // once.
        if (e instanceof ApiExceptions.ApiException) {
            onApiError((ApiExceptions.ApiException) e);
        } else {
            onApiError(ApiExceptions.wrap(e));
        }
    }

    public abstract void onApiError(ApiExceptions.ApiException e);
}
