/*
 * RxJava subscriber base for JSON calls: every error reaches subclasses as an ApiException through
 * onApiError, and completion does nothing.
 */
package com.iqiyi.game.bingo.net;

import rx.Subscriber;

public abstract class JsonCallback<T> extends Subscriber<T> {

    /**
     * explain error info
     * @param throwable the exception object
     */
    @Override
    public void onError(Throwable throwable) {
        // An existing ApiException is passed on as it is, not mapped again.
        if(throwable instanceof ErrorMapper.ApiException) {
            onApiError((ErrorMapper.ApiException) throwable);
        } else {
            onApiError(ErrorMapper.toApiException(throwable));
        }
    }

    public abstract void onApiError(ErrorMapper.ApiException throwable);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
