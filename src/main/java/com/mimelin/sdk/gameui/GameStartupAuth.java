/*
 * Runs a signed launch authorization for the logged-in user and opens SDK screens according to the
 * result. checkLaunchAuth applies the foreground, login, network and top-screen checks, then calls
 * authorizeLaunch. authorizeLaunch sends the current second timestamp through requestVipAuth,
 * which AES-decrypts the reply into an HttpResponseEntity. The result is voided when the echoed
 * time differs, the user type is written to AccountManager, and for codes that do not pass,
 * ToastActivity or PPSUserActivity is opened. Request and parse errors end in showLaunchError.
 * fetchPositionContents is a separate signed lookup that fills an ExitInfo with an image URL and a
 * detail URL.
 */
package com.mimelin.sdk.gameui;

import okhttp3.OkHttpClient;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.iqiyi.game.seutil.SeUtil;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.perf.TimeTracker;
import com.iqiyi.gamesdk.stats.StatsManager;
import com.iqiyi.gamesdk.utils.secure.AES;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.activity.GooglePlayActivity;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.PaymentCenterActivity;
import com.mimelin.sdk.activity.ToastActivity;
import com.mimelin.sdk.data.ExitInfo;
import com.mimelin.sdk.utils.common.ActivityStackManager;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏启动鉴权
 */
public class GameStartupAuth {
    /**
     * Request codes that are passed to authorizeLaunch. They only reach StatsManager and
     * recordLaunch and are never sent to the server. checkLaunchAuth uses launchCode.
     */
    public String startupCode = "37";
    public String launchCode = "28";
    public String userCode = "29";
    public String otherCode = "46";

    private static GameStartupAuth instance;

    /**
     * Creates one shared instance lazily on the first call.
     */
    public static GameStartupAuth getInstance() {
        if (instance == null) {
            instance = new GameStartupAuth();
        }
        return instance;
    }

    /**
     * 程序在前台且条件满足时发起启动鉴权
     *
     * @param activity
     */
    public void checkLaunchAuth(Activity activity) {

        // All four conditions must hold. The last one skips the check while one of the SDK's own
        // screens is on top of the tracked stack.
        if (isAppForeground((Context) activity) && AccountManager.getInstance().isLoggedIn() && CommonUtils2.isNetworkAvailable((Context) activity) && !isSpecialActivity()) {
            // The tracked stack is cleared before the request is sent. onApiError clears it again
            // when the request fails.
            ActivityStackManager.getInstance().clear();
            authorizeLaunch(activity, launchCode);

        }

    }

    /**
     * 游戏启动鉴权
     *
     * @param activity
     */
    public void authorizeLaunch(final Activity activity, final String code) {

        // Within this class the VIP status code becomes non-zero only after a 10015 or 10016
        // result. So while playStatus is 0, the request repeats only after one of those results.
        if (TryPlayController.playStatus == 0 && AccountManager.getInstance().getVipStatusCode() == 0) return;
        // The code is reset up front, so a 10015 or 10016 stored by an earlier run does not
        // survive a later pass or error.
        AccountManager.getInstance().setVipStatusCode(0);//开始游戏启动鉴权时重置

        StatsManager.getInstance().onLaunchAuthStart(activity, String.valueOf(code));
        // The same label is ended on success, on API error and on a thrown exception, so every
        // path closes this timer.
        TimeTracker.start("游戏启动鉴权");

        try {

            //向服务端请求鉴权
            final String timestamp = currentTimeSeconds();
            requestVipAuth(activity, timestamp, new ResultCallback<HttpResponseEntity>() {
                @Override
                public void onResult(HttpResponseEntity entity) {
                    if (activity != null) {
                        TimeTracker.end("游戏启动鉴权");
                        // The server's code is parsed, and recordLaunch logs it, before the time
                        // check. Stats therefore see the raw code even when the result is voided
                        // below.
                        int statuscode = Integer.valueOf(entity.getCode());
                        recordLaunch(activity, code, entity);

                        // 返回的时间与请求时间不一致时结果作废
                        if (!isTimeMatching(entity, timestamp)) {
                            GameLog.log_e("lc-te");
                            // A voided result becomes code 0 with empty data and message. Code 0
                            // is neither a pass code nor 10015/10016, so it falls through to the
                            // PPSUserActivity branch with type 31.
                            entity.setCode(String.valueOf(0));
                            entity.setData("");
                            entity.setMsg("");
                            statuscode = 0;
                        }

                        // These three codes let the user play. No screen is opened and only the
                        // user type becomes 1.
                        if (statuscode == 10010 || statuscode == 10007 || statuscode == 200) {  //可以直接游戏
                            AccountManager.getInstance().setUserType(1);
                        } else {

                            AccountManager.getInstance().setUserType(0);

                            if (10016 == statuscode || 10015 == statuscode) {
                                // Storing the code lets the next authorizeLaunch proceed even when
                                // playStatus is 0. The toast is skipped for cached user types 30
                                // and 28.
                                AccountManager.getInstance().setVipStatusCode(statuscode);
                                int userType = AccountManager.getInstance().getCachedUserType(activity);
                                if (userType != 30 && userType != 28) {
                                    Intent toast_intent = new Intent();
                                    toast_intent.setComponent(new ComponentName("com.mimelin.sdk", ToastActivity.class.getName()));
                                    // The cast requires HttpResponseEntity to implement
                                    // Parcelable; otherwise it throws ClassCastException.
                                    toast_intent.putExtra("data", (Parcelable) entity);
                                    // CLEAR_TOP removes screens above an existing instance.
                                    // showLaunchError instead uses REORDER_TO_FRONT.
                                    toast_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(toast_intent);
                                }

                            } else {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
                                intent.putExtra("type", 31);
                                intent.putExtra("data", (Parcelable) entity);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }

                        }

                    }
                }

                @Override
                public void onApiError(ApiException e) {
                    if (activity != null) {
                        TimeTracker.end("游戏启动鉴权");
                        StatsManager.getInstance().onLaunchAuthError(activity, String.valueOf(code));
                        AccountManager.getInstance().setUserType(0);
                        ActivityStackManager.getInstance().clear();
                        GameStartupAuth.showLaunchError(activity, e.message);
                    }
                }
            });
        } catch (Exception e) {
            TimeTracker.end("游戏启动鉴权");
            GameLog.log_e("lc-e");
            e.printStackTrace();
        }

    }

