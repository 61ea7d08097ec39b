/*
 * Activity helpers: three names for hiding the soft keyboard through CommonUtils2, orientation
 * checks and locks, and a Wi-Fi check. None of them keeps state, so they can be called in any
 * order.
 */
package com.iqiyi.gamesdk.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.mimelin.sdk.utils.common.CommonUtils2;

/**
 * Soft keyboard and screen orientation helpers; the keyboard ones hand on to CommonUtils2.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        CommonUtils2.hideSoftKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        CommonUtils2.hideSoftKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        CommonUtils2.hideSoftKeyboard(activity);
    }

    public static boolean isLandscape(Context context) {
        // Reads the configuration current at call time, so the answer follows the last rotation
        // the context has seen.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isKeyboardVisible(Context context) {
        return isLandscape(context);
    }

    public static void setPortrait(Activity activity) {
        // Requests portrait for this activity only; the request stays until unlockOrientation or
        // another orientation request.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void changeOrientationToPortrait(Activity activity) {
        setPortrait(activity);
    }

    public static void unlockOrientation(Activity activity) {
        // UNSPECIFIED hands the choice back to the system, which undoes setPortrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * True on Wi-Fi, which decides between the HD and the SD image.
     */
    public static boolean isNetworkAvailable(Context context) {
        return CommonUtils2.isWifiConnected(context);
    }
}
