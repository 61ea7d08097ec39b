package com.iqiyi.gamesdk.converter.json;

import a0g5s8aUx.d;
import a0g5s8aUx.l;

import a0g5s8aux.ab;
import a0g5s8aux.z;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class JsonConverterFactory extends d.a {

    public static JsonConverterFactory getInstance() {
        return new JsonConverterFactory();
    }

    @Override
    public d<ab, ?> a(Type type, Annotation[] annotations, l retrofit) {
        return new JsonResponseBodyConverter<>();
    }

    @Override
    public d<?, z> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, l retrofit) {
        return new JsonRequestBodyConverter<>();
    }
}
