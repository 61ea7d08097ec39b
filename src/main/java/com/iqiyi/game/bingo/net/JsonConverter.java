/*
 * Retrofit converter that reads a ResponseBody's whole text and returns it parsed as a JSONObject,
 * typed as T.
 */
package com.iqiyi.game.bingo.net;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonConverter<T> implements Converter {
    JsonConverter() {
    }

    @Override
    public Object convert(Object value) throws IOException{
        return parse((ResponseBody) value);
    }

    public T parse(ResponseBody body) throws IOException {
        try {
            // Text that is not a JSON object yields null instead of an error, while an IOException
            // from reading the body still propagates.
            return (T) new JSONObject(body.string());
        } catch (JSONException ignore) {
        }
        return null;
    }
}
