/*
 * Retrofit converter factory that handles only String and the eight primitive types with their
 * boxed forms. Request bodies of those types become plain text through
 * ToStringRequestBodyConverter. Response bodies are parsed by the matching converter in
 * BuiltInConverters. For any other type both methods return null, which tells Retrofit to ask the
 * next registered factory.
 */
package com.iqiyi.gamesdk.converter.builtin;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class BuiltInConverterFactory extends Converter.Factory {

    /**
     * Returns a new factory on each call, not a shared one. The private constructor forces use of
     * this method.
     */
    public static BuiltInConverterFactory getInstance() {
        return new BuiltInConverterFactory();
    }

    private BuiltInConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Types are compared with ==, so only exact Class objects match. A parameterized type such
        // as List<String> never matches and goes to the next factory.
        if (type == String.class
                || type == boolean.class
                || type == Boolean.class
                || type == byte.class
                || type == Byte.class
                || type == char.class
                || type == Character.class
                || type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == short.class
                || type == Short.class) {
            return ToStringRequestBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Each primitive and its boxed class map to one shared converter. For example, int and
        // Integer both get IntegerResponseConverter.
        if (type == String.class) {
            return BuiltInConverters.StringResponseConverter.INSTANCE;
        }
        if (type == Boolean.class || type == boolean.class) {
            return BuiltInConverters.BooleanResponseConverter.INSTANCE;
        }
        if (type == Byte.class || type == byte.class) {
            return BuiltInConverters.ByteResponseConverter.INSTANCE;
        }
        if (type == Character.class || type == char.class) {
            return BuiltInConverters.CharacterResponseConverter.INSTANCE;
        }
        if (type == Double.class || type == double.class) {
            return BuiltInConverters.DoubleResponseConverter.INSTANCE;
        }
        if (type == Float.class || type == float.class) {
            return BuiltInConverters.FloatResponseConverter.INSTANCE;
        }
        if (type == Integer.class || type == int.class) {
            return BuiltInConverters.IntegerResponseConverter.INSTANCE;
        }
        if (type == Long.class || type == long.class) {
            return BuiltInConverters.LongResponseConverter.INSTANCE;
        }
        if (type == Short.class || type == short.class) {
            return BuiltInConverters.ShortResponseConverter.INSTANCE;
        }
        // JsonConverterFactory accepts every type, so it must come after this factory in
        // Retrofit's list, or these converters are never consulted.
        return null;
    }
}
