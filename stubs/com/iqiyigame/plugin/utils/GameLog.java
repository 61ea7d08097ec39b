package com.iqiyigame.plugin.utils;

import android.util.Log;

/**
 * Stand-in for the plugin host's log: the host that loads the SDK as a plug-in is not part of
 * this project. Writes to the Android log under one tag.
 */
public class GameLog {
    private static final String TAG = "GameLog";

    public static void log_d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log_i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log_w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void log_e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
