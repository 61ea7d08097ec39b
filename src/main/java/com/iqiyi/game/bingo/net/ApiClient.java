package com.iqiyi.game.bingo.net;

import a0g5s8aux.v;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ApiClient {

    /**
     * Api service
     */
    private JsonApi apiService;

    /**
     * Retrofit instance
     */
    private static a0g5s8aUx.l retrofit;

    /**
     * Resolve request headers
     */
    private HeaderInterceptor headerInterceptor;

    /**
     * Default retrofit builder
     */
    private static a0g5s8aUx.l.a defaultBuilder = new a0g5s8aUx.l.a()
            .a(ConverterFactory.create())
            .a(a0g5s8aUx.a0g5s8Aux.a0g5s8Aux.e.a());

    /**
     * okhttp builder
     */
    private static v.a timeoutBuilder = new v.a()
            .gag(10L, TimeUnit.SECONDS);

    /**
     * okhttp
     */
    private static v httpClient;

    public static ApiClient create(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    private ApiClient() {
    }

    private ApiClient(String baseUrl) {
        this(baseUrl, null);
    }

    /**
     * Every instance replaces the static OkHttp client and Retrofit instance, so the most recently
     * created ApiClient decides the base URL for all services created afterwards.
     */
    private ApiClient(String baseUrl, Map<String, String> headers){

        // An empty or null baseUrl is rejected before any static state is touched.
        if(TextUtils.isEmpty(baseUrl)){
            throw new RuntimeException("baseUrl is null");
        }

        headerInterceptor = new HeaderInterceptor(headers);

        //放入OkHttp
        httpClient = new v.a()
                .a(headerInterceptor)
                .gag(10L, TimeUnit.SECONDS)
                .gbg(10L, TimeUnit.SECONDS)
                .gcg(10L, TimeUnit.SECONDS)
                //连接池：最多8个空闲连接，保持15s
                .a(new a0g5s8aux.i(8, 15L, TimeUnit.SECONDS))
                .a();

        //放入创建器
        retrofit = new a0g5s8aUx.l.a()
                .a(httpClient)
                .a(ConverterFactory.create())
                .a(a0g5s8aUx.a0g5s8Aux.a0g5s8Aux.e.a())
                .a(baseUrl)
                .a();
    }

    /**
     * Must be called before request, which otherwise dereferences a null apiService.
     */
    public ApiClient initService() {
        apiService = createService(JsonApi.class);
        return this;
    }

    public <T> T createService(Class<T> serviceClass) {

        if (serviceClass == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.a(serviceClass);
    }


    /**
     * Posts actionId and requestBody through the JSON service; the returned handle is what the
     * caller keeps to cancel the call.
     */
    public a0g5s8AUx.i request(String actionId, Map requestBody, a0g5s8AUx.h<JSONObject> callback) {
        return apiService.fetchJson(actionId, requestBody)
                .a(responseTransformer())
                .a(jsonTransformer())
                .b(callback);
    }


    /**
     * Applies the thread scheduling shared by every request, so request code never picks threads
     * itself.
     */
    a0g5s8AUx.b.c responseTransformer() {
        return new a0g5s8AUx.b.c() {
            @Override
            public Object a(Object observable) {
                return ((a0g5s8AUx.b) observable).b(a0g5s8AUx.a0g5s8AUX.a.b()).c(a0g5s8AUx.a0g5s8AUX.a.b()).a(a0g5s8AUx.a0g5s8Aux.a0g5s8aUx.a.a());
            }
        };
    }

    /**
     * Passes the JSONObject through unchanged and turns any upstream error into the form built by
     * ErrorMapper.toApiException, so the callback sees that form only.
     */
    public <T> a0g5s8AUx.b.c<JSONObject, T> jsonTransformer() {

        return new a0g5s8AUx.b.c() {
            @Override
            public Object a(Object responseObs) {
                return ((a0g5s8AUx.b) responseObs).a(new JsonMapper<T>())
                        .b(new ErrorResumeMapper<T>());
            }
        };
    }

    private class JsonMapper<T> implements a0g5s8AUx.a0g5s8AUx.d<JSONObject, T> {
        @Override
        public T a(JSONObject jsonMap) {
            return (T) jsonMap;
        }
    }

    private static class ErrorResumeMapper<T> implements a0g5s8AUx.a0g5s8AUx.d<Throwable, a0g5s8AUx.b<T>> {
        @Override
        public a0g5s8AUx.b<T> a(Throwable throwable) {
            return a0g5s8AUx.b.b(com.iqiyi.game.bingo.net.ErrorMapper.toApiException(throwable));
        }
    }
}
