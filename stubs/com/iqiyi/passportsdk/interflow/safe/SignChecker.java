package com.iqiyi.passportsdk.interflow.safe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iqiyi.passportsdk.interflow.InterflowConstants;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;

/**
 * Stand-in for the maker's partner-app signature checker (its sign-in security, not served and not
 * in the first commit). It knows no signing certificate of the partner app, so checkIqiyiSign is
 * always false and partner-app sign-in reports itself unavailable, as when the partner app is
 * missing. No caller package is ever authorized, the authorized-caller list is not kept, and sign
 * checks are never skipped. getPackageSign reports the MD5 of a package's signing certificate.
 */
public class SignChecker {

    /**
     * Certificate digests the genuine partner app carries: none is known here.
     */
    private static final Set<String> IQIYI_SIGNS = Collections.emptySet();

    public static boolean checkIqiyiSign(Context context) {
        String sign = getPackageSign(context, InterflowConstants.QIYI_PACKAGE_NAME);
        return !TextUtils.isEmpty(sign) && IQIYI_SIGNS.contains(sign);
    }

    /**
     * MD5 hex of the package's first signing certificate; "" when the package is not installed or
     * carries no signature.
     */
    public static String getPackageSign(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAuthorized(String packageName, String sign) {
        return false;
    }

    public static void addAuthorizedCaller(String packageName, String sign) {
    }

    public static void setAuthorizedCallers(JSONArray callers) {
    }

    public static boolean isSkipCheckSign() {
        return false;
    }
}
