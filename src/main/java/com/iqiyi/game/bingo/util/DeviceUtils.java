/*
 * Reads two values from android.os.Build: the hardware serial number and the display string of the
 * system build.
 */
package com.iqiyi.game.bingo.util;

import android.os.Build;

/**
 * Device values written into a crash upload.
 */
public class DeviceUtils {

    /**
     * From Android 8.0 on the system gives "unknown" here to apps without the phone-state
     * permission.
     */
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }
}
