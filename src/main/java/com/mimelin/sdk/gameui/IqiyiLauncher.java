/*
 * Opens pages of another installed app through a custom-scheme VIEW intent, with a package check
 * that callers use to choose between that app and a browser. Each open method builds the same
 * scheme prefix plus a JSON payload that differs only in its biz_sub_id and in the caller's value
 * placed in biz_extend_params. The payload is encoded twice and the intent is started from the
 * given Activity. Failures are logged under the tag gamecenter and swallowed, so callers get no
 * result or exception.
 */
package com.mimelin.sdk.gameui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;

public class IqiyiLauncher {

    /**
     * Returns true only when the package manager knows the fixed package name; a
     * NameNotFoundException leaves pacInfo null, prints the trace and gives false.
     */
    public static boolean isIqiyiInstalled(Activity activity) {
        PackageManager pacManager = activity.getPackageManager();
        PackageInfo pacInfo = null;
        try {
            pacInfo = pacManager.getPackageInfo("com.qiyi.video",
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pacInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void openGameCenter(Activity activity) {
        try {
            String schemeParams = "iqiyi://mobile/register_business/game?pluginParams=";

            String params = "{\"biz_params\":{\"biz_sub_id\":\"0\",\"biz_extend_params\":\"\",\"biz_statistics\":\"\"}}";
            // The JSON is percent-encoded twice: a brace becomes %7B and then %257B, and a space
            // becomes + and then %2B.
            params = URLEncoder.encode(params, "UTF-8");
            params = URLEncoder.encode(params, "UTF-8");
            String pluginParams = schemeParams + params;
            Uri uri = Uri.parse(pluginParams);
            // Unlike the other three openers, this intent gets no NEW_TASK flag. Any exception
            // from parsing or starting, including when no activity handles the scheme, lands in
            // the catch below.
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("gamecenter", "game sdk launch gamecenter shouye page error:" + e.getMessage());
        }
    }


    public static void openGameDetail(Activity activity, String gameId) {
        try {
            String schemeParams = "iqiyi://mobile/register_business/game?pluginParams=";
            // Sub id 1; gameId is put into the template text as given, and only the whole payload
            // is encoded afterwards.
            String params = "{\"biz_params\":{\"biz_sub_id\":\"1\",\"biz_extend_params\":\"{βqipu_idβ:β"+ gameId +"β}\",\"biz_statistics\":\"\"}}";
            params = URLEncoder.encode(params, "UTF-8");
            params = URLEncoder.encode(params, "UTF-8");
            String pluginParams = schemeParams + params;
            Uri uri = Uri.parse(pluginParams);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("gamecenter", "game sdk launch gamecenter detail page error:" + e.getMessage());
        }
    }

    public static void openGameCategory(Activity activity, String specialId) {
        try {
            String schemeParams = "iqiyi://mobile/register_business/game?pluginParams=";
            // Same as the detail opener except for sub id 11 and the specialId placed in the
            // extend params.
            String params = "{\"biz_params\":{\"biz_sub_id\":\"11\",\"biz_extend_params\":\"{βspecial_idβ:β"+ specialId + "β}\",\"biz_statistics\":\"\"}}";
            params = URLEncoder.encode(params, "UTF-8");
            params = URLEncoder.encode(params, "UTF-8");
            String pluginParams = schemeParams + params;
            Uri uri = Uri.parse(pluginParams);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("gamecenter", "game sdk launch gamecenter category page error:" + e.getMessage());
        }
    }

    public static void openH5Page(Activity activity, String url) {
        try {
            String schemeParams = "iqiyi://mobile/register_business/game?pluginParams=";
            // Sub id 12 carries the url in the extend params, next to an empty schemeUrl entry.
            String params = "{\"biz_params\":{\"biz_sub_id\":\"12\",\"biz_extend_params\":\"{βh5urlβ:β"+url+"β,βschemeUrlβ:ββ}\",\"biz_statistics\":\"\"}}";
            params = URLEncoder.encode(params, "UTF-8");
            params = URLEncoder.encode(params, "UTF-8");
            String pluginParams = schemeParams + params;
            Uri uri = Uri.parse(pluginParams);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("gamecenter", "game sdk launch gamecenter h5 page error:" + e.getMessage());
        }
    }
}
