/*
 * Converts a response JSONObject into the request's result type.
 */
package com.iqiyi.passportsdk.http;

import org.json.JSONObject;

public interface IParser<T> {

    /**
     * 解析网络请求返回的 json 字符串
     */
    T parse(JSONObject json);
}
