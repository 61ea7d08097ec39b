package com.iqiyi.passportsdk.http;

/**
 * 进行实际网络请求的代理类
 * 如果要切换成 OkHttp等其它 Http 实现可以在此方法中实现。
 */
public interface IHttpProxy {

    <T> void request(HttpRequest<T> request);
}
