/*
 * Wraps Retrofit and OkHttp to send JSON API calls and deliver the parsed JSONObject to an RxJava
 * Subscriber. create builds an instance whose constructor sets up an OkHttp client with a header
 * interceptor and a Retrofit bound to the base URL. initService must then be called to build the
 * JsonApi service that request uses. request sends fetchJson through responseTransformer, which
 * runs the call on the io scheduler and delivers on the Android main thread, and then through
 * jsonTransformer, which casts the body and turns errors into ErrorMapper's exception.
 */
package com.iqiyi.game.bingo.net;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Unchecked warnings are suppressed because the transformers below work on raw Observable types
 * and cast their values.
 */
@SuppressWarnings("unchecked")
public class ApiClient {

    /**
     * Api service
     */
    private JsonApi apiService;

    /**
     * Retrofit instance
     */
    private Retrofit retrofit;

    /**
     * Resolve request headers
     */
    private HeaderInterceptor headerInterceptor;

    /**
     * Default retrofit builder
     */
    private static Retrofit.Builder defaultBuilder = new Retrofit.Builder()
            .addConverterFactory(ConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    /**
     * okhttp builder
     */
    private static OkHttpClient.Builder timeoutBuilder = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS);

    /**
     * okhttp
     */
    private static OkHttpClient httpClient;

    /**
     * The only public way to build an instance; it passes no headers, so the interceptor receives
     * null.
     */
    public static ApiClient create(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    private ApiClient() {
    }

    private ApiClient(String baseUrl) {
        this(baseUrl, null);
    }

    /**
     * Every instance replaces the static OkHttp client but keeps its own Retrofit instance, so
     * services created from an ApiClient use that ApiClient's base URL.
     */
    private ApiClient(String baseUrl, Map<String, String> headers){

        // TextUtils.isEmpty is true for both null and "", so either value fails here before any
        // client is built.
        if(TextUtils.isEmpty(baseUrl)){
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);

        //放入OkHttp
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                //连接池：最多8个空闲连接，保持15s
                .connectionPool(new ConnectionPool(8, 15L, TimeUnit.SECONDS))
                .build();

        //放入创建器
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(ConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public ApiClient initService() {
        apiService = createService(JsonApi.class);
        return this;
    }

    public <T> T createService(Class<T> serviceClass) {

        if (serviceClass == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(serviceClass);
    }


    /**
     * Calling this before initService leaves apiService null and throws NullPointerException. The
     * returned Subscription lets the caller unsubscribe, and unsubscribeOn(io) runs that teardown
     * on an io thread.
     */
    public Subscription request(String actionId, Map requestBody, Subscriber<JSONObject> callback) {
        return apiService.fetchJson(actionId, requestBody)
                .compose(responseTransformer())
                .compose(jsonTransformer())
                .subscribe(callback);
    }


    Observable.Transformer responseTransformer() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable) observable).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public <T> Observable.Transformer<JSONObject, T> jsonTransformer() {

        return new Observable.Transformer() {
            @Override
            public Object call(Object responseObs) {
                return ((Observable) responseObs).map(new JsonMapper<T>())
                        .onErrorResumeNext(new ErrorResumeMapper<T>());
            }
        };
    }

    private class JsonMapper<T> implements Func1<JSONObject, T> {
        @Override
        public T call(JSONObject jsonMap) {
            // This is only an unchecked cast: because of erasure, a wrong T is not caught here but
            // where the subscriber uses the value.
            return (T) jsonMap;
        }
    }

    private static class ErrorResumeMapper<T> implements Func1<Throwable, Observable<T>> {
        @Override
        public Observable<T> call(Throwable throwable) {
            // Every upstream error, from the network or from parsing, reaches onError as whatever
            // ErrorMapper.toApiException returns.
            return Observable.error(com.iqiyi.game.bingo.net.ErrorMapper.toApiException(throwable));
        }
    }
}
