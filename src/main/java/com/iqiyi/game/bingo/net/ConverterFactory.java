/*
 * Retrofit converter factory that answers every response type with a JsonConverter and every
 * request type with a JsonRequestConverter.
 */
package com.iqiyi.game.bingo.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class ConverterFactory extends Converter.Factory {

    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    /**
     * create the converter for response bodies
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
        // A new converter is made per call, and the requested Type and annotations play no part in
        // the choice.
        return new JsonConverter<>();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestConverter<>();
    }

}
