/*
 * Network helpers for the reports: whether any network is usable, the active connection's class as
 * a short string, and the first DNS server address. The type lookup reads the active NetworkInfo
 * directly. The DNS lookup also runs on the calling thread but reports through a callback, calling
 * exactly one of its two methods before it returns.
 */
package com.iqiyi.gamesdk.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.net.InetAddress;
import java.util.List;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // Delegates entirely to CommonUtils2; getNetworkType makes its own connected check and
        // does not call this method.
        return CommonUtils2.isNetworkAvailable(context);
    }

    /**
     * The net_type of the reports: "wifi", "2g", "3g", "4g", "5g", or "" when there is no
     * connection or the mobile generation is unknown.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no connection, so the result is ""
        // rather than an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any other connected type, Ethernet for example, falls through to the subtype switch, and
        // a subtype that matches no mobile case gives "".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // NETWORK_TYPE_NR is a compile-time constant, so this case also builds for old API
            // levels; older devices simply never report it.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "";
        }
    }

    /**
     * Hands the address of the first DNS server of the active network (the localdns_ip of the
     * login reports) to the callback, or a failure when there is none.
     */
    public static void fetchData(Context context, ResultCallback<String> callback) {
        String address;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before API 23 there is no getActiveNetwork, so this throws on purpose to reach
                // the shared failure path in the catch.
                throw new IllegalStateException("no active network before API 23");
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager, or any exception from these calls, lands in the catch, which passes
            // it to onApiError as a wrapped ApiException.
            LinkProperties properties = manager.getLinkProperties(manager.getActiveNetwork());
            List<InetAddress> servers = properties == null ? null : properties.getDnsServers();
            if (servers == null || servers.isEmpty()) {
                throw new IllegalStateException("no dns server");
            }
            // Only the first server is used, in the order the link properties list them.
            address = servers.get(0).getHostAddress();
        } catch (Exception e) {
            callback.onApiError(ApiExceptions.wrap(e));
            return;
        }
        // onResult runs outside the try, so an exception thrown by the callback is not turned into
        // a second onApiError call.
        callback.onResult(address);
    }
}
