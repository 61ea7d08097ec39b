/*
 * Converts any Throwable into a ResponeThrowable that carries a code and a message.
 */
package com.iqiyi.gamesdk.retrofit;

import com.iqiyi.gamesdk.net.ApiExceptions;

/**
 * The retrofit-package names of ApiExceptions: ResponeThrowable is an ApiException, and
 * handleException gives the code and message that ApiExceptions.wrap gives.
 */
public class ExceptionHandle {

    public static class ResponeThrowable extends ApiExceptions.ApiException {
        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable, code);
        }
    }

    public static ResponeThrowable handleException(Throwable e) {
        // An ApiException keeps its own code and message; anything else goes through
        // ApiExceptions.wrap first.
        ApiExceptions.ApiException apiException = e instanceof ApiExceptions.ApiException
                ? (ApiExceptions.ApiException) e : ApiExceptions.wrap(e);
        // The original Throwable is passed to the constructor, not the intermediate ApiException.
        // The message is copied over separately because the constructor takes only the code.
        ResponeThrowable throwable = new ResponeThrowable(e, apiException.code);
        throwable.message = apiException.message;
        return throwable;
    }
}
