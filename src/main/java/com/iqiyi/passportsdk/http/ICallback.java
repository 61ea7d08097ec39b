/*
 * Callback pair for a request: onSuccess receives the parsed data, and onFailed receives an
 * untyped failure object.
 */
package com.iqiyi.passportsdk.http;

public interface ICallback<T> {

    /**
     * 请求成功回调
     *
     * @param data 服务接口返回的结构化数据
     */
    void onSuccess(T data);

    /**
     * 请求失败回调
     */
    void onFailed(Object result);

}
