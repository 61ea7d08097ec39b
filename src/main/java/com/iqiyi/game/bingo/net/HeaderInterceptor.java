/*
 * OkHttp interceptor that sets each configured header on every outgoing request, passes the
 * request on and keeps the response headers.
 */
package com.iqiyi.game.bingo.net;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class HeaderInterceptor implements Interceptor {

    private Map<String, String> headers;

    private Headers lastHeaders;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();
        if(headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            for (String headerKey : keys) {
                // header() replaces any earlier value with the same name, so a configured header
                // overrides one already on the request.
                builder.header(headerKey, headers.get(headerKey)).build();
            }
        }

        Response response = chain.proceed(builder.build());

        // Holds only the most recent response's headers; each request overwrites them.
        lastHeaders = response.headers();

        return response;
    }
}
