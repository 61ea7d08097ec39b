/*
 * Stores one value of several types in the single preferences file "QIYI_GAME_SHATED_NAME",
 * choosing the editor call from the value's runtime type. getInstance keeps the first instance and
 * the Context it was given.
 */
package com.iqiyi.gamesdk.utils.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class SharedpreferencesHelp {
	private String QIYI_GAME_SHATED_NAME = "QIYI_GAME_SHATED_NAME";
	public SharedPreferences share;
	private Context context;

	static SharedpreferencesHelp mQiyiGameSharepreference;

	public SharedpreferencesHelp(Context context) {
		this.context = context;
		share = context.getSharedPreferences(QIYI_GAME_SHATED_NAME,
				Context.MODE_PRIVATE);

	}

	/*======================这个方法用来获取单例===============================*/
	public static SharedpreferencesHelp getInstance(Context context) {
		if (mQiyiGameSharepreference == null) {
			mQiyiGameSharepreference = new SharedpreferencesHelp(context);
		}
		return mQiyiGameSharepreference;
	}

	@SuppressLint("NewApi")
	public void putValue(String key, Object value) {
		// An empty key or null value writes nothing; a type not tested below, such as Double,
		// falls through every check and is also dropped.
		if(TextUtils.isEmpty(key)||value==null){
			return;
		}
		if (value instanceof String) {
			String stringValue = (String) value;
			share.edit().putString(key, stringValue).commit();
		}
		if (value instanceof Integer) {

			int index = (Integer) value;
			share.edit().putInt(key, index).commit();
		}
		if (value instanceof Float) {

			float index = (Float) value;
			share.edit().putFloat(key, index).commit();
		}
		if (value instanceof Long) {
			long longValue = (Long) value;
			share.edit().putLong(key, longValue).commit();

		}
		if (value instanceof Boolean) {
			boolean count = (Boolean) value;
			share.edit().putBoolean(key, count).commit();

		}
		// The cast is unchecked, so every element must be a String; putStringSet needs API 11,
		// which the NewApi suppression covers.
		if (value instanceof Set) {
			Set<String> thisSet = (Set<String>) value;
			share.edit().putStringSet(key, thisSet).commit();

		}
	}
}
