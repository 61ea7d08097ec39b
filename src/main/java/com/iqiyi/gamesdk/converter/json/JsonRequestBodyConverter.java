package com.iqiyi.gamesdk.converter.json;

import a0g5s8aUx.d;

import a0g5s8aux.t;
import a0g5s8aux.z;

import java.io.IOException;

public class JsonRequestBodyConverter<T> implements d<T, z> {

    private static final t MEDIA_TYPE = t.a("application/json; charset=UTF-8");

    JsonRequestBodyConverter() {
    }

    @Override
    public z b(T value) throws IOException {
        return convert(value);
    }

    public z convert(T value) throws IOException {
        return z.a(MEDIA_TYPE, value.toString());
    }
}
