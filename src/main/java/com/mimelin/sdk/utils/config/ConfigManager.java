/*
 * Holds process-wide SDK settings in static fields: numeric login-type codes, the callback
 * listener, and a flag choosing the development server. verifyServerIdIsDev reads manifest
 * meta-data only while the flag is true, so it can keep it true or turn it false but never turns
 * it back on.
 */
package com.mimelin.sdk.utils.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ConfigManager {

	public final static int PPSLOGIN = 0;// PPS本身登陆
	public final static int BAIDULOGIN = 1;//百度
	public final static int SINALOGIN = 2;// 新浪微博
	public final static int RENRENLOGIN = 3;// 人人登陆
	public final static int TENGXUNLOGIN = 4;// 腾讯登陆
	public final static int ZHIFUBAOLOGIN = 5;// 支付宝登陆
	public final static int KAIXINLOGIN = 6;// 开心网登陆
	public final static int FACEBOOKLOGIN = 11;// facebook登陆
	public final static int GOOGLELOGIN = 32;
	public final static int YAHOOLOGOIN = 33;
	public final static int BHMTLOGIN = 34;
	public final static int GESTAUTO = 20;  //游客
	public final static int ACCTOUNTAUTO = 21;//账号
	public final static int THIRDAUTO = 22;//第三方联合
	public final static int PHONEAUTO = 23;//手机号
	
	/**
	 * Starts as an empty subclass whose callbacks do nothing, so callers get a non-null listener
	 * unless setListener is given null.
	 */
	private static PPSSDKCallbackListener listener = new PPSSDKCallbackListener() {};
	
	public static PPSSDKCallbackListener getListener() {
		return listener;
	}

	public static void setListener(PPSSDKCallbackListener listener) {
		ConfigManager.listener = listener;
	}

	private static boolean isDev = true;

	public static boolean isDev() {
		return isDev;
	}

	public static void setDev(boolean isDev) {
		ConfigManager.isDev = isDev;
	}

	public static boolean verifyServerIdIsDev(Context context) {

		Log.i("PPSSDKPlatfrom", "verifyServerIdIsDev " + isDev);
		// Once the flag is false, set here or through setDev, later calls return false without
		// reading the manifest.
		if (isDev) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				// Without the isDevServerId key the flag keeps its current true value.
				if (appInfo.metaData != null && appInfo.metaData.containsKey("isDevServerId")) {
					isDev = appInfo.metaData.getBoolean("isDevServerId");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return isDev;
	}
}
