/*
 * Retrofit service with one GET call whose full URL and query map are given per call; it emits the
 * JSON body as an Observable.
 */
package com.iqiyi.game.bingo.net;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface JsonApi {

    @GET
    Observable<JSONObject> fetchJson(@Url String url, @QueryMap Map<String, String> fields);

}
