package com.iqiyi.gamesdk.converter.json;

import a0g5s8aUx.d;

import a0g5s8aux.ab;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseBodyConverter<T> implements d<ab, T> {
    JsonResponseBodyConverter() {
    }

    @Override
    public T b(ab value) throws IOException {
        return convert(value);
    }

    public T convert(ab value) throws IOException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(value.string());
        } catch (JSONException e) {
        }
        return (T) jsonObject;
    }
}
