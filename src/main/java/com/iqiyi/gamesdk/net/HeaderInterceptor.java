package com.iqiyi.gamesdk.net;

import a0g5s8aux.aa;
import a0g5s8aux.q;
import a0g5s8aux.s;
import a0g5s8aux.y;

import java.io.IOException;
import java.util.Map;

/**
 * Adds the configured headers to every request and keeps the body of the last response it saw.
 */
public class HeaderInterceptor implements s {
    private Map<String, String> headers;
    private q body;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public aa intercept(s.a chain) throws IOException {
        y.a requestBuilder = chain.a().e();
        // A null or empty map leaves the request unchanged.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                requestBuilder.b(key, headers.get(key)).a();
            }
        }
        aa response = chain.a(requestBuilder.a());
        // Overwritten on every call, so with concurrent requests getBody returns whichever
        // response finished last.
        body = response.f();
        return response;
    }

    public q getBody() {
        return body;
    }
}
