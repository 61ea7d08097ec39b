/*
 * Static wrappers over android.util.Log that send every message under one fixed tag, with one
 * method per log level plus two short aliases.
 */
package com.iqiyi.game.bingo.log;

import android.util.Log;

/**
 * Log output of the crash library, all under the tag "Bingo"; d and e are short names of debug
 * and error.
 */
public class Logger {
    private static final String TAG = "Bingo";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * For lines that are always wanted, such as the version line at init.
     */
    public static void force(String msg) {
        // force writes at the same info level as info, so a log filter that hides info lines hides
        // these too.
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void e(String msg) {
        error(msg);
    }
}
