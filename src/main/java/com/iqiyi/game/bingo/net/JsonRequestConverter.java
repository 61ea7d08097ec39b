package com.iqiyi.game.bingo.net;

import a0g5s8aux.t;
import a0g5s8aux.z;

import java.io.IOException;

/**
 * Request bodies are sent as UTF-8 JSON text built from the value's toString().
 */
public class JsonRequestConverter<T> implements a0g5s8aUx.d {

    private static final t jsonMediaType = t.a("application/json; charset=UTF-8");

    JsonRequestConverter() {
    }

    @Override
    public Object b(Object value) throws IOException {
        return toRequestBody((T) value);
    }

    public z toRequestBody(T jsonStr) throws IOException {
        // A null value throws a NullPointerException here.
        return z.a(jsonMediaType, jsonStr.toString());
    }


}
