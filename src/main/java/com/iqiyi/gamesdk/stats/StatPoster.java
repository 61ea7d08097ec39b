/*
 * Forwards the side-bar click stat unchanged to PostDataUtil.
 */
package com.iqiyi.gamesdk.stats;

import android.content.Context;

import com.iqiyi.gamesdk.statistics.PostDataUtil;

/**
 * The side-bar click stat (stat.gif, project game_sildbar) under the stats package name; the
 * request is PostDataUtil's.
 */
public class StatPoster {

    /**
     * Arguments are key, value pairs, e.g. ("position", "28").
     */
    public static void post(Context context, String... keyValues) {
        // keyValues is passed through as given, so pairing and count are checked, if at all, by
        // PostDataUtil alone.
        PostDataUtil.post(context, keyValues);
    }
}
