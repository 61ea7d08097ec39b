/*
 * Keeps start times per name in one shared map guarded by the class lock.
 */
package com.iqiyi.gamesdk.perf;

import com.iqiyigame.plugin.utils.GameLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long a named step takes: end logs the time since the matching start.
 */
public class TimeTracker {
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void start(String name) {
        // Starting a name again before its end overwrites the earlier start time.
        starts.put(name, System.currentTimeMillis());
    }

    public static synchronized void end(String name) {
        // remove makes each start count only once: an end without a start, or a second end, logs
        // nothing.
        Long start = starts.remove(name);
        if (start != null) {
            GameLog.log_i(name + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
