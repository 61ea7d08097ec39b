/*
 * Converts between a flat string-to-string map and its JSON object text, using org.json in both
 * directions.
 */
package com.iqiyi.game.bingo.net;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pingback parameter map as a JSON object and back.
 */
public class JsonUtils {

    public static String toJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Text that is not a JSON object gives an empty map.
     */
    public static HashMap<String, String> toMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values such as numbers or nested objects into their
                // text form, so every value in the returned map is a String.
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
