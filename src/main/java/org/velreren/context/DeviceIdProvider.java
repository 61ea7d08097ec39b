/*
 * Three static readers, each asking one Android service or setting for an identifier and turning a
 * missing service, a null value or any thrown exception into the same "" result, so callers need
 * no null checks or try blocks.
 */
package org.velreren.context;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the device identifiers from the system. A value the system does not give (no
 * permission, no telephony, no Wi-Fi) comes back as "".
 */
public class DeviceIdProvider {

    /**
     * Suppresses the warning for the deprecated TelephonyManager.getDeviceId call below.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager means the context has no telephony service, and it falls through to
            // "".
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // SecurityException without READ_PHONE_STATE, and always from API 29 on.
            return "";
        }
    }

    public static String getMacAddr(Context context) {
        try {
            // The Wi-Fi service is looked up on the application context, not on the context passed
            // in.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOpenUdid(Context context) {
        try {
            // ANDROID_ID is read through the content resolver, and a null answer also becomes "".
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }
}
