package com.iqiyi.gamesdk.log;

import android.util.Log;

/**
 * Debug logging under its own tag. Messages are dropped unless debug logging for that tag was
 * enabled when the class loaded.
 */
public class SdkLog {

	private static final boolean debugEnabled;
	static {
		// Evaluated once at class load, so the property must be set before first use of this
		// class.
		debugEnabled = Log.isLoggable("IQIYIGAMESDK", Log.DEBUG);
	}

	public static void logDebug(String message) {
		if (debugEnabled) {
			Log.d("IQIYIGAMESDK", message);
		}
	}

	/**
	 * Appends a fixed suffix to the message, so callers pass only the step name.
	 */
	public static void logDone(String message) {
		if (debugEnabled) {
			Log.d("IQIYIGAMESDK", message + "完毕");
		}
	}
}
