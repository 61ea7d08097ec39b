package com.iqiyi.gamesdk.converter.builtin;

import a0g5s8aUx.d;

import a0g5s8aux.t;
import a0g5s8aux.z;

import java.io.IOException;

public class ToStringRequestBodyConverter<T> implements d<T, z> {

    static final ToStringRequestBodyConverter<Object> INSTANCE = new ToStringRequestBodyConverter<>();
    private static final t MEDIA_TYPE = t.a("text/plain; charset=UTF-8");

    private ToStringRequestBodyConverter() {
    }

    @Override
    public z b(T value) throws IOException {
        return convert(value);
    }

    public z convert(T value) throws IOException {
        return z.a(MEDIA_TYPE, String.valueOf(value));
    }
}
