/*
 * Builds one OkHttp client and one Retrofit instance per ApiClient, bound to the base URL given to
 * a create factory; the factory overload picks which private constructor sets timeouts, DNS,
 * converter and the Stetho interceptor. Every constructor path passes null headers, so the
 * HeaderInterceptor adds nothing and only records response headers. withService must run before
 * get, getString or post, because those use apiService, which is otherwise null. Each request is
 * subscribed on the IO scheduler and delivered on the Android main thread, and any error becomes
 * an ApiException before reaching the subscriber.
 */
package com.iqiyi.gamesdk.net;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.iqiyi.gamesdk.converter.builtin.BuiltInConverterFactory;
import com.iqiyi.gamesdk.converter.json.JsonConverterFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiClient {
    private static OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS);
    /**
     * The client and Retrofit fields belong to each instance, so createService on an instance
     * uses the base URL and settings it was created with.
     */
    private OkHttpClient okHttpClient;

    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .addConverterFactory(JsonConverterFactory.getInstance())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    private Retrofit retrofit;

    private ApiService apiService;

    private HeaderInterceptor headerInterceptor;

    private ApiClient() {
    }

    private ApiClient(String baseUrl) {
        this(baseUrl, null);
    }

    /**
     * With null as the second argument and an int as the third, Java resolves this to the (String,
     * Map, int) constructor, not the Dns one.
     */
    private ApiClient(String baseUrl, int overtime) {
        this(baseUrl, null, overtime);
    }

    public static ApiClient create(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    /**
     * Uses overtimeSecond for the connect, read and write timeouts and adds no Stetho interceptor;
     * OkHttp treats 0 as no timeout and rejects negative values.
     */
    public static ApiClient create(String baseUrl, int overtimeSecond) {
        return new ApiClient(baseUrl, overtimeSecond);
    }

    /**
     * A null dns falls back to the plain constructor, since OkHttp's builder throws on a null Dns.
     */
    public static ApiClient create(String baseUrl, Dns dns) {
        if (dns == null) {
            return new ApiClient(baseUrl);
        }
        return new ApiClient(baseUrl, null, dns);
    }

    /**
     * The caller's builder is changed in place: the header interceptor, 10-second timeouts and
     * pool are added to it, so a second client built from the same builder carries two header
     * interceptors. Responses go through BuiltInConverterFactory instead of the JSON converter.
     */
    public static ApiClient create(String baseUrl, OkHttpClient.Builder okHttpClientBuilder) {
        return new ApiClient(baseUrl, null, BuiltInConverterFactory.getInstance(), okHttpClientBuilder);
    }

    private ApiClient(String baseUrl, Map<String, String> headers) {
        // TextUtils.isEmpty is true for both null and an empty string, so either one fails here
        // instead of inside Retrofit.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        // Stetho is a network interceptor and sees each network request, while the header
        // interceptor is an application interceptor and runs once per call; the pool keeps up to 8
        // idle connections for 15 seconds.
        okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(headerInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.getInstance())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    private ApiClient(String baseUrl, Map<String, String> headers, Dns dns) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        // Same as the two-argument constructor, except that host names are resolved through the
        // given Dns, such as CustomDns.
        okHttpClient = new OkHttpClient.Builder()
                .dns(dns)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(headerInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.getInstance())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    private ApiClient(String baseUrl, Map<String, String> headers, int overtimeSecond) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        // All three timeouts come from overtimeSecond, so 30 gives a 30-second connect, read and
        // write limit.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .connectTimeout(overtimeSecond, TimeUnit.SECONDS)
                .readTimeout(overtimeSecond, TimeUnit.SECONDS)
                .writeTimeout(overtimeSecond, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.getInstance())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    private ApiClient(String baseUrl, Map<String, String> headers, Converter.Factory converterFactory, OkHttpClient.Builder okHttpClientBuilder) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);
        // These settings are applied after the caller's own, so any timeout or pool already set on
        // okHttpClientBuilder is replaced by 10 seconds and this pool.
        okHttpClient = okHttpClientBuilder.addInterceptor(headerInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * The headers of the most recent response on any request made through this client's
     * interceptor.
     */
    public Headers getResponseHeaders() {
        // Returns null until the first response has passed through the interceptor.
        return headerInterceptor.getResponseHeaders();
    }

    /**
     * Creates the ApiService proxy and returns this so calls chain, e.g.
     * ApiClient.create(url).withService().get(path, callback).
     */
    public ApiClient withService() {
        apiService = createService(ApiService.class);
        return this;
    }

    /**
     * Retrofit checks the interface's annotations and returns a proxy bound to this instance's
     * base URL, client and converter.
     */
    public <T> T createService(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }

        return retrofit.create(service);
    }

    /**
     * A relative url is resolved against the base URL, and an absolute one replaces it.
     * Unsubscribing the returned Subscription cancels the request.
     */
    public Subscription get(String url, Subscriber<JSONObject> observer) {
        return apiService.get(url)
                .compose(ioScheduler())
                .compose(this.<JSONObject>jsonMapper())
                .subscribe(observer);
    }

    /**
     * Retrofit rejects a null map, or a null key or value inside it, when it builds the query
     * string.
     */
    public Subscription get(String url, Map params, Subscriber<JSONObject> observer) {
        return apiService.get(url, params)
                .compose(ioScheduler())
                .compose(this.<JSONObject>jsonMapper())
                .subscribe(observer);
    }

    /**
     * Same pipeline as get, but the body is typed as String and passed through stringMapper.
     */
    public Subscription getString(String url, Map params, Subscriber<String> observer) {
        return apiService.getString(url, params)
                .compose(ioScheduler())
                .compose(this.<String>stringMapper())
                .subscribe(observer);
    }

    /**
     * Sends params as a form-encoded body. Nothing is returned, but the Subscriber is itself a
     * Subscription, so the caller can cancel through observer.unsubscribe().
     */
    public void post(String url, Map<String, String> params, Subscriber<JSONObject> observer) {
        apiService.post(url, params)
                .compose(ioScheduler())
                .compose(this.<JSONObject>jsonMapper())
                .subscribe(observer);

    }

    /**
     * Raw types let one transformer serve any element type. Work starts on the IO pool, and
     * unsubscription, which cancels the OkHttp call, also runs there. Everything after observeOn,
     * including the mappers composed next, runs on the main thread.
     */
    Observable.Transformer ioScheduler() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable) observable).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * The map is a pass-through cast, so callers use T = JSONObject. onErrorResumeNext makes every
     * upstream error reach the subscriber as an ApiException, which ApiCallback then hands
     * straight to onApiError.
     */
    public <T> Observable.Transformer<JSONObject, T> jsonMapper() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable) observable).map(new JsonMapper())
                        .onErrorResumeNext(new ErrorMapper());
            }
        };
    }

    public <T> Observable.Transformer<String, T> stringMapper() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable) observable).map(new StringMapper())
                        .onErrorResumeNext(new ErrorMapper());
            }
        };
    }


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

            // If every value was null, the builder stays empty and url comes back unchanged, with
            // no stray ?.
            if (queryStringBuilder.length() > 0) {
                if (url.indexOf("?") == -1) {
                    // The substring drops the & added after the last pair.
                    url += "?" + (queryStringBuilder.substring(0, queryStringBuilder.length() - 1));
                } else {
                    url += "&" + (queryStringBuilder.substring(0, queryStringBuilder.length() - 1));
                }
            }
        }
        return url;
    }

    private class JsonMapper<T> implements Func1<JSONObject, T> {
        @Override
        public T call(JSONObject responseBody) {
            return (T) responseBody;
        }
    }

    private class StringMapper<T> implements Func1<String, T> {
        @Override
        public T call(String responseBody) {
            return (T) responseBody;
        }
    }

    /**
     * Sends every upstream Throwable through ApiExceptions.wrap, which picks the code and user
     * message.
     */
    private static class ErrorMapper<T> implements Func1<Throwable, Observable<T>> {
        @Override
        public Observable<T> call(Throwable throwable) {
            return Observable.error(ApiExceptions.wrap(throwable));
        }
    }
}