    /**
     * Builds a synthetic entity with code 1, empty data and the given message. It is shown on the
     * same type-31 screen as a failed authorization, and an existing instance is brought forward.
     */
    public static void showLaunchError(Activity activity, String msg) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
            HttpResponseEntity entity = new HttpResponseEntity();
            entity.setData("");
            entity.setMsg(msg);
            entity.setCode(String.valueOf(1));
            intent.putExtra("type", 31);
            intent.putExtra("data", (Parcelable) entity);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    /**
     * 向服务端请求鉴权
     *
     * @param context
     * @param resultCallback
     */
    public static void requestVipAuth(Context context, String currentTimeStamp, final ResultCallback<HttpResponseEntity> resultCallback) {
        // The four parameters are signed before "sign" is added, so the signature never covers
        // itself. getUser() must be non-null here.
        Map<String, String> preOrderParam = new HashMap<>();
        String authCookie = AccountManager.getInstance().getUser().getAuthCookie();
        String gameId = AppConfig.getInstance().getGameId();
        preOrderParam.put("source", "11");
        preOrderParam.put("authcookie", authCookie);
        preOrderParam.put("game_id", gameId);
        preOrderParam.put("time", currentTimeStamp);

        String sign = SeUtil.getSignedString(preOrderParam);
        preOrderParam.put("sign", sign);

        OkHttpClient.Builder builder = SeUtil.getOkHttpClientBuilder(context);

        ApiClient.create(SdkConfig.VIP_BASE_URL, builder)
                .withService()
                .getString(SdkConfig.VIP_LAUNCH_AUTH, preOrderParam, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The body is AES-encrypted text. It is decrypted with a 128-bit key
                            // and IV from SeUtil into JSON holding code, msg and data.
                            AES aesComp = new AES(SeUtil.getVipAesDecryptKey(), 128, SeUtil.getVipAesIv());
                            String responseStr = aesComp.decrypt(response);

                            JSONObject object = new JSONObject(responseStr);
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            // get(...).toString() turns either a nested object or a string into
                            // text, and isTimeMatching later parses that text as JSON.
                            String data = object.get("data").toString();

                            HttpResponseEntity entity = new HttpResponseEntity();
                            entity.setCode(code);
                            entity.setMsg(msg);
                            entity.setData(data);

                            if (resultCallback != null) {
                                // onResult runs inside the try. An exception it throws, such as a
                                // non-numeric code in authorizeLaunch, is caught below and
                                // reported back as onApiError with code 1001.
                                resultCallback.onResult(entity);
                            }
                        } catch (Exception e) {
                            // A decryption failure or a missing code, msg or data key is reported
                            // as ApiException 1001, so callers handle a single error path.
                            GameLog.log_e("ulc-one");
                            e.printStackTrace();
                            if (resultCallback != null) {
                                resultCallback.onApiError(new ApiException(e, 1001));
                            }

                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        GameLog.log_e("ulc-oe" + e.code);
                        if (resultCallback != null) {
                            resultCallback.onApiError(e);
                        }
                    }
                });
    }

    private boolean isSpecialActivity() {
        boolean result = false;
        // Matches the top tracked activity's class name against four SDK screens. Without a top
        // activity it returns false.
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null) {
            String src = activity.getClass().getName();

            String usr = new PPSUserActivity().getClass().getName();
            String pay = new PaymentCenterActivity().getClass().getName();
            String googleUsr = GooglePlayActivity.class.getName();
            String ppsMenu = MimeLinSlidebarActivity.class.getName();

            if (src.equals(usr) || src.equals(pay) || googleUsr.equals(src) || ppsMenu.equals(src))
                return true;
        }

        return result;
    }

    /**
     * 获取当前时间的秒级时间戳
     *
     * @return
     */
    public static String currentTimeSeconds() {
        // Drops the last three digits of the millisecond string, which is integer division by 1000
        // done on text. For example, "1234567" becomes "1234". Strings of three or fewer digits
        // are returned unchanged.
        String timestamp = String.valueOf(System.currentTimeMillis());
        return (timestamp.length() > 3)
                ? timestamp.substring(0, timestamp.length() - 3)
                : timestamp;
    }


    /**
     * 判断程序是否在前台
     *
     * @param context
     * @return
     */
    public boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        // Only a process whose name equals the package name counts. A null process list is treated
        // as background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTimeMatching(HttpResponseEntity entity, String time) {
        boolean match = false;
        // Data is expected to be JSON text holding "time". Non-JSON or empty data, or a missing
        // key, throws JSONException and yields false.
        String data = (String) entity.getData();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String timeBack = jsonObject.getString("time");
            if (timeBack.equals(time)) {
                match = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return match;
    }

    public void recordLaunch(Activity activity, String reqCode, HttpResponseEntity entity) {
        String statusCode = entity.getCode();
        String msg = entity.getMessage();
        // Forwards the request code with the server's code and message to stats.
        StatsManager.getInstance().onLaunchAuthResult(activity, reqCode, statusCode, msg);
    }

    /**
     * 请求信息
     */
    public static void fetchPositionContents(final ResultCallback<ExitInfo> callback) {

        Map<String, String> map = new HashMap<>();
        // Fixed query for one content position. The sign key is chosen by environment.
        map.put("dt", "1");
        map.put("id", "795");
        if (SdkConfig.getInstance().isTestEnv()) {
            map.put("sign_key", SdkConfig.SIGN_KEY_TEST);
        } else {
            map.put("sign_key", SdkConfig.SIGN_KEY);
        }
        String signedQueryStr = CommonUtils2.buildSignedQuery(map);
        // The sign key goes into the signature input only. It is removed before "sign" is added,
        // so it is not sent.
        map.remove("sign_key");
        map.put("sign", signedQueryStr);

        ApiClient.create(SdkConfig.POSITION_BASE_URL)
                .withService()
                .get(SdkConfig.POSITION_API, map, new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            JSONObject positions = data.getJSONObject("positions");
                            // Position "1242" must exist or a JSONException is reported as error
                            // 1001. When contents is empty, an ExitInfo without image or detail URL
                            // is returned.
                            JSONObject pos1242 = positions.getJSONObject("1242");
                            JSONArray contentsArray = pos1242.getJSONArray("contents");

                            ExitInfo info = new ExitInfo();
                            // Only the first content entry is read. Element "6582" supplies the
                            // image URL and "6584" the detail URL, and a missing element throws
                            // and is reported as 1001.
                            if (contentsArray != null && contentsArray.length() != 0) {
                                JSONObject contentJson = contentsArray.getJSONObject(0);
                                JSONObject elements = contentJson.getJSONObject("elements");
                                JSONObject elem65 = elements.getJSONObject("6582");
                                String content65 = elem65.getString("content");
                                info.setImageUrl(content65);

                                JSONObject elem66 = elements.getJSONObject("6584");
                                String content66 = elem66.getString("content");
                                info.setDetailUrl(content66);

                            }
                            callback.onResult(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onApiError(new ApiException(e, 1001));
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        if (callback != null) {
                            callback.onApiError(e);
                        }
                    }
                });
    }

}
