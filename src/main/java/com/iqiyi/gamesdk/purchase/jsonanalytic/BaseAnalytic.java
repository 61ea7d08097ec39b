/*
 * Provides null-tolerant readers that subclasses use to pull typed fields out of org.json objects.
 * Each scalar reader returns the caller's default in four cases: the object is null, the name is
 * empty, the key is absent, or the value cannot be coerced. Otherwise it delegates to the matching
 * opt method. Exceptions are printed rather than thrown, so parsers built on these readers keep
 * going past bad fields.
 */
package com.iqiyi.gamesdk.purchase.jsonanalytic;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseAnalytic {

	protected double readDouble(JSONObject jObj, String name) {
		// Falls back to 0 when the field cannot be read.
		return readDouble(jObj, name, 0d);
	}

	protected double readDouble(JSONObject jObj, String name,
			double _defaultValue) {

		double rltValue = _defaultValue;
		if (jObj == null || TextUtils.isEmpty(name)) {
			return rltValue;
		}
		try {
			// has is checked first so that an absent key keeps the default. optDouble also returns
			// the default for a non-numeric value such as "abc".
			if (jObj.has(name)) {
				rltValue = jObj.optDouble(name, rltValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return rltValue;
	}

	protected long readLong(JSONObject jObj, String name) {
		return readLong(jObj, name, 0L);
	}

	protected long readLong(JSONObject jObj, String name, long _defaultValue) {

		long rltValue = _defaultValue;
		if (jObj == null || TextUtils.isEmpty(name)) {
			return rltValue;
		}
		try {
			if (jObj.has(name)) {
				// optLong coerces numeric strings, so "12" reads as 12.
				rltValue = jObj.optLong(name, rltValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return rltValue;
	}

	protected int readInt(JSONObject jObj, String name) {
		return readInt(jObj, name, 0);
	}

	protected int readInt(JSONObject jObj, String name, int _defaultValue) {

		int rltValue = _defaultValue;
		if (jObj == null || TextUtils.isEmpty(name)) {
			return rltValue;
		}
		try {
			if (jObj.has(name)) {
				rltValue = jObj.optInt(name, rltValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return rltValue;
	}

	/**
	 * Behaves exactly like readInt(jObj, name, _defaultValue).
	 */
	protected int readIntAdjust(JSONObject jObj, String name, int _defaultValue) {
		int rltValue = _defaultValue;
		if (jObj == null || TextUtils.isEmpty(name)) {
			return rltValue;
		}
		try {
			if (jObj.has(name)) {
				rltValue = jObj.optInt(name, rltValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}

		return rltValue;
	}

	/**
	 * Behaves exactly like readInt(jObj, name, _defaultValue).
	 */
	protected int readIntForceDefaultValue(JSONObject jObj, String name,
			int _defaultValue) {
		int rltValue = _defaultValue;
		if (jObj == null || TextUtils.isEmpty(name)) {
			return rltValue;
		}
		try {
			if (jObj.has(name)) {
				rltValue = jObj.optInt(name, rltValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return rltValue;
	}

	protected String readString(JSONObject jObj, String name) {
		return readString(jObj, name, "");
	}

	protected String readString(JSONObject jObj, String name,
			String _defaultValue) {
		String rltValue = _defaultValue;
		if (jObj == null || TextUtils.isEmpty(name)) {
			return rltValue;
		}
		try {
			if (jObj.has(name)) {
				// optString turns non-string values into text, so 5 becomes "5". A key present
				// with an empty value yields "" even when the caller passed a different default.
				rltValue = jObj.optString(name, _defaultValue);
				if (TextUtils.isEmpty(rltValue)) {
					rltValue = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return rltValue;
	}

	protected JSONObject readObj(JSONObject jObj, String name) {
		// Unlike the scalar readers, there is no null check here. A null jObj throws
		// NullPointerException, which the empty catch turns into a null return. A missing key or a
		// non-object value also yields null.
		JSONObject rltValue = null;
		try {
			rltValue = jObj.optJSONObject(name);
		} catch (Exception e) {
		} finally {
		}
		return rltValue;
	}

	protected JSONObject readObj(JSONArray jArr, int position) {
		// Returns null for an out-of-range index, a non-object element or a null array.
		JSONObject rltValue = null;
		try {
			rltValue = jArr.optJSONObject(position);
		} catch (Exception e) {
		} finally {
		}
		return rltValue;
	}

	protected JSONArray readArr(JSONObject jObj, String name) {
		// Returns null when the key is missing, the value is not an array, or jObj is null.
		JSONArray rltValue = null;
		try {
			rltValue = jObj.optJSONArray(name);
		} catch (Exception e) {
		} finally {
		}
		return rltValue;
	}

	/**
	 * Static, unlike the other readers, so it can be called without an instance.
	 */
	protected static boolean readBoolean(JSONObject jObj, String name,
			boolean _defaultValue) {
		boolean rltValue = _defaultValue;
		if (jObj == null || TextUtils.isEmpty(name)) {
			return rltValue;
		}
		try {
			if (jObj.has(name)) {
				rltValue = jObj.optBoolean(name, _defaultValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return rltValue;
	}

}
