package com.iqiyi.gamesdk.utils.network;

import android.content.Context;

import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Requests on absolute URLs through ApiClient. Results arrive on the main thread; a transport or
 * HTTP error arrives as onFailure with ApiException's message. The context is not used.
 */
public class HttpUtil {

    public static <T> void request(Context context, String url, Map<String, String> params, StringCallback<T> callback) {
        get(context, url, params, callback);
    }

    public static <T> void requestAsync(Context context, String url, Map<String, String> params, StringCallback<T> callback) {
        get(context, url, params, callback);
    }

    /**
     * GET with params added to the query; a null params map sends the URL as it is.
     */
    public static <T> void get(Context context, String url, Map<String, String> params, final StringCallback<T> callback) {
        get(url, params, wantsString(callback, StringCallback.class), new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                callback.onFailure(e.message);
            }
        });
    }

    /**
     * Form-encoded POST; the reply is always read as a JSONObject.
     */
    public static void post(Context context, String url, Map<String, String> params, final StringCallback<JSONObject> callback) {
        ApiClient.create(baseOf(url)).withService().post(url, params, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                callback.onFailure(e.message);
            }
        });
    }

    /**
     * url with params appended as an encoded query; a null charset means UTF-8.
     */
    public static String getString(String url, Map<String, String> params, String charset) {
        return ApiClient.appendQuery(url, params, charset == null ? "UTF-8" : charset);
    }

    public static String buildUrl(String url, Map<String, String> params, String encoding) {
        return ApiClient.appendQuery(url, params, encoding);
    }

    /**
     * A String result comes through the client with the plain-text converters; a JSON result
     * through the default client, whose converter fails a body that is not JSON.
     */
    static <T> void get(String url, Map<String, String> params, boolean asString, Subscriber<T> subscriber) {
        if (asString) {
            ApiClient.create(baseOf(url), new OkHttpClient.Builder()).withService()
                    .getString(url, params == null ? new HashMap<String, String>() : params, (Subscriber<String>) subscriber);
        } else if (params == null) {
            ApiClient.create(baseOf(url)).withService().get(url, (Subscriber<JSONObject>) subscriber);
        } else {
            ApiClient.create(baseOf(url)).withService().get(url, params, (Subscriber<JSONObject>) subscriber);
        }
    }

    /**
     * Scheme and host of url, for example "https://game.example/" for
     * "https://game.example/ver2/common/"; Retrofit needs it as the base.
     */
    static String baseOf(String url) {
        return HttpUrl.parse(url).resolve("/").toString();
    }

    /**
     * True when the callback's class gives callbackType the type argument String. A null callback
     * or any other argument gives false.
     */
    static boolean wantsString(Object callback, Class<?> callbackType) {
        if (callback == null) {
            return false;
        }
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == callbackType) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0] == String.class;
                }
            }
        }
        return false;
    }
}
