package com.iqiyi.game.bingo.net;

import a0g5s8aux.ab;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a response body into a JSONObject returned as T; any T other than JSONObject fails only
 * when the caller uses the result.
 */
public class JsonConverter<T> implements a0g5s8aUx.d {
    JsonConverter() {
    }

    @Override
    public Object b(Object value) throws IOException{
        return parse((ab) value);
    }

    public T parse(ab body) throws IOException {
        try {
            // Body text that is not valid JSON yields null rather than an exception.
            return (T) new JSONObject(body.string());
        } catch (JSONException ignore) {
        }
        return null;
    }
}
