/*
 * Wraps one SharedPreferences file per user id, opened at construction, with keys given as string
 * constants and every write committed synchronously. Getters take an optional default as a varargs
 * argument and fall back to a fixed value when none is passed.
 */
package com.mimelin.sdk.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.gamesdk.account.AccountManager;

public class PrefUtil { 
	
	private SharedPreferences mSharedPreferences;
	private Context mContext;
	public static final String SliderBarUrl = "SliderBarUrl";

	public static final String FuncListJson = "FuncListJson";

	public static final String IsSlidebarTitleExistInLocal = "IsSlidebarTitleExistInLocal";

	public static final String NewIconForHasGetBtn = "NewIconForHasGetBtn";
	
	public static final String KeyVoucherResultString = "KeyVoucherResultString";
	public static final String KeyCardResultString = "KeyCardResultString";
	public static final String keyFid = "fid";
	public static final String fidDefault = "";
	
	//偏好文件名前缀，后接用户id
	public static final String SliderBarPref = "SliderBarPref";
    
	public PrefUtil(Context ctx) {
		mContext = ctx;
	    // The file name is the prefix plus the user id, so user 123 gets SliderBarPref123; the id
	    // is read once here, so a later sign-in does not change which file this instance uses, and
	    // mode 0 keeps the file private to the app.
	    mSharedPreferences = mContext.getSharedPreferences(PrefUtil.SliderBarPref + AccountManager.getInstance().getUserSession().getUserId(), 0);
	}
	/**
	 * <p>删除指定的key</p>
	 * @param key
	 */
	public void remove(String key) {
		if (mSharedPreferences!=null) {
			// commit writes to disk before returning; its success flag is ignored.
			mSharedPreferences.edit().remove(key).commit();
		}
	}
	
	public boolean contains(String key) {
		if (mSharedPreferences!=null) {
			return mSharedPreferences.contains(key);
		}
		
		return false;
		
	}
	
	public void saveString(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public void saveBoolean(String key, boolean boo) {
		mSharedPreferences.edit().putBoolean(key, boo).commit();
	}
	
	public void saveInt(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
	}

	public String getString( String key, String... defalt) {
		// Only the first varargs value is used; with none, the default is the empty string.
		if(defalt.length>0){
		return mSharedPreferences.getString(key, defalt[0]);
	}else{
		return mSharedPreferences.getString(key, "");
		}
	}
	
	public boolean getBoolean(String key, Boolean... defalt) {
		if(defalt.length>0){
			return mSharedPreferences.getBoolean(key, defalt[0]);
		}else{
			// With no default given, a missing boolean reads as true, not false.
			return mSharedPreferences.getBoolean(key, true);
		}
	}
	
	public int getInt(String key, int... defalt) {
		if(defalt.length>0){
			return mSharedPreferences.getInt(key, defalt[0]);
		}else{
			return mSharedPreferences.getInt(key, 0);
		}
	}
 
	
}
