/*
 * Builds a text-converting ApiClient for the URL's root and waits for the first body it emits,
 * turning every exception into a null result.
 */
package com.iqiyi.gamesdk.utils.network.sync;

import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Blocking GET through ApiClient's service on the calling thread, so never on the main thread.
 * Returns the body as a String, or null on any failure.
 */
public class HttpSync {

    public Object getSync(String url, Map<String, String> params) {
        try {
            // For a malformed URL HttpUrl.parse returns null; the NullPointerException that
            // follows is caught here too and also gives null.
            return ApiClient.create(HttpUrl.parse(url).resolve("/").toString(), new OkHttpClient.Builder())
                    .createService(ApiService.class)
                    .getString(url, params)
                    .toBlocking()
                    .first();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object getSync(String url) {
        // Passes an empty map, never null, as params.
        return getSync(url, new HashMap<String, String>());
    }
}
