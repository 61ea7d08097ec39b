/*
 * Stores slider-bar settings in a private SharedPreferences file whose name ends with the
 * signed-in user's id, so each user keeps separate values; making one needs a current session from
 * AccountManager. Writes use commit, which saves synchronously, and the getters use the first
 * extra argument as the default, otherwise "" or 0.
 */
package com.mimelin.sdk.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.gamesdk.account.AccountManager;

public class SliderBarPrefs {

	private Context context;
	private SharedPreferences preferences;

	public SliderBarPrefs(Context ctx) {
		context = ctx;
		preferences = context.getSharedPreferences("SliderBarPref"
				+ AccountManager.getInstance().getUserSession().getUserId(), Context.MODE_PRIVATE);
	}

	public void remove(String key) {
		if (preferences != null) {
			preferences.edit().remove(key).commit();
		}
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public String getString(String key, String... defaultValue) {
		return defaultValue.length > 0 ? preferences.getString(key,
				defaultValue[0]) : preferences.getString(key, "");
	}
	
	public int getInt(String key, int... defaultValue) {
		return defaultValue.length > 0 ? preferences.getInt(key,
				defaultValue[0]) : preferences.getInt(key, 0);
	}

}
