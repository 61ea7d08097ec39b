package com.iqiyi.gamesdk.net;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Adds the configured headers to every request and keeps the headers of the last response it saw.
 */
public class HeaderInterceptor implements Interceptor {
    private Map<String, String> headers;
    private Headers responseHeaders;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        // A null or empty map leaves the request unchanged.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                requestBuilder.header(key, headers.get(key)).build();
            }
        }
        Response response = chain.proceed(requestBuilder.build());
        // Overwritten on every call, so with concurrent requests getResponseHeaders returns
        // whichever response finished last.
        responseHeaders = response.headers();
        return response;
    }

    public Headers getResponseHeaders() {
        return responseHeaders;
    }
}
