/*
 * Two-way callback for HttpUtil: onSuccess gets the typed result, onFailure gets the error message
 * text.
 */
package com.iqiyi.gamesdk.utils.network;

/**
 * Result of an HttpUtil request. The type argument decides what onSuccess receives: String gets
 * the body as text, any other type gets it parsed as a JSONObject (null when it is not JSON).
 */
public interface StringCallback<T> {

    void onSuccess(T result);

    void onFailure(String error);
}
