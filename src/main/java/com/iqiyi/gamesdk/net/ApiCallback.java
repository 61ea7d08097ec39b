/*
 * Adapts an RxJava Subscriber to two callbacks: each emitted value goes to onSuccess, and every
 * error reaches onApiError as an ApiException, with any other Throwable first converted by
 * ApiExceptions.wrap.
 */
package com.iqiyi.gamesdk.net;

import rx.Subscriber;

/**
 * Retrofit进行网络请求的回调。
 */
public abstract class ApiCallback<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiExceptions.ApiException) {
            onApiError((ApiExceptions.ApiException) e);
        } else {
            onApiError(ApiExceptions.wrap(e));
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public abstract void onSuccess(T t);

    public abstract void onApiError(ApiExceptions.ApiException e);
}
