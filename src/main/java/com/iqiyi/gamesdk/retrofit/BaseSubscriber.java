/*
 * Adapts an RxJava subscriber so that subclasses handle a single typed error.
 */
package com.iqiyi.gamesdk.retrofit;

import rx.Subscriber;

/**
 * Subscriber for RetrofitClient requests: results arrive in onNext, and every error as a
 * ResponeThrowable.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Every Throwable is converted before the abstract overload runs, so subclasses never see
        // a raw exception; onCompleted does nothing.
        onError(ExceptionHandle.handleException(e));
    }

    public abstract void onError(ExceptionHandle.ResponeThrowable e);
}
