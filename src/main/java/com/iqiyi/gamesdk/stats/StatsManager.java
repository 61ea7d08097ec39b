/*
 * Lazily created shared instance whose three methods forward directly to GameActionController. No
 * state is kept here, so the calls can come in any order or be repeated.
 */
package com.iqiyi.gamesdk.stats;

import android.app.Activity;

import com.iqiyi.gamesdk.report.GameActionController;

/**
 * The launch-authorization ping-backs of GameStartupAuth under the stats package name: start, result
 * and error are GameActionController's yx_func 41, 42 and 43, with the launch code as l_p_choice.
 */
public class StatsManager {
    private static StatsManager instance;

    public static StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public void onLaunchAuthStart(Activity activity, String code) {
        // The activity and launch code are passed on untouched; the report itself is built
        // entirely in GameActionController.
        GameActionController.getInstance().reportVipPage(activity, code);
    }

    public void onLaunchAuthResult(Activity activity, String code, String resultCode, String msg) {
        // resultCode and msg follow the activity and launch code in the same order, unchanged.
        GameActionController.getInstance().reportVipResult(activity, code, resultCode, msg);
    }

    public void onLaunchAuthError(Activity activity, String code) {
        GameActionController.getInstance().reportVipFail(activity, code);
    }
}
