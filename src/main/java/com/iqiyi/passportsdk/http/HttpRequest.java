/*
 * Mutable builder describing one HTTP request: URL, verb, headers, name-value parameters, parser,
 * retry count, timeout and a flag about extra parameters. Setters return this for chaining.
 * request() stores the callback and hands the whole object to Passport.getHttpProxy(), which can
 * read it back through the getters.
 */
package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.Passport;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpRequest<T> {
    //请求地址
    private String url;

    //请求方式
    private int method;
    //请求头
    private Hashtable<String, String> headers;
    //请求参数
    private List<? extends NameValuePair> nameValuePairs;

    private IParser parser;

    private Class<T> genericType;

    private ICallback callback;

    /**
     * maxRetry and timeout stay 0 unless set; method also defaults to 0, which equals Method.GET.
     */
    private int maxRetry;

    private int timeout;

    private boolean disableAddOtherParams;

    private HttpRequest() {

    }

    /**
     * 创建一个网络请求对象，默认为 GET 请求.
     *
     * @return HttpRequest 网络请求对象
     */
    public static <T> HttpRequest<T> create(Class<T> genericType) {
        // Only genericType is set here; url, headers and parameters stay null until their setters
        // are called.
        HttpRequest<T> request = new HttpRequest<T>();
        request.genericType = genericType;
        return request;
    }

    /**
     * 设置请求地址
     *
     * @param url 请求地址
     * @return HttpRequest 对象本身
     */
    public  HttpRequest<T> url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest<T> method(int method) {
        this.method = method;
        return this;
    }


    public  HttpRequest<T> headers(Hashtable<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 设置结构化参数
     */
    public HttpRequest<T> params(List<? extends NameValuePair> pairs) {
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // show up in the request.
        this.nameValuePairs = pairs;
        return this;
    }

    /**
     * 设置 Json 解析器，默认为 JSONObject，一般不需要设置
     * 设置后将影响泛型对象的获取
     */
    public  HttpRequest<T> parser(IParser parser) {
        this.parser = parser;
        return this;
    }

    public  HttpRequest<T> maxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }


    /**
     * 当前请求的超时时间毫秒
     */
    public  HttpRequest<T> timeout(int ms) {
        this.timeout = ms;
        return this;
    }

    /**
     * 标记不再自动添加其它公共参数
     */
    public  HttpRequest<T> disableAddOtherParams() {
        this.disableAddOtherParams = true;
        return this;
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    public IParser getParser() {
        // The default parser is created on the first call and cached in the field, so later calls
        // return the same instance; it passes the JSONObject through unchanged.
        if (parser == null) {
            parser = new IParser<JSONObject>() {
                @Override
                public JSONObject parse(JSONObject json) {
                    return json;
                }
            };
        }
        return parser;
    }

    /**
     * 请求数据
     *
     * @param callback 请求结果回调
     */
    public void request(ICallback<T> callback) {
        // The callback must be stored before the proxy is called, because the proxy receives only
        // this object and getCallback is how the callback is reached from it.
        this.callback = callback;
        Passport.getHttpProxy().request(this);
    }

    /**
     * 获取请求 Url
     *
     * @return 网络请求地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取访问方式
     *
     * @return GET or POST
     */
    public int getMethod() {
        return method;
    }



    /**
     * 获取结构化参数集合
     */
    public List<? extends NameValuePair> getNameValuePairs() {
        return nameValuePairs;
    }



    /**
     * 获取 请求头
     */
    public Hashtable<String, String> getHeaders() {
        return headers;
    }

    public static class Method {
        public static final int GET = 0;
        public static final int POST = 1;
    }


    public static class BaseParam {

        /**
         * Read by ApiProxyFactory to decide whether the network security parameters are merged
         * into a POST.
         */
        public static final int PASSPORT = 0;//普通post
        public static final int NETSECURITY = 1;//网络安全的post
    }

    @Override
    public String toString() {
        // Includes only the URL, headers and parameters, leaving out method, parser, retry and
        // timeout.
        return "HttpRequest{" +
                "u='" + url + '\'' +
                ", h=" + headers +
                ", p=" + nameValuePairs +
                '}';
    }

    public Class<T> getGenericType() {
        return genericType;
    }

    public ICallback getCallback() {
        return callback;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isDisableAddOtherParams() {
        return disableAddOtherParams;
    }

}
