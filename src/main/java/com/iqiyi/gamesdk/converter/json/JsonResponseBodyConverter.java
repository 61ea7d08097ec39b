package com.iqiyi.gamesdk.converter.json;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    JsonResponseBodyConverter() {
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(value.string());
        } catch (JSONException e) {
            // A body that is no JSON object reaches the caller's onError, not a null result.
            throw new IOException(e);
        }
        return (T) jsonObject;
    }
}
