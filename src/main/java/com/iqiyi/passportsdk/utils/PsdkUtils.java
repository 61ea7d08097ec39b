/*
 * Collects unrelated static helpers: a main-process check, the version name, the device name, MD5
 * hex, URL parameter joining, tablet and SIM checks, and a lock-screen check through reflection.
 * It also has a string emptiness test that treats "null" as empty, URL coding built on that test,
 * and dp-to-px conversion. The helpers share no state. Only dip2px(float) and getDeviceName's
 * fallback depend on the others or on Passport.
 */
package com.iqiyi.passportsdk.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iqiyi.passportsdk.Passport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

public class PsdkUtils {

    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        // With no ActivityManager the caller is assumed to be the main process.
        if (am == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        String mainProcessName = null;
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == android.os.Process.myPid()) {
                mainProcessName = info.processName;
            }
        }
        // The main process is named after the package, so a secondary process name does not match.
        // If no running process matches this pid, mainProcessName stays null and the result is
        // false.
        return context.getPackageName().equals(mainProcessName);
    }

    public static String getVersionName(Context context) {
        String versionname;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionname = pInfo.versionName;
        } catch (Exception e) {
            // A failed lookup returns "" rather than null, so callers can concatenate the result
            // safely.
            versionname = "";
            e.printStackTrace();
        }
        return versionname;
    }

    public static String getDeviceName() {
        String name = null;
        try {
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            // On devices without Bluetooth the adapter is null; the resulting exception is caught
            // and the name falls back to the URL-encoded model.
            name = myDevice.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(name)
                ) {
            name = getDeviceType();
        }
        return name;
    }

    public static String getDeviceType() {
        String model = Build.MODEL;
        return encoding(model);
    }

    public static String md5(String msg) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(msg.getBytes("UTF-8"));
            byte[] bb = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bb.length; i++) {
                // Pads single-digit bytes so each byte becomes two hex characters; for example,
                // 0x0a becomes "0a", not "a". If hashing fails, the input is returned unchanged.
                if (Integer.toHexString(0xFF & bb[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bb[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & bb[i]));
                }
            }
            msg = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * Examples: "a?x=1" with "y=2" gives "a?x=1&y=2"; "a?" gives "a?y=2"; "a" gives "a?y=2".
     * params is appended without encoding.
     */
    public static String appendUrlParam(String url, String params) {
        if (url.contains("?")) {
            if (url.endsWith("?") || url.endsWith("&")) {
                return url + params;
            } else {
                return url + "&" + params;
            }
        } else {
            return url + "?" + params;
        }
    }

    public static boolean isTablet(Context ctx) {
        int r = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both the LARGE and XLARGE screen sizes count as tablet.
        return r >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasSimCard(Context context) {
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Only the ABSENT and UNKNOWN states report no SIM; every other state, including not-ready
        // or locked, returns true.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    public static boolean isLockSecure(Context context) {
        boolean isSecure = false;
        try {
            // Calls a hidden platform class through reflection; any failure along the way leaves
            // the result false.
            Class<?> clazz = Class.forName("com.android.internal.widget.LockPatternUtils");
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            Object utils = constructor.newInstance(context);
            Method method = clazz.getMethod("isSecure");
            isSecure = (Boolean) method.invoke(utils);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSecure;
    }

    public static boolean isEmpty(String str) {
        // Treats "null" in any letter case as empty: "NULL" and "Null" return true, as does "".
        return str == null || "".equals(str) || "null".equals(str) || str.length() <= 4 && str.equalsIgnoreCase("null");
    }

    public static String encoding(String s) {
        if (isEmpty(s)) {
            return "";
        } else {
            // The one-argument encode uses the platform default charset; empty or "null" input
            // returns "".
            return URLEncoder.encode(s);
        }
    }

    public static String decoding(String s) {
        if (isEmpty(s)) {
            return "";
        } else {
            return URLDecoder.decode(s);
        }
    }

    public static String toStr(Object o, String retdefault) {
        String temp = String.valueOf(o);
        // retdefault is returned only when the string form of o is empty, for example "".
        if (!TextUtils.isEmpty(temp)) {
            return String.valueOf(o);
        }
        return retdefault;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(@Nullable Context context, float dpValue) {
        if (context == null) {
            // With no context the conversion falls back to the Passport application context, or
            // else to system resources.
            return dip2px(dpValue);
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        DisplayMetrics metrics;
        if (Passport.getApplicationContext() != null) {
            metrics = Passport.getApplicationContext().getResources().getDisplayMetrics();
        } else {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        return (int) (dpValue * metrics.density + 0.5f);
    }

    public static String maskNull(String s) {
        return isEmpty(s) ? "" : s;
    }

}
