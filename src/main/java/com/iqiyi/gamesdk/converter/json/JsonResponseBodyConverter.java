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
        }
        return (T) jsonObject;
    }
}
