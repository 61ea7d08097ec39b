/*
 * Turns any value into a text/plain UTF-8 request body with String.valueOf, so 42 is sent as "42"
 * and a null value as the text "null".
 */
package com.iqiyi.gamesdk.converter.builtin;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import java.io.IOException;

public class ToStringRequestBodyConverter<T> implements Converter<T, RequestBody> {

    /**
     * One shared instance typed for Object serves every type, since the converter keeps no state.
     */
    static final ToStringRequestBodyConverter<Object> INSTANCE = new ToStringRequestBodyConverter<>();
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    private ToStringRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }
}
