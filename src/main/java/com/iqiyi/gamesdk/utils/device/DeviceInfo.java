/*
 * Collects device and app identifiers for requests. The three raw ids come from DeviceIdProvider;
 * buildId joins them and sanitizeHex masks each part. getDeviceId returns the joined text as it
 * is, while getQiyiId hashes it through SignUtil. The other methods read Build or the package
 * manager and need no call order.
 */
package com.iqiyi.gamesdk.utils.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.gamesdk.utils.sign.SignUtil;

import org.velreren.context.DeviceIdProvider;

/**
 * Device values sent with requests and reports. The ids use the layout of
 * org.velreren.context.deviceid.DeviceIdManager (imei_androidId_mac, each part "0" when missing
 * and non-hex characters as 'Z'), without its stored copies.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return buildId(getImei(context), getOpenUdid(context), getMacAddress(context));
    }

    /**
     * Upper-case MD5 of the device id; from Android 6.0 on the imei part is always "0".
     */
    public static String getQiyiId(Context context) {
        String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "0" : getImei(context);
        // SignUtil.sign returns 32 lower-case hex characters, which are upper-cased here.
        return SignUtil.sign(buildId(imei, getOpenUdid(context), getMacAddress(context))).toUpperCase();
    }

    public static String getImei(Context context) {
        return DeviceIdProvider.getImei(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceIdProvider.getMacAddr(context);
    }

    public static String getOpenUdid(Context context) {
        return DeviceIdProvider.getOpenUdid(context);
    }

    public static String getOS() {
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model, spaces in the model as '_', e.g. "Acme_X_1".
     */
    public static String getDeviceType() {
        // trim runs before replace, so leading and trailing spaces vanish instead of becoming
        // underscores; a null model or manufacturer becomes an empty part.
        String model = Build.MODEL == null ? "" : Build.MODEL.trim().replace(" ", "_");
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return manufacturer + "_" + model;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        try {
            // Any failure, including an unknown package, gives an empty string; a package with no
            // versionName gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCharset() {
        return "utf-8";
    }

    private static String buildId(String imei, String androidId, String mac) {
        // Example: imei "", android id "ab-1" and mac "0A:1B" give "0_abZ1_0AZ1B"; an empty part
        // becomes 0 before masking.
        return sanitizeHex(TextUtils.isEmpty(imei) ? "0" : imei) + "_"
                + sanitizeHex(TextUtils.isEmpty(androidId) ? "0" : androidId) + "_"
                + sanitizeHex(TextUtils.isEmpty(mac) ? "0" : mac);
    }

    private static String sanitizeHex(String s) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Both letter cases are kept as they are; only characters outside 0-9, A-F and a-f
            // turn into Z.
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
                buf.append(c);
            } else {
                buf.append('Z');
            }
        }
        return buf.toString();
    }
}
