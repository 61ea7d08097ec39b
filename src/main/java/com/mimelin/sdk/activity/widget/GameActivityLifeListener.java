/*
 * Lifecycle callbacks that react only to the activity whose class name equals gameActivityName. On
 * resume they show the float menu through SlideBarController, once login has finished and
 * AppContext.currentActivity is set. On pause they hide the menu, and on destroy they tear down
 * the side bar. Other activities and the remaining lifecycle events are ignored.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.iqiyi.gamesdk.account.AccountManager;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.controller.SlideBarController;

/**
 * Follows the game's own activity: the float menu shows while it is in front after a login, hides
 * while it is paused, and the side bar ends with it.
 */
public class GameActivityLifeListener implements Application.ActivityLifecycleCallbacks {
    private final String gameActivityName;

    public GameActivityLifeListener(String gameActivityName) {
        this.gameActivityName = gameActivityName;
    }

    private boolean isGame(Activity activity) {
        // Compares the fully qualified class name, so a subclass does not match, and neither does
        // an activity with the same simple name in another package.
        return activity.getClass().getName().equals(gameActivityName);
    }

    /** The float menu exists once the game has started the side bar (initSliderBar). */
    private static boolean menuStarted() {
        return AppContext.currentActivity != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // All three conditions must hold, so resuming the game before login, or before the side
        // bar starts, shows nothing.
        if (isGame(activity) && AccountManager.getInstance().isLoginFinished() && menuStarted()) {
            SlideBarController.getInstance().showRabbit(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isGame(activity) && menuStarted()) {
            SmallFloatMenu.hidePopWindow();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isGame(activity)) {
            // Runs for the game activity whether or not menuStarted holds, unlike the pause
            // branch.
            SlideBarController.getInstance().destorySlidebar(activity);
        }
    }
}
