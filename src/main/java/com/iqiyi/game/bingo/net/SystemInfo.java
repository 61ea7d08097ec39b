/*
 * Reads the OS release and device model from android.os.Build; the release is cached after the
 * first non-empty read.
 */
package com.iqiyi.game.bingo.net;

import android.os.Build;
import android.text.TextUtils;

public class SystemInfo {

    private static String osVersion = null;

    public static String getOsVersion() {
        // An empty cached value counts as unset, so the release is read again on the next call.
        if (!TextUtils.isEmpty(osVersion)) {
            return osVersion;
        } else {
            osVersion = Build.VERSION.RELEASE;
            return osVersion;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
