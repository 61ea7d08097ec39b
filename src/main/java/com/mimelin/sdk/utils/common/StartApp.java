/*
 * Detects which of two video client packages is installed at a new enough version and opens a
 * game-center page inside it. checkAppclinet tries the first package and falls back to
 * checkPPSClinet when it is absent; both compare versionName strings numerically, part by part,
 * against fixed minimums. accessGameCenter then uses the returned type to pick the explicit
 * component for the intent it launches.
 */
package com.mimelin.sdk.utils.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class StartApp {
	private Activity activity;
	/**
	 * Result codes; the checks here return only NONE_APP, NEW_IQY_APP or NEW_PPS_APP.
	 */
	public static final int NONE_APP = -1;
	public static final int IQY_APP = 1;
	public static final int PPS_APP = 2;
	public static final int NEW_IQY_APP = 3;
	public static final int NEW_PPS_APP = 4;
	private static final double IQY_APP_VERSION_CODE = 590;//爱奇艺
	private static final double PPS_APP_VERSION_CODE = 360;//pps
	
	private static final double NEW_IQY_APP_VERSION_CODE = 650;//爱奇艺
	private static final double NEW_PPS_APP_VERSION_CODE = 430;//pps
	
	
	private static final String IQY_APP_VERSION_NAME = "6.7";//爱奇艺
	private static final String PPS_APP_VERSION_NAME = "4.4";//pps

	private static final String THIRD_GAME_ID = "game_id";
	private static final String THIRD_PAGE_TYPE = "page_type";
	private static final String THIRD_SOURCE = "source";
	private static final String THIRD_SOURCE_ID = "sourceid";

	public StartApp(Activity activity) {
		this.activity = activity;
	}
	
	public void accessGameCenter(int type, String gameid, String source) {
		ComponentName componentName = null;
		// For the two older types and any unknown type the component stays null, so the intent
		// carries no explicit target.
		if (type == IQY_APP || type == PPS_APP) {
			// old clients: no explicit component
		} else if (type == NEW_IQY_APP) {
			componentName = new ComponentName("com.qiyi.video",
					"org.velreren.android.plugin.activity.PluginTransferActivity");
		} else if (type == NEW_PPS_APP) {
			componentName = new ComponentName("tv.pps.mobile",
					"org.velreren.android.plugin.activity.PluginTransferActivity");
		}
		Intent i = new Intent();
		i.putExtra("serverid", "2");
		i.putExtra("id", "com.qiyi.gamecenter");
		i.putExtra("pageId", 0);
		i.setComponent(componentName);
		activity.startActivity(i);
		Log.i("PPSSDKPlatfrom", "iqiyi appstore");
	}
	
	
	public int checkAppclinet() {
		int channal = NONE_APP;
		PackageInfo packageInfo = null;
		PackageManager pm = activity.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, so the catch
			// below is the usual route to the second check; an installed but too-old first package
			// returns NONE_APP without checking the second.
			packageInfo = pm.getPackageInfo("com.qiyi.video", 0);
			if (packageInfo == null) {
				channal = checkPPSClinet();
			} else {
				int versionCode = packageInfo.versionCode;
				String versionName = packageInfo.versionName;
				// versionName is compared numerically, part by part, so "6.10" ranks above "6.7".
				// A null versionName throws here and falls through to the PPS check.
				if (compareVersionName(versionName, IQY_APP_VERSION_NAME) < 0) {
					channal = NONE_APP;
				} else {
					channal = NEW_IQY_APP;
				}
			}
		} catch (Exception e) {
			channal = checkPPSClinet();
		}
		return channal;
	}

	/**
	 * Returns -1, 0 or 1; missing parts count as 0, so "6.7" equals "6.7.0", and "6.10" against
	 * "6.7" compares 10 with 7 and returns 1.
	 */
	private static int compareVersionName(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
			long va = k < pa.length ? leadingNumber(pa[k]) : 0;
			long vb = k < pb.length ? leadingNumber(pb[k]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Reads the digits before the first non-digit, so "7beta" gives 7 and "" or "rc" gives 0; the
	 * loop stops once n reaches Integer.MAX_VALUE, which keeps n * 10 + 9 well inside long range.
	 */
	private static long leadingNumber(String part) {
		long n = 0;
		for (int k = 0; k < part.length() && part.charAt(k) >= '0' && part.charAt(k) <= '9'
				&& n < Integer.MAX_VALUE; k++) {
			n = n * 10 + (part.charAt(k) - '0');
		}
		return n;
	}

	/**
	 * Returns NEW_PPS_APP when tv.pps.mobile is installed with versionName at or above "4.4" by
	 * numeric order, and NONE_APP otherwise.
	 */
	public int checkPPSClinet() {
		int channal = NONE_APP;
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("tv.pps.mobile", 0);
			if (pi != null) {
				int versionCode = pi.versionCode;
				String versionName = pi.versionName;
				// The same numeric ordering applies, so "4.10" ranks above "4.4".
				if (compareVersionName(versionName, PPS_APP_VERSION_NAME) < 0) {
					channal = NONE_APP;
				} else {
					channal = NEW_PPS_APP;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		return channal;
	}
	
}
