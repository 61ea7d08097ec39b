package com.iqiyi.gamesdk.log;

// Logging is switched off: every method here does nothing.
public class LogStub {
	/**
	 * These fields are never read because every method body is empty.
	 */
	private static boolean enabled = false;
	private static String tag = "log";

	/**
	 * Arguments are accepted and discarded, so callers may pass null freely.
	 */
	public static void logValue(String message, Object data) {
	}
	
	public static void logMessage(String tag, Object message) {
	}
	
	public static void logError(String tag, String message, Exception e) {
	}
}
