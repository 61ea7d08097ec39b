/*
 * Refreshes the current user's VIP data after a payment. It sends version, platform code, device
 * id and the auth cookie to the VIP query endpoint, then copies level, status and deadline into a
 * clone of the user and stores that clone. Code Q00302 triggers another request, counted by the
 * shared static retry field. Every other outcome resets that counter. Taiwan mode skips the
 * refresh entirely.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 支付后拉取最新的会员信息
 */
public class PayUserHelper {

    public static final String PPSYS = "tv.pps.mobile";
    /**
     * Built at runtime by replacing '|' with '.', which yields "com.qiyi.video".
     */
    public static final String QIYIYS = "com|qiyi|video".replace('|', '.');

    /**
     * Shared across all calls and callbacks without synchronization; it counts consecutive Q00302
     * responses.
     */
    private static int retry = 0;

    public static void updateUserInfoAfterPay() {
        // Caps the repeats. The first request runs with retry 0. A Q00302 raises retry to 1 and a
        // second request is sent. Another Q00302 raises it to 2, so the next call only resets the
        // counter and returns. At most two requests go out per payment, plus any retry inside
        // HttpRequest.
        if (retry > 1) {
            retry = 0;
            return;
        }

        if (Passport.client().isTaiwanMode()) {
            return;
        }

        final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("app_version", PsdkUtils.getVersionName(Passport.getApplicationContext())));
        params.add(new BasicNameValuePair("platform", getBossPlatformCode(Passport.getApplicationContext())));
        params.add(new BasicNameValuePair("device_id", Passport.getter().getDeviceId()));

        Hashtable<String, String> headers = new Hashtable<>();
        // The auth cookie is sent as cookie P00001 rather than as a parameter.
        headers.put("Cookie", "P00001=" + PassportUtil.getAuthcookie());

        HttpRequest.create(JSONObject.class)
                .method(1)
                .url("https://vip-api.example/api/query-vip-info/query.action")
                .params(params)
                .headers(headers)
                .maxRetry(1)
                .request(new ICallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        String code = result.optString("code");
                        JSONObject dataJObj = result.optJSONObject("data");
                        if ("Q00302".equals(code)) {
                            retry++;
                            updateUserInfoAfterPay();
                        } else if ("A00000".equals(code) && dataJObj != null) {
                            retry = 0;
                            String levelId = dataJObj.optString("level_id");
                            String deadline = dataJObj.optString("deadline");
                            String status = dataJObj.optString("status");

                            // The update works on a clone, so the stored user changes only at
                            // setCurrentUser.
                            UserInfo u = Passport.cloneUserInfo();
                            // Without a vip object nothing is updated and setCurrentUser is
                            // skipped.
                            if (u.getLoginResponse().vip != null) {
                                if (!PsdkUtils.isEmpty(levelId)) {
                                    u.getLoginResponse().vip.level = levelId;
                                }

                                if (!PsdkUtils.isEmpty(status)) {
                                    u.getLoginResponse().vip.status = status;
                                }

                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
                                try {
                                    // Converts "yyyy-MM-dd HH:mm:ss" into a year-month-day form
                                    // with Chinese unit characters. An empty or differently
                                    // formatted deadline throws ParseException, which keeps the
                                    // old deadline while the level and status changes are still
                                    // saved.
                                    deadline = sdf2.format(sdf1.parse(deadline));
                                    u.getLoginResponse().vip.deadline = deadline;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                Passport.setCurrentUser(u);
                            }
                        } else {
                            retry = 0;
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        retry = 0;
                    }
                });
    }

    /**
     * Picks one of four fixed codes from the Taiwan-mode flag and whether the app id is PPSYS.
     */
    public static String getBossPlatformCode(Context context) {
        if (Passport.client().isTaiwanMode()) {
            return getAppId(context).equals(PPSYS) ? "aa2ecd28912042ae" : "9079b6903e4172ae";
        } else {
            return getAppId(context).equals(PPSYS) ? "8ba4236a8d9dfb4e" : "bb136ff4276771f3";
        }
    }

    /**
     * Any package other than tv.pps.mobile maps to QIYIYS, so PPSYS is returned only for that
     * exact package.
     */
    public static String getAppId(Context context) {
        String pk = context.getPackageName();
        if (pk.equals("tv.pps.mobile")) {
            return PPSYS;
        } else if (pk.equals(QIYIYS)) {
            return QIYIYS;
        } else {
            // 其他包名默认返回 QIYIYS
            return QIYIYS;
        }
    }

}
