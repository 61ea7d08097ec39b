/*
 * Thin entry point to ApiClient; each getInstance call returns a new object that holds one base
 * URL.
 */
package com.iqiyi.gamesdk.retrofit;

import com.iqiyi.gamesdk.net.ApiClient;

import java.util.Map;

/**
 * The retrofit-package name of ApiClient: createBaseApi gives ApiClient.create(baseUrl) with its
 * service, whose get and post take paths relative to baseUrl.
 */
public class RetrofitClient {
    private String baseUrl;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static RetrofitClient getInstance(String baseUrl) {
        // Nothing is cached, so every call builds a new client object for the given URL.
        return new RetrofitClient(baseUrl);
    }

    public ApiClient createBaseApi() {
        return ApiClient.create(baseUrl).withService();
    }

    /**
     * Static and independent of baseUrl; it passes url, params and encoding unchanged to
     * ApiClient.appendQuery.
     */
    public static String getUrlWithQueryString(String url, Map<String, String> params, String encoding) {
        return ApiClient.appendQuery(url, params, encoding);
    }
}
