/*
 * Wraps SharedPreferences for general settings plus records kept per user and per activity. The
 * instance get and put methods work on the file chosen when the instance was built, and
 * getInstance keeps the first instance, so a later FILENAME is ignored. The day, show-count,
 * password and activity methods instead open a separate preferences file named by the uid or
 * activity id passed in. Every write uses a fresh editor and a synchronous commit.
 */
package com.iqiyi.gamesdk.utils.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.secure.AES;

public class SharedPreferencesHelper {
	public static final String PREFERENCE_NAME = "SETTING";
	public static final String OPEN_UDID = "OPEN_UDID";
	public static final String UUID = "UUID";
	public static final String RANDOM = "RANDOM";
	public static final String IDVERIFY = "IDVERIFY";
	public static final String SIGN = "SIGN";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private static SharedPreferencesHelper instance;

	public static SharedPreferencesHelper getInstance(Context context,
			String FILENAME) {
		// Not synchronized, and the FILENAME of later calls is ignored once an instance exists.
		if (instance == null) {
			instance = new SharedPreferencesHelper(context, FILENAME);
		} 
		return instance;
	}
	
	/**
	 * Public, so callers can also build a helper for another file without touching the cached
	 * instance.
	 */
	public SharedPreferencesHelper(Context context, String FILENAME) {
		sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getStringValue(String KEY) {
		// A null or empty key returns null, the same value as a missing entry.
		if (KEY == null || KEY.equals("")) {
			return null;
		}
		return sp.getString(KEY, null);
	}
	public void putStringValue(String KEY, String VALUE){
		if (KEY == null || KEY.equals("")) {
			return;
		}
		// A fresh editor per write, so each commit carries only this one change.
		editor = sp.edit();
		editor.putString(KEY, VALUE);
		editor.commit();
	}

	/**
	 * Returns 0 both for an empty key and for a key never stored.
	 */
	public int getIntValue(String KEY) {
		if (KEY == null || KEY.equals("")) {
			return 0;
		}
		return sp.getInt(KEY, 0);
	}

	public long getLongValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return 0;
		}
		return sp.getLong(key, 0);
	}

	public void putLongValue(String key, long value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putBooleanValue(String key, boolean bool) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		editor = sp.edit();
		editor.putBoolean(key, bool);
		editor.commit();
	}

	public boolean getBooleanValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		return sp.getBoolean(key, false);
	}

	public boolean isAnotherDay(Context mContext, String uid) {

		// Reads the date that saveTimeAndUID stored in the file named by uid and compares it with
		// today.
		Time time = new Time();
		time.setToNow();
		int year = time.year;
		// Time.month counts from 0, so adding 1 gives 1 to 12, the same form saveTimeAndUID
		// stores.
		int month = time.month + 1;
		int date = time.monthDay;

		SharedPreferences mContextSharedPreferences = mContext.getSharedPreferences(uid, Context.MODE_PRIVATE);

		int oldYear = mContextSharedPreferences.getInt("year", 0);
		int oldMonth = mContextSharedPreferences.getInt("month", 0);
		int oldDate = mContextSharedPreferences.getInt("date", 0);

		// Any field still 0 means nothing was saved for this uid, which counts as a new day.
		if (0 == oldYear || 0 == oldMonth || 0 == oldDate) {
			return true;
		}

		// Each field is compared on its own; stored day 5 against a current day of 6 gives true.
		if (oldYear < year || oldMonth < month || oldDate < date) {
			return true;
		}
		return false;
	}

	public void saveTimeAndUID(Context mContext, String uid) {
		// Writes the same three keys that isAnotherDay reads, in the file named by uid.
		Time time = new Time();
		time.setToNow();
		int year = time.year;
		int month = time.month + 1;
		int date = time.monthDay;

		SharedPreferences mContextSharedPreferences = mContext.getSharedPreferences(uid, Context.MODE_PRIVATE);

		SharedPreferences.Editor mEditor = mContextSharedPreferences.edit();
		mEditor.putInt("year", year);
		mEditor.putInt("month", month);
		mEditor.putInt("date", date);
		mEditor.commit();
	}
	public void saveShowTimes(Context mContext, String uid, int ActiveTimes){
		
		// The count goes in the uid's file under "ActiveTimes"; getShowTimes returns 0 when
		// nothing was saved.
		SharedPreferences mContextSharedPreferences = mContext.getSharedPreferences(uid, Context.MODE_PRIVATE);	
		SharedPreferences.Editor mEditor = mContextSharedPreferences.edit();
		mEditor.putInt("ActiveTimes",ActiveTimes);
		mEditor.commit();
	}
	public int getShowTimes(Context mContext, String uid){
		int ActiveTimes = 0;
		SharedPreferences mContextSharedPreferences = mContext.getSharedPreferences(uid, Context.MODE_PRIVATE);
		ActiveTimes = mContextSharedPreferences.getInt("ActiveTimes",0);
		return ActiveTimes;
	}
	public void saveGuestPassword(Context mContext,String uid, String password) {
		// An empty password or uid writes nothing.
		if(StringUtils2.isEmpty(password)||StringUtils2.isEmpty(uid))
			return;
		
		SharedPreferences mContextSharedPreferences = mContext.getSharedPreferences(uid, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mContextSharedPreferences.edit();
		
		try {
			// If encryption throws, the editor holds no change, so the commit below leaves any
			// stored password as it was.
			mEditor.putString(uid,AES.encrypt("AES_KEY_PLACEHOLDER",password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEditor.commit();
	}

	public String getGuestPassword(Context mCtx, String uid) {
		// Returns an empty string for an empty uid, a missing password, or a decryption failure.
		if(StringUtils2.isEmpty(uid)){
			return "";
		}
		String passwd="";
		SharedPreferences mContextSharedPreferences = mCtx.getSharedPreferences(uid, Context.MODE_PRIVATE);
		try {
			passwd = mContextSharedPreferences.getString(uid, "");
			
			if(StringUtils2.isEmpty(passwd)){
				return "";
			}
			// Uses the same key string as saveGuestPassword, so only values written there decode.
			passwd =AES.decrypt("AES_KEY_PLACEHOLDER", passwd);
			} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return passwd;
	}
	/**
	 * 保存活动 活动运行情况
	 * @param context
	 * @param activity_id 活动编号
	 */
	public	static void	saveActivityShowRecord(Context context,String activity_id){
		// The activity id names both the preferences file and the key inside it.
		if(context == null || TextUtils.isEmpty(activity_id)){
			return;
		}
		
		SharedPreferences mContextSharedPreferences = context.getSharedPreferences(activity_id, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mContextSharedPreferences.edit();
		mEditor.putBoolean(activity_id, true);
		mEditor.commit();		
	}
	
	/**
	 * 判断活动是否已经弹出过
	 * @param context
	 * @param activity_id	活动编号
	 * @return
	 */
	public	static boolean	getActivityShowRecord(Context context,String activity_id){
		// Stays false for a null context, an empty id, an activity never recorded, or a read that
		// throws.
		boolean result = false;
		if(context == null || TextUtils.isEmpty(activity_id)){
			return result;
		}		
		
		SharedPreferences mContextSharedPreferences = context.getSharedPreferences(activity_id, Context.MODE_PRIVATE);
		try {
			result = mContextSharedPreferences.getBoolean(activity_id,false);
		} catch (Exception e) {
		}
		return result;
	}
}
