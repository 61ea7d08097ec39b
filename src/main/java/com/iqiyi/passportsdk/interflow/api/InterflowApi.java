/*
 * Asynchronous HTTP calls behind cross-app login: getting and redeeming an opt_key, refreshing the
 * allowed-caller list held by SignChecker, and asking a game server to approve a package
 * signature. Each method builds a request, sends it, and maps the JSON reply onto success or
 * failure of the callback it was given, which is the only way a result comes back. TransactHandler
 * drives generate_opt and verifyGameSign when another app asks for a token or registers its
 * signature.
 */
package com.iqiyi.passportsdk.interflow.api;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.iface.parser.PwdLoginParser;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterflowApi {

    /**
     * 生成互通令牌
     */
    public static void generate_opt(final GetInterflowTokenCallback callback) {
        // When not logged in, an empty authcookie is still sent, so the outcome is left to the
        // server reply.
        String authcookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";

        // callback is used without a null check in every branch, so it must not be null.
        Passport.getHttpApi(IInterflowApi.class)
                .generate_opt(authcookie)
                .request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String code = jsonObject.optString("code");
                        // Success needs code A00000, a data object and a non-empty opt_key. Any
                        // missing piece falls through to onFail below; for example, code A00000
                        // with data {"opt_key":""} still fails.
                        if ("A00000".equals(code)) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                //互通登录的令牌
                                String opt_key = data.optString("opt_key");
                                //令牌过期时间
                                String expire = data.optString("expire");

                                if (!TextUtils.isEmpty(opt_key)) {
                                    callback.onGetInterflowToken(opt_key);
                                    // Returning here keeps the trailing onFail from also firing,
                                    // so exactly one callback method runs per reply.
                                    return;
                                }
                            }
                        }
                        callback.onFail();
                    }

                    @Override
                    public void onFailed(Object o) {
                        // Transport failures are not told apart from rejected replies; both end in
                        // onFail.
                        callback.onFail();
                    }
                });
    }

    /**
     * 互通登录
     *
     * @param opt_key  登录令牌
     */
    public static void opt_login(String opt_key, final RequestCallback callback) {
        // Unlike generate_opt, callback may be null here because every use is guarded.
        // PwdLoginParser with ACTION_OPT_LOGIN produces the LoginResponse handed to onSuccess.
        Passport.getHttpApi(IInterflowApi.class)
                .opt_login(opt_key)
                .parser(new PwdLoginParser(PwdLoginParser.ACTION_OPT_LOGIN))
                .request(new ICallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse loginResponse) {
                        // Three outcomes stay distinguishable. A server rejection passes its code
                        // and msg through, a null parsed response gives onFailed(null, null), and
                        // a transport failure gives onNetworkError.
                        if (loginResponse != null) {
                            if (loginResponse.code.equals("A00000")) {
                                // The response goes to LoginManager before callback.onSuccess, so
                                // the caller is notified only after that call has returned.
                                LoginManager.getInstance().onGetUserInfo(loginResponse, "", "", false);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(loginResponse.code, loginResponse.msg);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(null, null);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object o) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }
                });
    }

    /**
     * 请求白名单
     */
    public static void requestAuthlist() {
        // The reply carries the caller list as a JSON array encoded inside the string field value.
        // Only code A00000 with a parsable array reaches SignChecker.setAuthorizedCallers; for
        // example, a value of "abc" is logged and ignored.
        HttpRequest.create(JSONObject.class)
                .method(0)
                .url("https://puma-api.iqiyi.com/kestrel/fetch?key=passport-{authlist-[android]}")
                .request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String code = jsonObject.optString("code");
                        if ("A00000".equals(code)) {
                            String value = jsonObject.optString("value");
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonArray != null) {
                                SignChecker.setAuthorizedCallers(jsonArray);
                            }
                        }
                    }

                    // A network failure leaves SignChecker untouched.
                    @Override
                    public void onFailed(Object o) {

                    }
                });
    }

    /**
     * 校验游戏的包签名
     * @param packageName 游戏的包名
     * @param packageMd5  游戏的包签名
     */
    public static void verifyGameSign(final String packageName, final String packageMd5, final RequestCallback requestCallback) {
        // httpParams collects what is sent. params, being a TreeMap, orders keys alphabetically
        // (packageMd5, packageName, sign_key, time), so the signed string is built the same way
        // every time.
        List<BasicNameValuePair> httpParams = new ArrayList<>();

        TreeMap<String, String> params = new TreeMap<>();
        params.put("packageName", packageName);
        params.put("packageMd5", packageMd5);
        // Whole seconds since the epoch. This value is never empty, so at least one pair always
        // reaches the builder.
        params.put("time", (System.currentTimeMillis() / 1000) + "");
        params.put("sign_key", "YOUR_SIGN_KEY");

        StringBuilder pairStringBuilder = new StringBuilder();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            String key = pair.getKey();
            String value = pair.getValue();
            // Null or empty values are left out of both the signed string and the request. Each
            // kept pair gets a trailing &; for example, packageMd5 c1, packageName a.b and time
            // 1000 give packageMd5=c1&packageName=a.b&sign_key=…&time=1000&.
            if (!TextUtils.isEmpty(value)) {
                pairStringBuilder.append(key).append("=").append(value).append("&");
                httpParams.add(new BasicNameValuePair(key, value));
            }
        }

        // Drops that final & before hashing. Because time is always present, the builder is never
        // empty and the index is never -1.
        String beforeMD5 = pairStringBuilder.deleteCharAt(pairStringBuilder.length() - 1).toString();
        PassportLog.d("verifyGameSign", "packageName:%s", packageName);
        String md5StrOut = PsdkUtils.md5(beforeMD5);

        // The MD5 hex of the sorted string is sent as token, next to the plain parameters it was
        // computed from.
        httpParams.add(new BasicNameValuePair("token", md5StrOut));

        HttpRequest.create(JSONObject.class)
                .url("https://gameapi.if.iqiyi.com/gameapk/GameApk.GameApkAuth")
                .method(1)
                .disableAddOtherParams()
                .params(httpParams)
                .request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        PassportLog.d("verifyGameSign", "json:%s", jsonObject.toString());
                        int ret = jsonObject.optInt("ret");
                        // Approval needs ret 200 and data.code 200. When data exists but its code
                        // differs, onFailed reports ret (200 here) with data.message, not
                        // data.code. When ret differs or data is missing, it reports ret with the
                        // top-level msg; a reply without ret gives code "0".
                        if (ret == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                int code = data.optInt("code");
                                if (code == 200) {
                                    requestCallback.onSuccess();
                                } else {
                                    String msg = data.optString("message");
                                    requestCallback.onFailed(ret + "", msg);
                                }
                                return;
                            }
                        }
                        String msg = jsonObject.optString("msg");
                        requestCallback.onFailed(ret + "", msg);
                    }

                    @Override
                    public void onFailed(Object o) {
                        PassportLog.d("verifyGameSign", "onFailed");
                        // requestCallback has no null checks, so it must not be null. Transport
                        // failures go to onNetworkError, which TransactHandler handles separately
                        // from rejections.
                        requestCallback.onNetworkError();
                    }
                });
    }
}
