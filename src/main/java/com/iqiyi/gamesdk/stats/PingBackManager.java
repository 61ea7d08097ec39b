/*
 * One lazily created instance keeps a single mutable map across calls, so an event built without
 * init first carries over whatever the previous event left. The methods return this so calls can
 * be chained, and send does not clear the map.
 */
package com.iqiyi.gamesdk.stats;

import android.content.Context;

import com.iqiyi.gamesdk.statistics.GamePingBack;

import java.util.HashMap;
import java.util.Map;

/**
 * The yx_func ping-back of GameActionController and ReportManager, built on GamePingBack: init
 * takes its basic params, addParams adds the event map, send posts it. The event map already
 * carries its own account_t and i_n_l_dup, so GamePingBack's re-mapping of those two is not
 * applied here. Like GamePingBack, one shared map is used, so init starts a new event.
 */
public class PingBackManager {

    /**
     * Successful loginkey responses in this process (counted by UserInfo); sent as i_n_l_dup.
     */
    public static int dupLevel = 0;

    private static PingBackManager instance;
    /**
     * The map starts empty, so addParams before any init adds to an empty map instead of failing.
     */
    private Map<String, String> map = new HashMap<>();

    public static PingBackManager getInstance() {
        if (instance == null) {
            instance = new PingBackManager();
        }
        return instance;
    }

    public static String getSdkVersion() {
        return GamePingBack.getSDKVersion();
    }

    public PingBackManager init(Context context) {
        // The basic params replace the whole map rather than merging into it, so anything added
        // earlier is dropped.
        map = GamePingBack.basicParams(context);
        return this;
    }

    /**
     * Event values overwrite basic params with the same key.
     */
    public PingBackManager addParams(Map<String, String> params) {
        map.putAll(params);
        return this;
    }

    /**
     * Entries with a null value are left out of the query, as ApiClient.appendQuery leaves them
     * out; the request itself rejects a null query value.
     */
    public void send() {
        // A fresh map is built for posting, so dropping nulls leaves the shared map untouched, and
        // a later send repeats the same entries.
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        GamePingBack.post(params);
    }
}
