package com.iqiyi.gamesdk.net;

import a0g5s8AUx.b;
import a0g5s8AUx.h;
import a0g5s8AUx.a0g5s8AUx.d;

import a0g5s8aUx.l;

import a0g5s8aux.i;
import a0g5s8aux.n;
import a0g5s8aux.q;
import a0g5s8aux.v;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.iqiyi.gamesdk.net.converter.JsonConverterFactory;
import com.iqiyi.gamesdk.net.factory.CustomConverterFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiClient {
    /**
     * These static builders are never used by the constructors, which build their own client and
     * Retrofit instance.
     */
    private static v.a okHttpBuilder = new v.a().gag(10, TimeUnit.SECONDS);
    /**
     * The client and Retrofit fields are static, so creating a new ApiClient replaces them for
     * every existing instance; createService on an older instance then uses the newest base URL
     * and settings.
     */
    private static v okHttpClient;

    private static l.a retrofitBuilder = new l.a()
            .a(JsonConverterFactory.create())
            .a(a0g5s8aUx.a0g5s8Aux.a0g5s8Aux.e.a());
    private static l retrofit;

    private ApiService apiService;

    private HeaderInterceptor headerInterceptor;

    private ApiClient() {
    }

    private ApiClient(String baseUrl) {
        this(baseUrl, (Map<String, String>) null);
    }

    private ApiClient(String baseUrl, int overtime) {
        this(baseUrl, null, overtime);
    }

    public static ApiClient create(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient create(String baseUrl, int overtimeSecond) {
        return new ApiClient(baseUrl, overtimeSecond);
    }

    /**
     * A null resolver falls back to the plain client without an override.
     */
    public static ApiClient create(String baseUrl, n dns) {
        if (dns == null) {
            return new ApiClient(baseUrl);
        }
        return new ApiClient(baseUrl, null, dns);
    }

    /**
     * The caller's builder is changed in place: the header interceptor, the 10 second timeouts and
     * the pool are added to it.
     */
    public static ApiClient create(String baseUrl, v.a okHttpClientBuilder) {
        return new ApiClient(baseUrl, null, CustomConverterFactory.create(), okHttpClientBuilder);
    }

    private ApiClient(String baseUrl, Map<String, String> headers) {
        // Each constructor rejects a null or empty base URL before building anything.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        okHttpClient = new v.a()
                .b(new StethoInterceptor())
                .a(headerInterceptor)
                .gag(10, TimeUnit.SECONDS)
                .gbg(10, TimeUnit.SECONDS)
                .gcg(10, TimeUnit.SECONDS)
                .a(new i(8, 15, TimeUnit.SECONDS))
                .a();
        retrofit = new l.a()
                .a(okHttpClient)
                .a(JsonConverterFactory.create())
                .a(a0g5s8aUx.a0g5s8Aux.a0g5s8Aux.e.a())
                .a(baseUrl)
                .a();
    }

    private ApiClient(String baseUrl, Map<String, String> headers, n dns) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        okHttpClient = new v.a()
                .a(dns)
                .b(new StethoInterceptor())
                .a(headerInterceptor)
                .gag(10, TimeUnit.SECONDS)
                .gbg(10, TimeUnit.SECONDS)
                .gcg(10, TimeUnit.SECONDS)
                .a(new i(8, 15, TimeUnit.SECONDS))
                .a();
        retrofit = new l.a()
                .a(okHttpClient)
                .a(JsonConverterFactory.create())
                .a(a0g5s8aUx.a0g5s8Aux.a0g5s8Aux.e.a())
                .a(baseUrl)
                .a();
    }

    private ApiClient(String baseUrl, Map<String, String> headers, int overtimeSecond) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        // This variant leaves out the Stetho interceptor and applies overtimeSecond to all three
        // timeouts.
        okHttpClient = new v.a()
                .a(headerInterceptor)
                .gag(overtimeSecond, TimeUnit.SECONDS)
                .gbg(overtimeSecond, TimeUnit.SECONDS)
                .gcg(overtimeSecond, TimeUnit.SECONDS)
                .a(new i(8, 15, TimeUnit.SECONDS))
                .a();
        retrofit = new l.a()
                .a(okHttpClient)
                .a(JsonConverterFactory.create())
                .a(a0g5s8aUx.a0g5s8Aux.a0g5s8Aux.e.a())
                .a(baseUrl)
                .a();
    }

    private ApiClient(String baseUrl, Map<String, String> headers, a0g5s8aUx.d.a converterFactory, v.a okHttpClientBuilder) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        okHttpClient = okHttpClientBuilder.a(headerInterceptor)
                .gag(10, TimeUnit.SECONDS)
                .gbg(10, TimeUnit.SECONDS)
                .gcg(10, TimeUnit.SECONDS)
                .a(new i(8, 15, TimeUnit.SECONDS))
                .a();
        retrofit = new l.a()
                .a(okHttpClient)
                .a(converterFactory)
                .a(a0g5s8aUx.a0g5s8Aux.a0g5s8Aux.e.a())
                .a(baseUrl)
                .a();
    }

    /**
     * The body of the most recent response on any request made through this client's interceptor.
     */
    public q getBody() {
        return headerInterceptor.getBody();
    }

    /**
     * Must be called before get, getString or post; otherwise apiService is null and those calls
     * throw NullPointerException.
     */
    public ApiClient withService() {
        apiService = createService(ApiService.class);
        return this;
    }

    public <T> T createService(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }

        return retrofit.a(service);
    }

    public a0g5s8AUx.i get(String url, h<JSONObject> observer) {
        return apiService.get(url)
                .a(ioScheduler())
                .a(this.<JSONObject>jsonMapper())
                .b(observer);
    }

    public a0g5s8AUx.i get(String url, Map params, h<JSONObject> observer) {
        return apiService.get(url, params)
                .a(ioScheduler())
                .a(this.<JSONObject>jsonMapper())
                .b(observer);
    }

    public a0g5s8AUx.i getString(String url, Map params, h<String> observer) {
        return apiService.getString(url, params)
                .a(ioScheduler())
                .a(this.<String>stringMapper())
                .b(observer);
    }

    /**
     * Unlike get, the subscription is not returned, so it cannot be cancelled by the caller.
     */
    public void post(String url, Map<String, String> params, h<JSONObject> observer) {
        apiService.post(url, params)
                .a(ioScheduler())
                .a(this.<JSONObject>jsonMapper())
                .b(observer);

    }

    /**
     * Runs subscription and unsubscription on the io scheduler and delivers results on the
     * scheduler given by a().
     */
    b.c ioScheduler() {
        return new b.c() {
            @Override
            public Object a(Object observable) {
                return ((b) observable).b(a0g5s8AUx.a0g5s8AUX.a.b())
                        .c(a0g5s8AUx.a0g5s8AUX.a.b())
                        .a(a0g5s8AUx.a0g5s8Aux.a0g5s8aUx.a.a());
            }
        };
    }

    /**
     * Passes results through unchanged and turns any error into a stream that fails with
     * ApiException, so observers receive only ApiException.
     */
    public <T> b.c<JSONObject, T> jsonMapper() {
        return new b.c() {
            @Override
            public Object a(Object observable) {
                return ((b) observable).a(new JsonMapper())
                        .b(new ErrorMapper());
            }
        };
    }

    public <T> b.c<String, T> stringMapper() {
        return new b.c() {
            @Override
            public Object a(Object observable) {
                return ((b) observable).a(new StringMapper())
                        .b(new ErrorMapper());
            }
        };
    }


    /**
     * Adds URL-encoded pairs to url, joined with '&'. Entries whose value is null are skipped. For
     * example, "a?x=1" with {y: "2"} gives "a?x=1&y=2", and "a" gives "a?y=2".
     */
    public static String appendQuery(String url, Map<String, String> queries, String encoding) {
        StringBuilder queryStringBuilder = new StringBuilder();
        if (queries != null && queries.size() > 0) {
            try {
                for (Map.Entry<String, String> requestParamsEntry : queries.entrySet()) {
                    if (requestParamsEntry.getValue() != null) {
                        queryStringBuilder.append(URLEncoder.encode(requestParamsEntry.getKey(), encoding));
                        queryStringBuilder.append('=');
                        queryStringBuilder.append(URLEncoder.encode(requestParamsEntry.getValue(), encoding));
                        queryStringBuilder.append('&');
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: " + encoding, e);
            }

            // If no entry produced a pair, url is returned as it came in. The substring drops the
            // trailing '&'.
            if (queryStringBuilder.length() > 0) {
                if (url.indexOf("?") == -1) {
                    url += "?" + (queryStringBuilder.substring(0, queryStringBuilder.length() - 1));
                } else {
                    url += "&" + (queryStringBuilder.substring(0, queryStringBuilder.length() - 1));
                }
            }
        }
        return url;
    }

    private class JsonMapper<T> implements d<JSONObject, T> {
        @Override
        public T a(JSONObject responseBody) {
            // An unchecked cast; callers must ask for the same type the service returns.
            return (T) responseBody;
        }
    }

    private class StringMapper<T> implements d<String, T> {
        @Override
        public T a(String responseBody) {
            return (T) responseBody;
        }
    }

    private static class ErrorMapper<T> implements d<Throwable, b<T>> {
        @Override
        public b<T> a(Throwable throwable) {
            return b.b(ApiExceptions.wrap(throwable));
        }
    }
}
