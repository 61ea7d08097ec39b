/*
 * Method annotation that carries an int code for the common parameter set; RUNTIME retention keeps
 * it visible to reflection.
 */
package com.iqiyi.passportsdk.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 公共参数类型，取值同 HttpRequest.BaseParam：0 PASSPORT，1 NETSECURITY
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BaseParam {
    int value();
}
