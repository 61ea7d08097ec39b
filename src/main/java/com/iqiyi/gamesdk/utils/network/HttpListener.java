/*
 * Two-way callback: onSuccess gets the typed body, onFail gets the error message text.
 */
package com.iqiyi.gamesdk.utils.network;

/**
 * Result of an HttpProxy request. As with StringCallback, a String type argument gets the body as
 * text and any other type gets it as a JSONObject.
 */
public interface HttpListener<T> {

    void onSuccess(T response);

    void onFail(String error);
}
