package com.iqiyi.game.bingo.net;

import a0g5s8aux.aa;
import a0g5s8aux.q;
import a0g5s8aux.s;
import a0g5s8aux.y;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Adds every configured header to each outgoing request before it proceeds down the chain.
 */
public class HeaderInterceptor implements s {

    private Map<String, String> headers;

    /**
     * Holds only the most recent response's value and is overwritten on every call.
     */
    private q lastBody;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public aa intercept(s.a chain) throws IOException {

        y.a builder = chain.a().e();
        // Null or empty header maps pass the request through unchanged.
        if(headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            for (String headerKey : keys) {
                builder.b(headerKey, headers.get(headerKey)).a();
            }
        }

        aa response = chain.a(builder.a());

        lastBody = response.f();

        return response;
    }
}
