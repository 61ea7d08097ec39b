/*
 * Static helpers for checking the network through the Wi-Fi and connectivity services, controlling
 * the soft keyboard, throttling clicks to one per second, reading the status bar height by
 * reflection, building sorted key=value strings handed to SignUtil.sign, doing dp and
 * screen-height arithmetic, switching a WebView layer by device model, and computing age from an
 * ID number. Most methods stand alone: isNetworkAvailable combines the two network checks,
 * getDialogHeight uses dpToPx and isAdult uses getAgeFromIdCard. The click throttle's timestamp is
 * the only shared state.
 */
package com.mimelin.sdk.utils.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.common.StringUtils2;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommonUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        // True when either check passes; Wi-Fi is tested first, so the connectivity service is
        // asked only when Wi-Fi reports no address.
        return (isWifiConnected(context) || isActiveNetworkAvailable(context));
    }

    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = 0;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        // getIpAddress returns 0 when no address is assigned, so Wi-Fi counts as connected only
        // with the radio enabled and a nonzero address.
        return (wifiManager.isWifiEnabled() && ipAddress != 0);
    }

    public static boolean isActiveNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo info = conn.getActiveNetworkInfo();
            // With no active network getActiveNetworkInfo returns null, which is reported as
            // unavailable.
            isAvailable = info == null ? false : info.isAvailable();
        }
        return isAvailable;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示软键盘
     */
    public static void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    // 控制快速点击
    private static long lastClickTime;

    /**
     * Returns true when less than 1000 ms have passed since the last accepted click. Only accepted
     * clicks move lastClickTime, so taps at 0, 400, 800 and 1200 ms give false, true, true, false.
     * synchronized keeps the check and the update together across threads.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) { // 判断点击间隔时间
            return true;
        } else {
            lastClickTime = time;
            return false;
        }

    }

    // 通过反射读取系统状态栏高度
    @SuppressWarnings("all")
    public static int resolveStatusBarHeight(int statusBarHeight, Context context) {

        @SuppressLint("PrivateApi")
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        // A nonzero argument is returned unchanged, so an already known height skips the
        // reflection; on any failure the 0 passed in is returned.
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal dimension resource id for the status bar by
                // reflection, then converts it to pixels through the app's Resources.
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = (Integer) field.get(obj);
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    /**
     * Sorts parameters by key through a TreeMap, joins them as key=value pairs with & and passes
     * the string to SignUtil.sign. Values StringUtils2.isEmpty reports as empty are written as
     * nothing, so {b=null, a=1} becomes "a=1&b=" before signing; the loop leaves a trailing & that
     * the substring cuts off.
     */
    public static String buildSignedQuery(Map<String, String> params) {
        SortedMap<String, String> sortParams = new TreeMap<String, String>(params);
        StringBuilder sb = new StringBuilder();
        Set<String> es = sortParams.keySet();
        for (String k : es) {
            String v = sortParams.get(k);
            sb.append(k).append("=").append(StringUtils2.isEmpty(v) ? "" : v).append("&");
        }
        String signString = sb.toString();
        signString = signString.substring(0, signString.length() - 1);
        return SignUtil.sign(signString);
    }

    /**
     * Unlike buildSignedQuery, returns null for a null or empty map, drops pairs with an empty
     * value and always drops the key "service": {service=pay, c=, a=1} gives "a=1" before signing.
     */
    public static final String buildQueryString(Map<String, String> params) {

        if (params == null || params.isEmpty()) {
            return null;
        }

        Map<String, String> sortParams = new TreeMap<String, String>(params);

        Set<Entry<String, String>> es = sortParams.entrySet();
        Iterator<Entry<String, String>> it = es.iterator();
        StringBuilder sb = new StringBuilder();

        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value) && !key.equals("service")) {
                // & goes in only between kept pairs, so no trailing separator has to be removed.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=").append(value);
            }
        }
        String query = sb.toString();
        query = SignUtil.sign(query);

        return query;
    }

    public static int dpToPx(Context context, float dipValue) {
        float f = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10.3 dp at density 2.0 is
        // 20.6, plus 0.5 is 21.1, so 21.
        return (int) (dipValue * f + 0.5f);
    }

    /**
     * The screen's height in pixels.
     */
    public static int getHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getDialogHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int orientation = activity.getResources().getConfiguration().orientation;

        // The dialog takes 62% of the screen height in portrait and 90% otherwise, minus 108 dp: a
        // 1920-pixel portrait screen at density 3.0 gives 1190 minus 324, so 866.
        double scale = orientation == Configuration.ORIENTATION_PORTRAIT ? 0.62
                : 0.9;
        int dialogHeight = (int) (dm.heightPixels * scale);
        return dialogHeight - dpToPx(activity, 108);
    }

    public static void enableSoftwareLayer(WebView mWebView) {
        Build build = new android.os.Build();
        String model = build.MODEL;
        if (model != null) {
            // Only models whose lowercased name begins with this prefix get a software layer;
            // other devices keep the WebView's current layer type.
            if (model.toLowerCase().startsWith("mi 2")) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Age is counted in whole years from the birth date, month and day included. 18-digit IDs use
     * characters 6 to 13 as the birth date, 15-digit IDs use 6 to 11 with "19" put in front; any
     * other length gives 0, so isAdult is then false.
     */
    public static int getAgeFromIdCard(String id) {
        int leh = id.length();
        int age = 0;
        // Today and the birth date are both read as yyyyMMdd integers, so their difference divided
        // by 10000 counts full years: 179999 gives 17 and 180000 gives 18, the month-day digits
        // making up the shortfall before a birthday. Non-digit characters in the date part make
        // parseInt throw.
        String dates = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (leh == 18) {
            String year = id.substring(6, 14);
            age = (Integer.parseInt(dates) - Integer.parseInt(year)) / 10000;
        } else if (leh == 15) {
            String year = id.substring(6, 12);
            age = (Integer.parseInt(dates) - Integer.parseInt("19" + year)) / 10000;
        }
        return age;
    }

    public static boolean isAdult(String id) {
        // An age of exactly 18 already counts as adult.
        return getAgeFromIdCard(id) >= 18;
    }
}
