/*
 * Wraps HttpUtil and ApiClient requests so their results reach an HttpListener. ApiCallback
 * success maps to onSuccess, and an ApiException maps to onFail with its message. Whether the body
 * arrives as text or as JSON is decided by wantsString, which inspects the listener's declared
 * type argument.
 */
package com.iqiyi.gamesdk.utils.network;

import android.content.Context;

import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;

import java.util.Map;

import org.json.JSONObject;

/**
 * The HttpListener form of HttpUtil. get takes a null listener: the request is sent and the result
 * dropped.
 */
public class HttpProxy {

    /**
     * Passes null params, so the URL is sent with no added query arguments.
     */
    public static <T> void get(Context context, String url, HttpListener<T> listener) {
        get(context, url, null, listener);
    }

    public static <T> void get(Context context, String url, Map<String, String> params, final HttpListener<T> listener) {
        // A null listener makes wantsString return false, so the body is read as JSON and then
        // dropped.
        HttpUtil.get(url, params, HttpUtil.wantsString(listener, HttpListener.class), new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                if (listener != null) {
                    listener.onFail(e.message);
                }
            }
        });
    }

    /**
     * The client keeps no cache, so this is get.
     */
    public static <T> void noCache(Context context, String url, Map<String, String> params, HttpListener<T> listener) {
        get(context, url, params, listener);
    }

    public static void post(Context context, String url, Map<String, String> params, final HttpListener<JSONObject> listener) {
        ApiClient.create(HttpUtil.baseOf(url)).withService().post(url, params, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both outcomes call the listener directly with no null check, so post needs a
                // non-null listener.
                listener.onSuccess(response);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                listener.onFail(e.message);
            }
        });
    }

    public static String getUrlWithQueryString(String url, Map<String, String> params, String charset) {
        // A null charset falls back to UTF-8 inside HttpUtil.getString.
        return HttpUtil.getString(url, params, charset);
    }
}
