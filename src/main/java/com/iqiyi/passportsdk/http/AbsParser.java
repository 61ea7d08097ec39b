/*
 * Base class for JSON parsers, offering readers that tolerate null and missing data. Each helper
 * returns a default (0, 0L, empty string, false or null) when the object, key or value is missing
 * or unusable, and it catches and prints any exception instead of throwing. Subclasses implement
 * IParser.parse and call these helpers to pull fields out of a response.
 */
package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可以继承此类简化 JsonParser 开发
 */
public abstract class AbsParser<T> implements IParser<T> {

    protected long readLong(JSONObject jsonObject, String key) {
        return readLong(jsonObject, key, 0L);
    }

    /**
     * Returns default_value when jsonObject is null, key is empty, key is absent, or the value
     * cannot be read as a number. Otherwise optLong converts it: {"t":"42"} gives 42 and {"t":"x"}
     * gives default_value.
     */
    protected long readLong(JSONObject jsonObject, String key, long default_value) {
        long result = default_value;
        if (jsonObject != null && !PsdkUtils.isEmpty(key)) {
            try {
                if (jsonObject.has(key)) {
                    result = jsonObject.optLong(key, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected int readInt(JSONObject jsonObject, String key) {
        return readInt(jsonObject, key, 0);
    }

    /**
     * Delegates to readIntAdjust, which converts the same way readLong does; optInt truncates
     * fractional numbers, so a value of 3.9 yields 3.
     */
    protected int readInt(JSONObject jsonObject, String key, int default_value) {
        return readIntAdjust(jsonObject, key, default_value);
    }

    protected int readIntAdjust(JSONObject jsonObject, String key, int default_value) {
        int result = default_value;
        if (jsonObject != null && !PsdkUtils.isEmpty(key)) {
            try {
                if (jsonObject.has(key)) {
                    result = jsonObject.optInt(key, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the same checks and conversion as readIntAdjust.
     */
    protected int readIntForceDefaultValue(JSONObject jsonObject, String key, int default_value) {
        int result = default_value;
        if (jsonObject != null && !PsdkUtils.isEmpty(key)) {
            try {
                if (jsonObject.has(key)) {
                    result = jsonObject.optInt(key, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected String readString(JSONObject jsonObject, String key) {
        return readString(jsonObject, key, "");
    }

    /**
     * PsdkUtils.maskNull is applied to the value after optString reads it. A missing key or null
     * object still yields default_value, which is the empty string for the two-argument form.
     */
    protected String readString(JSONObject jsonObject, String key, String default_value) {
        String result = default_value;
        if (jsonObject != null && !PsdkUtils.isEmpty(key)) {
            try {
                if (jsonObject.has(key)) {
                    result = jsonObject.optString(key, result);
                    result = PsdkUtils.maskNull(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * There is no null check: a null jsonObject throws NullPointerException inside the try, which
     * is caught and logged, so the result is null. A missing value or one that is not an object
     * also gives null.
     */
    protected JSONObject readObj(JSONObject jsonObject, String key) {
        JSONObject result = null;
        try {
            result = jsonObject.optJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected JSONObject readObj(JSONArray jsonArray, int index) {
        JSONObject result = null;
        try {
            result = jsonArray.optJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected JSONArray readArr(JSONObject jsonObject, String key) {
        JSONArray result = null;
        try {
            result = jsonObject.optJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected boolean readBoolean(JSONObject jsonObject, String key, boolean default_value) {
        boolean result = default_value;
        if (jsonObject != null && !PsdkUtils.isEmpty(key)) {
            try {
                if (jsonObject.has(key)) {
                    result = jsonObject.optBoolean(key, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
