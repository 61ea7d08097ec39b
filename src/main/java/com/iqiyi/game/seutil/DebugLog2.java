package com.iqiyi.game.seutil;

import android.util.Log;

public class DebugLog2 {
    /**
     * Read once at class load, so changing the log level later has no effect until the process
     * restarts.
     */
    private static final boolean enabled;

    public DebugLog2() {
        super();
    }

    public static void log(String text) {
        if(!DebugLog2.enabled) {
            return;
        }

        Log.d("SeUtilJ", text);
    }

    static {
        // Logging is on only when the "SeUtilJ" tag is set to verbose.
        enabled = Log.isLoggable("SeUtilJ", Log.VERBOSE);
    }
}
