/*
 * Declares the Retrofit calls that ApiClient makes. Every method takes its address through @Url,
 * so a call can target any path or host; the GET methods send a query map and post sends a
 * form-encoded body.
 */
package com.iqiyi.gamesdk.net;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import java.util.Map;

import org.json.JSONObject;

public interface ApiService {
    @GET
    Observable<JSONObject> get(@Url String url);

    @GET
    Observable<JSONObject> get(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<String> getString(@Url String url, @QueryMap Map<String, String> params);

    @POST
    @FormUrlEncoded
    Observable<JSONObject> post(@Url String url, @FieldMap Map<String, String> params);
}
