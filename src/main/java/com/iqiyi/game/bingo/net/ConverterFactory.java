package com.iqiyi.game.bingo.net;

import a0g5s8aux.ab;
import a0g5s8aux.z;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Uses JSON converters for all response and request types, whatever the declared type.
 */
public class ConverterFactory extends a0g5s8aUx.d.a {

    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    /**
     * create the converter for response bodies
     */
    @Override
    public a0g5s8aUx.d<ab, ?> a(Type type, Annotation[] annotations,
                                                          a0g5s8aUx.l retrofit) {
        return new JsonConverter<>();
    }

    @Override
    public a0g5s8aUx.d<?, z> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, a0g5s8aUx.l retrofit) {
        return new JsonRequestConverter<>();
    }

}
