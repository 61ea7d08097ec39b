package com.iqiyi.gamesdk.converter.builtin;

import a0g5s8aUx.d;
import a0g5s8aUx.l;

import a0g5s8aux.ab;
import a0g5s8aux.z;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class BuiltInConverterFactory extends d.a {

    public static BuiltInConverterFactory getInstance() {
        return new BuiltInConverterFactory();
    }

    private BuiltInConverterFactory() {
    }

    @Override
    public d<?, z> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, l retrofit) {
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
    public d<ab, ?> a(Type type, Annotation[] annotations, l retrofit) {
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
        return null;
    }
}
