/*
 * Retrofit request converter that sends any value's toString() as a UTF-8 application/json body.
 */
package com.iqiyi.game.bingo.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class JsonRequestConverter<T> implements Converter {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

    JsonRequestConverter() {
    }

    @Override
    public Object convert(Object value) throws IOException {
        // Unchecked cast; a null value throws NullPointerException at toString() in toRequestBody.
        return toRequestBody((T) value);
    }

    public RequestBody toRequestBody(T jsonStr) throws IOException {
        return RequestBody.create(jsonMediaType, jsonStr.toString());
    }


}
