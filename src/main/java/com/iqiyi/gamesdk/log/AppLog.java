package com.iqiyi.gamesdk.log;

import android.util.Log;

/**
 * Static logging helper that writes under one fixed tag.
 */
public class AppLog {
	
	private static String tag = "IQIYIGAME";
	private static final boolean debugEnabled;
	static {
		// The check runs once at class load, so later changes to the log property are not
		// picked up.
		debugEnabled = Log.isLoggable(tag, Log.DEBUG);
	}
	
	public static void info(String msg) {
		Log.i(tag, msg);
	}
	
	public static void debug(String msg) {
		Log.d(tag, msg);
	}
	
}
