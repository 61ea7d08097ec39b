/*
 * Reads typed values from a JSONObject for subclasses, returning a default instead of throwing
 * when the object is null, the key is empty or missing, or the value can't be read.
 */
package com.iqiyi.gamesdk.data.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
	protected int getInt(JSONObject object, String key) {
		return getInt(object, key, 0);
	}

	protected int getInt(JSONObject object, String key, int defValue) {
		if (object == null || TextUtils.isEmpty(key)) {
			return defValue;
		}
		int ret = defValue;
		try {
			if (object.has(key)) {
				// optInt also falls back to defValue when the value is not a number: "abc" gives
				// defValue, while "12" gives 12.
				ret = object.optInt(key, defValue);
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return ret;
	}
	
	protected String getString(JSONObject object, String key) {
		return getString(object, key, "");
	}
	
	protected String getString(JSONObject object, String key, String defValue) {
		if (object == null || TextUtils.isEmpty(key)) {
			return defValue;
		}
		String ret = defValue;
		try {
			if (object.has(key)) {
				ret = object.optString(key, defValue);
				// A present key with an empty value yields "" even when defValue is something
				// else.
				if (TextUtils.isEmpty(ret)) {
					ret = "";
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return ret;
	}
	
	protected JSONObject getJsonObject(JSONObject object, String key) {
		JSONObject ret = null;
		try {
			// A null object throws here and the catch returns null, as it does for a value that is
			// not an object.
			ret = object.optJSONObject(key);
		} catch (Exception ignored) {
		}
		return ret;
	}

	protected JSONArray getJsonArray(JSONObject object, String key) {
		JSONArray ret = null;
		try {
			ret = object.optJSONArray(key);
		} catch (Exception ignored) {
		}
		return ret;
	}
}
