/*
 * Nothing is cached: each getInstance call builds a new wrapper and a new helper for the named
 * file. Instance methods read and write that file, and the static flag methods go to the helper's
 * activity records.
 */
package com.iqiyi.gamesdk.utils.common;

import android.content.Context;
import android.net.Uri;

import com.iqiyi.gamesdk.utils.file.SharedPreferencesHelper;

/**
 * One preferences file per name (for example "IDVERIFY", "PHONE_VERIFY", a user id), read and
 * written through SharedPreferencesHelper. The flags are the "activity already shown" records.
 */
public class PrefsWrapper {

    private final SharedPreferencesHelper helper;

    private PrefsWrapper(Context context, String name) {
        helper = new SharedPreferencesHelper(context, name);
    }

    public static PrefsWrapper getInstance(Context context, String name) {
        return new PrefsWrapper(context, name);
    }

    public boolean getBoolean(String key) {
        // Default values for a missing key come from SharedPreferencesHelper; this class adds
        // none.
        return helper.getBooleanValue(key);
    }

    public void putBoolean(String key, boolean value) {
        helper.putBooleanValue(key, value);
    }

    public String getString(String key) {
        return helper.getStringValue(key);
    }

    public void putString(String key, String value) {
        helper.putStringValue(key, value);
    }

    public long getLong(String key) {
        return helper.getLongValue(key);
    }

    public void putLong(String key, long value) {
        helper.putLongValue(key, value);
    }

    /** The key (an activity's link) names a preferences file, so it is encoded: a file name holds no '/'. */
    public static boolean getFlag(Context context, String key) {
        // Uri.encode turns a link such as a/b into a%2Fb, and getFlag and setFlag encode the same
        // way, so a key written here is always found here.
        return SharedPreferencesHelper.getActivityShowRecord(context, Uri.encode(key));
    }

    /**
     * setFlag takes no value: it only records the key, and this class offers no way to clear a
     * record.
     */
    public static void setFlag(Context context, String key) {
        SharedPreferencesHelper.saveActivityShowRecord(context, Uri.encode(key));
    }
}
