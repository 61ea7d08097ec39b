/*
 * Keeps one shared user profile and makes the HTTP calls that fill it, use it or act for the
 * logged-in user: passport and device logins, token login, the login key, real-name checks,
 * password change, cloud switches and mall addresses. Each call builds a parameter map, sends it
 * through ApiClient and reads a JSON answer; a success code of "A00000" usually leads to
 * parseUser, which writes into the singleton and hands it to a Listener, while other codes reach
 * onError with the server's msg. requestLogin and loginByDevice share the ip, ipFetching and
 * requester fields: after a failure with the network up they fetch a passport address, set
 * ipFetching, and call themselves again through a CustomDns built from that address. Login
 * failures are reported through GameActionController, mostly after NetworkUtils.fetchData has
 * gathered extra data. The passport calls at the end share one callback that routes answers to
 * small Answer objects.
 */
package com.iqiyi.gamesdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iqiyi.gamesdk.cache.sdcard.DataFileManager;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.net.CustomDns;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.stats.PingBackManager;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.log.AppLog;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.queryString.UrlParams;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.DateUtils;
import com.qiyi.qidun.Qidun;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {

    /**
     * The one shared profile. getInstance creates it on first use, and parseUser writes into it,
     * so every parsed user is this same object; reset() drops the reference, after which
     * getInstance builds a fresh, empty one.
     */
    private static UserInfo instance;

    /**
     * Set only by parseUser; it keys the IDVERIFY and reNewAuthcookie preferences and is sent as
     * uid or user_id by the login-key and mall calls.
     */
    private String uid;
    private String suid;
    private String userName;
    private String email;
    private String phone;
    /**
     * Server time of the login key, written only by fetchLoginKey; refreshAuthcookie parses it as
     * a long number of seconds.
     */
    private String time;
    /**
     * Login-key signature, written only by fetchLoginKey together with time; parseUser leaves both
     * untouched.
     */
    private String sign;

    /**
     * Passport credential. parseUser, updatePassword and a successful refreshAuthcookie replace
     * it; the real-name, ID-check and refresh calls send it, with "" sent in its place by the ID
     * calls when it is null.
     */
    private String authCookie;
    /**
     * Login channel code set by the caller of parseUser: 29 for a type-2 requestLogin (otherwise
     * its source argument), 30 or 28 for device login, 20 for token login, 27 for the password
     * login.
     */
    private int source;
    private String icon;

    //vip status
    private String vipType;
    private String vipLevel;
    //实名认证信息
    private String realName;
    private String idCard;
    //补充信息
    private String nickname;
    private String gender;
    private String accountType;
    private String province;
    private String city;

    /**
     * Only read and written through its own getter and setter here.
     */
    private boolean active;
    /**
     * Address handed to CustomDns for the next login request; "" on a first attempt.
     * fetchPassportConfig's result fills it before a retry, and the login paths clear it when an
     * attempt ends.
     */
    private String ip = "";
    /**
     * True only while the running login attempt is the retry that uses a fetched address; it tells
     * the failure paths whether to retry or to give up and report.
     */
    private boolean ipFetching = false;
    /**
     * Rebuilt from ip before each passport or device login request, so a retry picks up the newly
     * fetched address.
     */
    private CustomDns requester;
    /**
     * Last device-login error code as text. It is not cleared on success, so reportLoginSuccess
     * carries the code of the failed first attempt when the retry works.
     */
    private String errorCode;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getProvince(){
        return province;
    }
    public String getCity(){
        return city;
    }


    public String getAccountType(){
        return accountType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getVipType() {
        return vipType;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getVipStatus() {
        // Only the exact string "1" maps to "1"; any other type, including null or "0", gives "2".
        return "1".equals(vipType) ? "1" : "2";
    }

    public String getDisplayVipLevel() {
        // A type of "0", which parseUser sets when no VIP data came, hides the level as ""; any
        // other type, even null, returns vipLevel as is.
        return "0".equals(vipType) ? "" : vipLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender(){
        return gender;
    }

    private UserInfo() {
    }

    /**
     * Lazily creates the singleton on first call; later calls return the same object until reset()
     * clears it.
     */
    public static UserInfo getInstance() {
        if (null == instance) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public String getSuid() {
        return suid;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        // A phone of "NULL" or "null" counts as missing. Example: phone "null", email "" gives
        // userName; phone "" with a non-empty email gives the email.
        if (!TextUtils.isEmpty(phone) && !phone.equals("NULL") && !phone.equals("null")) {
            return phone;
        } else if (!StringUtils2.isEmpty(email)) {
            return email;
        } else {
            return userName;
        }

    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public String getSign() {
        return sign;
    }

    public String getAuthCookie() {
        return authCookie;
    }

    public void setAuthCookie(String authCookie) {
        this.authCookie = authCookie;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getIcon() {
        return icon;
    }

    public String getUserId() {
        return uid;
    }

    public String getNickName() {
        return nickname;
    }

    /**
     * The e-mail: the name of an account with no user name.
     */
    public String getAccount() {
        return email;
    }

    /**
     * Server time of the login key, in seconds; the game checks it with the sign.
     */
    public String getTimestamp() {
        return time;
    }

    /**
     * VIP type of the account.
     */
    public String getType() {
        return vipType;
    }

    /**
     * VIP level of the account.
     */
    public String getLevel() {
        return vipLevel;
    }

    /**
     * getAuthToken, getToken and getSessionId all return authCookie; there is no separate token
     * field behind them.
     */
    public String getAuthToken() {
        return authCookie;
    }

    public String getToken() {
        return authCookie;
    }

    public String getSessionId() {
        return authCookie;
    }

    /**
     * The passport's account type, a number: 1 to 9 are third-party logins.
     */
    public String getLoginTypeCode() {
        return accountType;
    }

    /**
     * The phone bound to the account (a guest account has none until it binds one).
     */
    public String getBoundAccount() {
        return phone;
    }

    /**
     * Returns "" when the key is absent or the read fails, printing the stack trace; a present
     * JSON null is not caught here, because getString turns it into text rather than throwing.
     */
    private static String getStringOrEmpty(JSONObject userInfo, String key) {
        try {
            return userInfo.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fills the singleton, not a new object, and returns it. uid, suid, user_name, email, phone
     * and icon are required: a missing one throws JSONException after the earlier fields were
     * already overwritten. The other profile fields fall back to "". source, time and sign are
     * left as they were, so callers set source afterwards.
     */
    public static UserInfo parseUser(JSONObject userinfo, String authCookie, JSONObject data) throws JSONException {
        UserInfo user = getInstance();
        user.uid = userinfo.getString("uid");
        user.suid = userinfo.getString("suid");
        user.userName = userinfo.getString("user_name");
        user.email = userinfo.getString("email");
        user.phone = userinfo.getString("phone");
        user.icon = userinfo.getString("icon");
        user.authCookie = authCookie;

        user.realName = getStringOrEmpty(userinfo, "real_name");
        user.idCard = getStringOrEmpty(userinfo, "idCard");

        user.nickname = getStringOrEmpty(userinfo, "nickname");
        user.gender = getStringOrEmpty(userinfo,"gender");
        user.accountType = getStringOrEmpty(userinfo,"accountType");
        user.province = getStringOrEmpty(userinfo,"province");
        user.city = getStringOrEmpty(userinfo,"city");

        // With no data object the VIP fields default to "0", so getDisplayVipLevel returns "".
        if (data != null) {
            try {
                // Both values come from the same VIP object; if type is read but level is missing,
                // the catch resets both, leaving type "0" and level "0".
                user.vipType = data.getJSONObject("qiyi_vip_info").getString("type");
                user.vipLevel = data.getJSONObject("qiyi_vip_info").getString("level");
            } catch (JSONException e) {
                user.vipType = "0";
                user.vipLevel = "0";
            }

        } else {
            user.vipType = "0";
            user.vipLevel = "0";
        }
        return user;
    }

    /**
     * Request id sent as QC005. buildSignedParams sets it to the trimmed device id followed by the
     * current milliseconds; verifyPhoneCode sends it as is, and nonce() reuses it when it is not
     * empty.
     */
    public static String requestNonce = "";

    /**
     * Logs in with an auth cookie: type 2 marks the login whose failures are reported and whose
     * user gets source 29. The first failure with the network up triggers one address fetch and a
     * recursive call with the same arguments; the retry's outcome is final.
     */
    public void requestLogin(final Context context, final int type, final int source, final String authCookie, final String channel, final Listener<UserInfo> listener) {

        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("business", "1");
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        // platformId and the optional language are sent so the passport answers for this platform.
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.LANG != null) {
            params.put("lang",SdkConfig.LANG);
        }
        // ip is "" on a first attempt and the fetched address on the retry.
        requester = new CustomDns(ip);
        ApiClient.create(SdkConfig.PASSPORT_HOST, requester)
                .withService()
                .post(SdkConfig.LOGIN_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(final ApiExceptions.ApiException error) {
                        // Without a listener a failure is dropped entirely: no retry and no
                        // report.
                        if (listener != null) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                // This failure belongs to the retry, so the flag is cleared, the
                                // caller is told, and the type-2 report goes out with the address
                                // that failed.
                                if (ipFetching) {
                                    ipFetching = false;
                                    listener.onError(TextUtils.isEmpty(error.message) ? "login fail" : error.message);
                                    if (type == 2) {
                                        // The DNS-resolved passport address is read before the
                                        // report so it can be set beside the fetched ip it was
                                        // compared with.
                                        final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                        final String stat = String.valueOf(error.code);
                                        NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                            @Override
                                            public void onResult(String result) {
                                                GameActionController.getInstance().reportLogin(context, String.valueOf(source), "21", error.message, String.valueOf(error.code), "2", channel, "1", stat, result, dnsIp, ip);
                                            }

                                            @Override
                                            public void onApiError(ApiExceptions.ApiException error) {
                                                GameActionController.getInstance().reportLogin(context, String.valueOf(source), "21", error.message, String.valueOf(error.code), "2", channel, "1", stat, "", dnsIp, ip);
                                            }
                                        });
                                    }
                                    // The fetched address is discarded once the retry has failed,
                                    // so the next login starts without it.
                                    ip = "";
                                } else {
                                    // First failure: ask for a passport address; only if that
                                    // works is the flag set and the login run again.
                                    AccountManager.getInstance().fetchPassportConfig(new ResultCallback<String>() {
                                        @Override
                                        public void onResult(String result) {
                                            // The flag must be set before the recursive call so
                                            // the retry's failure path takes the give-up branch
                                            // instead of fetching again.
                                            ipFetching = true;
                                            ip = result;
                                            AppLog.debug("Matrix Fetch IP " + ip);
                                            requestLogin(context, type, source, authCookie, channel, listener);
                                        }

                                        @Override
                                        public void onApiError(ApiExceptions.ApiException error2) {
                                            // The config fetch failed, so the caller hears the
                                            // original login error, not error2.
                                            listener.onError(TextUtils.isEmpty(error.message) ? "login fail" : error.message);
                                            if (type == 2) {
                                                final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                                final String stat = String.valueOf(error.code);
                                                NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                                    @Override
                                                    public void onResult(String result) {
                                                        GameActionController.getInstance().reportLogin(context, String.valueOf(source), "21", error.message, stat, "2", channel, "1", stat, result, dnsIp, ip);
                                                    }

                                                    @Override
                                                    public void onApiError(ApiExceptions.ApiException error3) {
                                                        GameActionController.getInstance().reportLogin(context, String.valueOf(source), "21", error3.message, stat, "2", channel, "1", stat, "", dnsIp, ip);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Offline: no retry is tried. For type 2 the code is replaced by
                                // 1004 and the report carries "2" and empty addresses.
                                listener.onError(TextUtils.isEmpty(error.message) ? "login fail" : error.message);
                                if (type == 2) {
                                    // error.code is changed on the exception object itself, so
                                    // stat reads 1004.
                                    error.code = 1004;
                                    String stat = String.valueOf(error.code);
                                    GameActionController.getInstance().reportLogin(context, String.valueOf(source), "21", error.message, stat, "2", channel, "2", stat, "", "", "");
                                }


                            }

                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // A00000 is the only success code; the user is parsed from
                            // data.userinfo, and data also gives the VIP object.
                            if ("A00000".equals(result.getString("code"))) {
                                JSONObject data = result.getJSONObject("data");
                                JSONObject userinfo = data.getJSONObject("userinfo");
                                UserInfo user = parseUser(userinfo, authCookie, data);
                                // Type 2 forces source 29 on the user, while the reports still
                                // send the source argument.
                                if (type == 2) {
                                    user.source = 29;
                                } else {
                                    user.source = source;
                                }
                                if (listener != null) {
                                    listener.onSuccess(user);
                                }
                            } else {
                                if (listener != null) {
                                    if (type == 2) {
                                        // A refused retry is reported with the extra network data;
                                        // a refused first attempt is reported at once with "2" and
                                        // empty code fields.
                                        if (ipFetching) {
                                            final String stat = result.getString("code");
                                            final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                            final String message = result.getString("msg");
                                            NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                                @Override
                                                public void onResult(String result) {
                                                    GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", message, stat, "2", channel, "1", stat, result, dnsIp, ip);
                                                }

                                                @Override
                                                public void onApiError(ApiExceptions.ApiException error) {
                                                    GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", message, stat, "2", channel, "1", stat, "", dnsIp, ip);
                                                }
                                            });
                                        } else {
                                            String msg = result.getString("msg");
                                            GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", msg, "", "2", channel, "2", "", "", "", ip);
                                        }
                                    }
                                    // The caller hears the server's msg after the report was
                                    // issued; a missing msg throws and ends in the catch instead.
                                    listener.onError(result.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unreadable answer: type-2 reports carry the exception text, and the
                            // caller always gets "login fail".
                            if (listener != null) {
                                if (type == 2) {
                                    if (ipFetching) {
                                        final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                        NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                            @Override
                                            public void onResult(String result) {
                                                GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", e.toString(), "", "2", channel, "1", "", result, dnsIp, ip);
                                            }

                                            @Override
                                            public void onApiError(ApiExceptions.ApiException error) {
                                                GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", error.toString(), "", "2", channel, "1", "", "", dnsIp, ip);
                                            }
                                        });
                                    } else {
                                        NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                            @Override
                                            public void onResult(String result) {
                                                String dnsIp = "";
                                                GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", e.toString(), "", "2", channel, "2", "", result, dnsIp, ip);
                                            }

                                            @Override
                                            public void onApiError(ApiExceptions.ApiException error) {
                                                String dnsIp = "";
                                                GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", error.toString(), "", "2", channel, "2", "", "", dnsIp, ip);
                                            }
                                        });
                                    }
                                }
                                listener.onError("login fail");
                            }
                        }
                        // Every answer that reaches onSuccess ends the retry cycle: flag and
                        // address are cleared whether login worked or not.
                        ipFetching = false;
                        ip = "";

                    }
                });
    }

    /**
     * Continues a login from an earlier passport answer: on A00000 the cookie value in
     * data.cookie_qencry is passed to requestLogin as type 2, so the login gets source 29 and its
     * failures are reported there.
     */
    public void handleLoginResponse(Context context, final int source, JSONObject result, final String channel, final Listener<UserInfo> listener) {
        try {
            if ("A00000".equals(result.getString("code"))) {
                JSONObject data = result.getJSONObject("data");
                JSONObject cookieJson = data.getJSONObject("cookie_qencry");
                String ncookie = cookieJson.getString("value");
                // The wrapper only forwards to the caller's listener and lets it be null;
                // requestLogin itself skips reports and retries when given a null listener, which
                // this wrapper never is.
                requestLogin(context, 2, source, ncookie, channel, new Listener<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if (listener != null) {
                            listener.onSuccess(userInfo);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (listener != null) {
                            listener.onError(msg);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    // code and msg are read before the report; a missing field throws here and the
                    // catch reports the exception text instead.
                    final String code = result.getString("code");
                    final String msg = result.getString("msg");
                    NetworkUtils.fetchData(context, new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", msg, code, "2", channel, "2", code, result, "", "");
                        }

                        @Override
                        public void onApiError(ApiExceptions.ApiException error) {
                            GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", msg, code, "2", channel, "2", code, "", "", "");
                        }
                    });
                    listener.onError(result.getString("msg"));
                }
            }
        } catch (final JSONException e) {
            // A cookie object or value that cannot be read also ends up here, with a "login fail"
            // message for the caller.
            e.printStackTrace();
            final String msg = e.toString();
            if (listener != null) {
                NetworkUtils.fetchData(context, new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", msg, "", "2", channel, "2", "", result, "", "");

                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        GameActionController.getInstance().reportLogin(context, String.valueOf(source), "1", msg, "", "2", channel, "2", "", "", "", "");
                    }
                });
                listener.onError("login fail");
            }


        }
    }

    /**
     * Fetches the login key for the current uid from the pay host. A good answer stores time and
     * sign on the singleton, raises PingBackManager.dupLevel, tells the listener, then runs
     * refreshAuthcookie with that time.
     */
    public void fetchLoginKey(final Context context, final Listener<UserInfo> listener) {
        final String url = SdkConfig.PAY_HOST;
        Map<String, String> params = new HashMap<>();
        // uid comes from the last parseUser; it is null if no login has happened yet.
        params.put("uid", uid);

        ApiClient.create(url)
                .withService()
                .get("ver2/interface/pay/loginkey", params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            // Message and code are joined with a dash, e.g. message "timeout" and
                            // code 500 give "timeout-500".
                            String errorMsg = error.message + "-" + error.code;
                            listener.onError(TextUtils.isEmpty(errorMsg) ? "get sign error" : errorMsg);

                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u751f\u6210\u767b\u5f55\u7b7e\u540d\u4fe1\u606f\u5931\u8d25");
                                return;
                            }
                            UserInfo user = UserInfo.getInstance();
                            user.time = result.getString("time");
                            user.sign = result.getString("sign");

                            // The counter goes up before the listener hears of success, on every
                            // good answer.
                            PingBackManager.dupLevel++;

                            if (listener != null) {
                                listener.onSuccess(user);
                            }

                            // getTime() must be decimal digits for Long.parseLong; this runs after
                            // the listener was told of success, and only JSONException is caught
                            // below.
                            refreshAuthcookie(context, Long.parseLong(getTime()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError("get sign error");
                            }
                        }
                    }
                });
    }

    /**
     * 验证短信验证码
     *
     * @param smsCode 短信验证码
     */
    public static void verifyPhoneCode(final Context context, String phone, String authCookie, String smsCode, final Listener<Boolean> listener) {

        // requestType 6 and serviceId 1 select the check of a code sent to a phone; QC005 is
        // requestNonce as buildSignedParams last set it, or "" if it has not run.
        Map<String, String> params = new HashMap<>();
        params.put("requestType", "6");
        params.put("cellphoneNumber", phone);
        params.put("authcookie", authCookie);
        params.put("serviceId", "1");
        params.put("QC005", requestNonce);
        params.put("vcode", smsCode);
        params.put("area_code", SdkConfig.AREA_CODE);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        ApiClient.create(SdkConfig.PASSPORT_HOST)
                .withService()
                .get(SdkConfig.SMS_CODE_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u83b7\u53d6\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
                                return;
                            }
                            String code = result.getString("code");

                            // A00000 is success; P00107 reaches onError as the bare code so the
                            // caller can test for it; any other code reaches onError as its msg.
                            if (code.equals("A00000")) {
                                listener.onSuccess(true);
                            } else if (code.equals("P00107")) {
                                listener.onError("P00107");
                            } else {
                                listener.onError(result.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(e.toString());
                        }
                    }
                });
    }

    /**
     * Trades an SMS auth code, with the cookie and phone, for a token from data.token.
     */
    public static void exchangeAuthCode(String authCode, String authCookie, String phone, final Listener<String> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("authCode", authCode);
        params.put("authcookie", authCookie);
        params.put("cellphoneNumber", phone);
        params.put("requestType", "6");
        params.put("serviceId", "1");
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        ApiClient.create(SdkConfig.PASSPORT_HOST)
                .withService()
                .get(SdkConfig.AUTH_CODE_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            String code = result.getString("code");
                            // An empty code string calls neither listener method.
                            if (!TextUtils.isEmpty(code)) {
                                if (code.equals("A00000")) {
                                    // getJSONObject throws when data is missing, so that case
                                    // reaches onError as the exception text.
                                    JSONObject data = result.getJSONObject("data");
                                    if (data != null) {
                                        listener.onSuccess(data.getString("token"));
                                    } else {
                                        listener.onError("\u9a8c\u8bc1\u5931\u8d25");
                                    }

                                } else {
                                    listener.onError(result.getString("msg"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(e.toString());
                        }
                    }
                });
    }

    /**
     * Logs in by device identity. macid is read from the QIYIID preferences, or created from
     * StatReporter2's device id and stored so later logins send the same value. type "2" gives
     * source 30 and any other type 28; failures may retry once with a fetched address, as in
     * requestLogin.
     */
    public void loginByDevice(final Context context, final String type, final String sourceId, final Listener<UserInfo> listener) {
        String macId = PrefsWrapper.getInstance(context, "QIYIID").getString("macid");
        if (TextUtils.isEmpty(macId)) {
            macId = StatReporter2.getInstance(context).getDeviceId2(context);
            PrefsWrapper.getInstance(context, "QIYIID").putString("macid", macId);
        }

        Map<String, String> params = new HashMap<>();
        params.put("macid", macId);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        String deviceName = DeviceInfo.getDeviceName();
        params.put("device_name", deviceName != null ? deviceName : "");
        // The device id is trimmed so stray spaces do not reach the signed string.
        params.put("device_id", DeviceInfo.getDeviceId(context).trim());
        if (SdkConfig.LANG != null) {
            params.put("lang",SdkConfig.LANG);
        }
        // The signature covers the map as it stands here; qd_sc is added after signing, so it is
        // not part of its own input.
        String s = SignUtil.signParams(params);
        Qidun qidun = new Qidun();
        // The application context is passed, not the caller's context, and the result is sent as
        // qd_sc.
        String result = qidun.qdc(context.getApplicationContext(), s, "gamesdk");
        params.put("qd_sc", result);
        requester = new CustomDns(ip);
        ApiClient.create(SdkConfig.SDK_HOST, requester)
                .withService()
                .get(SdkConfig.DEVICE_LOGIN_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            // Kept so a later success report can say which error came before it.
                            errorCode = String.valueOf(error.code);
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                final String stat = String.valueOf(error.code);
                                // fetchData answers at once and clears ipFetching when the retry
                                // failed, so whether this attempt was the retry is read first.
                                final boolean retried = ipFetching;
                                NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String result) {
                                        // On a first failure ipFetching is false, so this callback
                                        // does nothing and the address fetch below drives the
                                        // retry; only a failed retry reports and tells the caller
                                        // here.
                                        if (ipFetching) {
                                            ipFetching = false;
                                            final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                            GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "21", error.message, stat, "1", stat, result, dnsIp, ip);
                                            ip = "";
                                            // The caller hears the login error only after the
                                            // report is issued and the fetched address is cleared.
                                            listener.onError(error.message);
                                        }
                                    }

                                    @Override
                                    public void onApiError(ApiExceptions.ApiException error2) {
                                        if (ipFetching) {
                                            ipFetching = false;
                                            final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                            GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "21", error2.message, stat, "1", stat, "", dnsIp, ip);
                                            ip = "";
                                            listener.onError(error2.message);
                                        }
                                    }
                                });
                                // The address lookup starts only when this attempt was not
                                // already the retry. On success it sets the flag and calls
                                // loginByDevice again.
                                if (!retried) AccountManager.getInstance().fetchPassportConfig(new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String result) {
                                        ipFetching = true;
                                        ip = result;
                                        AppLog.info("Matrix Fetch IP " + ip);
                                        loginByDevice(context, type, sourceId, listener);
                                    }

                                    @Override
                                    public void onApiError(ApiExceptions.ApiException error2) {
                                        // No address could be fetched: the original error is
                                        // reported with the extra network data, then the caller
                                        // hears it.
                                        final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                        NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                            @Override
                                            public void onResult(String result) {
                                                GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "21", error.message, stat, "1", stat, result, dnsIp, ip);

                                            }

                                            @Override
                                            public void onApiError(ApiExceptions.ApiException error) {
                                                GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "21", error.message, stat, "1", stat, "", dnsIp, ip);
                                            }
                                        });
                                        listener.onError(error.message);
                                    }
                                });

                            } else {
                                // Offline: no retry. The code becomes 1004, the report carries "2"
                                // and empty addresses, and the caller hears the original message.
                                error.code = 1004;
                                final String stat = String.valueOf(error.code);
                                NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String result) {
                                        final String dnsIp = "";
                                        GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "21", error.message, stat, "2", stat, result, dnsIp, "");
                                    }

                                    @Override
                                    public void onApiError(ApiExceptions.ApiException error2) {
                                        final String dnsIp = "";
                                        GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "21", error2.message, stat, "2", stat, "", dnsIp, "");
                                    }
                                });

                                listener.onError(error.message);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if ("A00000".equals(result.getString("code"))) {

                                JSONObject data = result.getJSONObject("data");
                                JSONObject userinfo = data.getJSONObject("userinfo");
                                // Device login returns its own authcookie in data, which parseUser
                                // stores on the singleton.
                                String authCookie = data.getString("authcookie");
                                UserInfo user = parseUser(userinfo, authCookie, data);
                                if (type.equals("2")) {
                                    user.source = 30;
                                } else {
                                    user.source = 28;
                                }
                                // The caller hears of success before the report, so a report
                                // failure cannot hold back the login.
                                if (listener != null) {
                                    listener.onSuccess(user);
                                }
                                // Reports are sent only when AccountManager says reporting is
                                // enabled; a retry success sends "1" with extra network data, a
                                // first-time success "2" without.
                                if (AccountManager.getInstance().isEnabled()) {
                                    if (ipFetching) {
                                        final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                        NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                            @Override
                                            public void onResult(String result) {

                                                GameActionController.getInstance().reportLoginSuccess(context, type, String.valueOf(sourceId), "1", errorCode, result, dnsIp, ip);
                                                ip = "";
                                            }

                                            @Override
                                            public void onApiError(ApiExceptions.ApiException error2) {
                                                GameActionController.getInstance().reportLoginSuccess(context, type, String.valueOf(sourceId), "1", errorCode, "", dnsIp, ip);
                                                ip = "";
                                            }
                                        });
                                    } else {
                                        final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                        GameActionController.getInstance().reportLoginSuccess(context, type, String.valueOf(sourceId), "2", errorCode, "", dnsIp, ip);
                                        ip = "";
                                    }
                                }
                            } else {
                                // A refused answer is reported with "2" even when it came from the
                                // retry, then the caller hears msg.
                                if (AccountManager.getInstance().isEnabled()) {
                                    final String stat = result.getString("code");
                                    final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                    final String message = result.getString("msg");
                                    NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                        @Override
                                        public void onResult(String result) {

                                            GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "1", message, stat, "2", stat, result, dnsIp, ip);
                                            ip = "";
                                        }

                                        @Override
                                        public void onApiError(ApiExceptions.ApiException error) {
                                            GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "1", message, stat, "2", stat, "", dnsIp, ip);
                                            ip = "";
                                        }
                                    });

                                }
                                if (listener != null) {
                                    String msg = result.getString("msg");
                                    listener.onError(msg);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // An unreadable answer is reported with the exception message; the
                            // extra network data is gathered only on the retry path.
                            if (AccountManager.getInstance().isEnabled()) {
                                if (ipFetching) {
                                    final String dnsIp = AccountManager.getInstance().resolvePassportIp();
                                    NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                        @Override
                                        public void onResult(String result) {

                                            GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "1", e.getMessage(), "", "1", "", result, dnsIp, ip);
                                            ip = "";
                                        }

                                        @Override
                                        public void onApiError(ApiExceptions.ApiException error) {
                                            GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "1", error.getMessage(), "", "1", "", "", dnsIp, ip);
                                            ip = "";
                                        }
                                    });
                                } else {
                                    final String dnsIp = "";
                                    GameActionController.getInstance().reportLoginDetail(context, type, String.valueOf(sourceId), "1", e.getMessage(), "", "2", "", "", dnsIp, ip);
                                    ip = "";
                                }
                            }
                            if (listener != null) {
                                listener.onError(e.toString());
                            }
                        }
                        // Ends any retry cycle; the address itself is cleared inside the report
                        // branches.
                        ipFetching = false;
                    }
                });
    }

    /**
     * 用户台生成token
     */
    public void fetchToken(final Context context, final Listener<String> listener) {
        // Asks the SDK host for a token tied to platform and device; the map is signed first and
        // qd_sc added after, as in loginByDevice.
        Map<String, String> tokenMap = new HashMap<>();
        tokenMap.put("agenttype", SdkConfig.AGENT_TYPE);
        tokenMap.put("ptid", SdkConfig.platformId);
        tokenMap.put("device_id", DeviceInfo.getDeviceId(context));
        String s = SignUtil.signParams(tokenMap);
        Qidun qidun = new Qidun();
        String result = qidun.qdc(context.getApplicationContext(), s, "gamesdk");
        tokenMap.put("qd_sc", result);
        ApiClient.create(SdkConfig.SDK_HOST)
                .withService()
                .get(SdkConfig.TOKEN_PATH, tokenMap, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u751f\u6210token\u5931\u8d25");
                                return;
                            }
                            // A00000 with data gives data.token; any other code gives msg.
                            if ("A00000".equals(result.getString("code"))) {
                                JSONObject data = result.getJSONObject("data");
                                if (data != null) {
                                    listener.onSuccess(data.getString("token"));
                                } else {
                                    listener.onError(result.getString("msg"));
                                }
                            } else {
                                listener.onError(result.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(e.toString());
                        }
                    }
                });
    }

    /**
     * 用户台验证token
     */
    public void verifyToken(Context context, String authCookie, String token, final Listener<Boolean> listener) {
        // Checks a token against an auth cookie; the map is signed before qd_sc is added.
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("token", token);
        String s = SignUtil.signParams(params);
        Qidun qidun = new Qidun();
        final String result = qidun.qdc(context.getApplicationContext(), s, "gamesdk");
        params.put("qd_sc", result);
        ApiClient.create(SdkConfig.SDK_HOST)
                .withService()
                .get(SdkConfig.VERIFY_TOKEN_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            try {
                                if ("A00000".equals(result.getString("code"))) {
                                    JSONObject data = result.getJSONObject("data");
                                    if (data != null) {
                                        // Only the string "true" in data.verify counts as
                                        // verified; anything else sends the server msg to onError.
                                        if (data.getString("verify").equals("true")) {
                                            listener.onSuccess(true);
                                        } else {
                                            listener.onError(result.getString("msg"));
                                        }
                                    }
                                } else {
                                    listener.onError(result.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(e.toString());
                            }
                        }
                    }
                });
    }

    public void loginByToken(Context context, final String token, final Listener<UserInfo> listener) {
        // Logs in with a token; on A00000 the user comes from data.userinfo with the cookie from
        // data.authcookie, and source is set to 20.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        String s = SignUtil.signParams(params);
        Qidun qidun = new Qidun();
        String result = qidun.qdc(context.getApplicationContext(), s, "gamesdk");
        params.put("qd_sc", result);
        ApiClient.create(SdkConfig.SDK_HOST)
                .withService()
                .get(SdkConfig.TOKEN_LOGIN_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            try {
                                if ("A00000".equals(result.getString("code"))) {
                                    JSONObject data = result.getJSONObject("data");
                                    JSONObject userinfo = data.getJSONObject("userinfo");
                                    UserInfo user = parseUser(userinfo, data.getString("authcookie"), data);
                                    user.source = 20;
                                    listener.onSuccess(user);
                                } else {
                                    listener.onError(result.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(e.toString());
                            }
                        }
                    }
                });
    }


    /**
     * First fetches the passport server time, then builds a BASE_URL query carrying that timestamp
     * and a new requestNonce, and hands the URL to the listener. If the time fetch fails, onError
     * is empty, so the listener gets no call and requestNonce keeps its old value.
     */
    public void buildSignedParams(final Context context, final Listener<String> listener) {

        fetchServerTime(context, new Listener<String>() {
            @Override
            public void onSuccess(String parameter) {
                buildParams(parameter);
            }

            @Override
            public void onError(String errorMsg) {
            }

            // Runs only from onSuccess, with the server time string.
            public void buildParams(String time) {

                Map<String, String> params = new HashMap<>();
                params.put("timestamp", time);
                params.put("agenttype", SdkConfig.AGENT_TYPE);
                params.put("ptid", SdkConfig.platformId);
                params.put("device_id", DeviceInfo.getDeviceId(context));
                params.put("device_name", DeviceInfo.getDeviceName());
                // Example: device id "abc " and millis 12345 give "abc12345". The same value is
                // sent as QC005 here and later by verifyPhoneCode.
                requestNonce = DeviceInfo.getDeviceId(context).trim() + String.valueOf(System.currentTimeMillis());
                params.put("QC005", requestNonce);
                // The map's entries become query parameters of BASE_URL, encoded as UTF-8.
                String url = ApiClient.appendQuery(SdkConfig.BASE_URL, params, "UTF-8");

                if (listener != null) {
                    listener.onSuccess(url);
                }
            }
        });
    }

    /**
     * Reads the passport server time as text from data.time of an A00000 answer; any other code
     * goes to onError with msg.
     */
    private static void fetchServerTime(final Context context, final Listener<String> listener) {
        String passportUrl = SdkConfig.PASSPORT_HOST;

        ApiClient.create(passportUrl)
                .withService()
                .get(SdkConfig.SERVER_TIME_PATH, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            // An empty error message is replaced by "get echotime fail" so the
                            // caller always gets text.
                            listener.onError(TextUtils.isEmpty(error.message) ? "get echotime fail" : error.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u83b7\u53d6\u65f6\u95f4\u5931\u8d25");
                                return;
                            }
                            if ("A00000".equals(result.getString("code"))) {
                                if (listener != null) {
                                    listener.onSuccess(result.getJSONObject("data").getString("time"));
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(result.getString("msg"));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (listener != null) {
                                listener.onError("get echotime fail");
                            }

                        }
                    }
                });
    }

    /**
     * Changes the password. isRsa is always "1", and a null token is sent as "". On A00000 the new
     * cookie from data.authcookie replaces the stored one.
     */
    public void updatePassword(Context context, String authCookie, String oriPass, String newPass, String token, final Listener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("oldpass", oriPass);
        params.put("newpass", newPass);
        params.put("token", token != null ? token : "");
        params.put("isRsa", "1");
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        ApiClient.create(SdkConfig.SDK_HOST)
                .withService()
                .post(SdkConfig.UPDATE_PASSWORD_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            // Transport errors reach the caller as a fixed message, without the
                            // server detail.
                            listener.onError("update password fail");
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if ("A00000".equals(result.getString("code"))) {
                                JSONObject data = result.getJSONObject("data");
                                // The field is set on this object and again through getInstance();
                                // when this object is the singleton both writes hit the same
                                // field.
                                UserInfo.this.authCookie = data.getString("authcookie");
                                UserInfo.getInstance().setAuthCookie(UserInfo.this.authCookie);
                                if (listener != null) {
                                    listener.onSuccess(true);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(result.getString("msg"));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError("update password fail");
                            }
                        }
                    }
                });
    }

    /**
     * Loads the cloud switches for this game and source. Eight POS flags and POS43_SOURCE_NAME are
     * reset first, so those positions stay off unless the answer turns them on; POS5, POS10 and
     * POS14 are not reset and keep earlier values when absent.
     */
    public void loadCloudSettings(final Context context, final Listener<Boolean> listener) {
        SdkConfig.POS19_ENABLED = false;
        SdkConfig.POS16_ENABLED = false;
        SdkConfig.POS23_ENABLED = false;
        SdkConfig.POS24_ENABLED = false;
        SdkConfig.POS32_ENABLED = false;
        SdkConfig.POS36_ENABLED = false;
        SdkConfig.POS33_ENABLED = false;
        SdkConfig.POS43_ENABLED = false;
        SdkConfig.POS43_SOURCE_NAME = "";
        // fr "17" and platform "4" are sent and also form part of the signed string, so both
        // places must change together.
        String fr = "17";
        String service = "Production.cloudSettings";
        Map<String, String> params = new HashMap<>();
        params.put("fr", fr);
        String game_id = AppConfig.getInstance().getGameId();
        String source_name = AppConfig.getInstance().getSource();
        params.put("game_id", game_id);
        params.put("platform_id", "4");
        params.put("source_name", source_name);
        String salt = "YOUR_SIGN_SALT";
        // Fields are joined by "|" in a fixed order. Example: game "100", source "abc" give
        // "17|100|4|Production.cloudSettings|abc|" followed by the salt, then SignUtil.sign of
        // that string is sent as sign.
        String md = fr + "|" + game_id + "|4|" + service + "|" + source_name + "|" + salt;
        String md5 = SignUtil.sign(md);
        params.put("sign", md5);
        ApiClient.create(SdkConfig.CLOUD_HOST)
                .withService()
                .get("ver2/sdk/index.php?service=Production.cloudSettings", params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            listener.onError(error.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u83b7\u53d6\u4fe1\u606f\u5931\u8d25");
                                return;
                            }
                            // Success here is ret equal to "200", not the A00000 code the passport
                            // calls use.
                            if (result.getString("ret").equals("200")) {
                                JSONObject data = result.getJSONObject("data");
                                JSONArray info = data.getJSONArray("info");
                                // An empty info array ends with data.msg as the error, and the
                                // reset flags stay off.
                                if (info == null || info.length() == 0) {
                                    listener.onError(data.getString("msg"));
                                    return;
                                }

                                // Entries apply in order, so a later entry for the same position
                                // overwrites an earlier one; an id not listed here is skipped.
                                for (int i = 0; i < info.length(); ++i) {
                                    JSONObject aninfo = info.getJSONObject(i);

                                    if ("5".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS5_ENABLED = true;
                                        } else {
                                            SdkConfig.POS5_ENABLED = false;
                                        }
                                    } else if ("10".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS10_ENABLED = true;
                                        } else {
                                            SdkConfig.POS10_ENABLED = false;
                                        }
                                    } else if ("14".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS14_ENABLED = true;
                                        } else {
                                            SdkConfig.POS14_ENABLED = false;
                                        }
                                    } else if ("16".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS16_ENABLED = true;
                                            // FREQUENCE is shared with position 24: when both are
                                            // on, the one that comes later in the array sets it.
                                            SdkConfig.FREQUENCE = aninfo.getInt("frequence");
                                        } else {
                                            SdkConfig.POS16_ENABLED = false;
                                        }
                                    } else if ("19".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS19_ENABLED = true;
                                        } else {
                                            SdkConfig.POS19_ENABLED = false;
                                        }
                                    } else if ("23".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS23_ENABLED = true;
                                        } else {
                                            SdkConfig.POS23_ENABLED = false;
                                        }
                                    } else if ("24".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS24_ENABLED = true;
                                            // A missing frequence throws JSONException; flags set
                                            // by earlier entries remain, and the caller gets the
                                            // exception text.
                                            SdkConfig.FREQUENCE = aninfo.getInt("frequence");
                                        } else {
                                            SdkConfig.POS24_ENABLED = false;
                                        }
                                    } else if ("32".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS32_ENABLED = true;
                                        } else {
                                            SdkConfig.POS32_ENABLED = false;
                                        }
                                    } else if ("33".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS33_ENABLED = true;
                                        } else {
                                            SdkConfig.POS33_ENABLED = false;
                                        }
                                    } else if ("36".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS36_ENABLED = true;
                                        } else {
                                            SdkConfig.POS36_ENABLED = false;
                                        }
                                    } else if ("43".equals(aninfo.getString("position_id"))) {
                                        if ("1".equals(aninfo.getString("status"))) {
                                            SdkConfig.POS43_ENABLED = true;
                                            // The source name is taken only when position 43 is
                                            // on; otherwise it keeps the "" set before the
                                            // request.
                                            SdkConfig.POS43_SOURCE_NAME = aninfo.getString("source_name");
                                        } else {
                                            SdkConfig.POS43_ENABLED = false;
                                        }
                                    }
                                }
                                if (listener != null) {
                                    listener.onSuccess(true);
                                }
                            } else {
                                listener.onError(result.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(e.toString());
                            }
                        }
                    }
                });
    }


    /**
     * Asks whether an ID card is on file. The sense is inverted: no card gives onSuccess(true),
     * meaning the check is still needed, while a known card is stored and reported through
     * onError.
     */
    public void checkIdVerified(final Context context, final Listener<Boolean> listener) {

        Map<String, String> param = new HashMap<>();
        String authcookie = getInstance().authCookie;
        param.put("authcookie", authcookie != null ? authcookie : "");
        param.put("agenttype", SdkConfig.AGENT_TYPE);
        ApiClient.create(SdkConfig.SDK_HOST)
                .withService()
                .get(SdkConfig.ID_CARD_PATH, param, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            listener.onError(error.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u83b7\u53d6\u4fe1\u606f\u5931\u8d25");
                                return;
                            }
                            if (result.getString("code").equals("A00000")) {
                                JSONObject data = result.getJSONObject("data");
                                if (data != null) {
                                    String idcard = data.getString("id_card");
                                    String realname = data.getString("real_name");
                                    // An empty id_card means no verification is on file yet.
                                    if (StringUtils2.isEmpty(idcard)) {
                                        if (listener != null) {
                                            listener.onSuccess(true);
                                        }
                                    } else {
                                        // The card is recorded in the IDVERIFY preferences under
                                        // the user session's uid, and copied into that session.
                                        PrefsWrapper.getInstance(context, "IDVERIFY").putBoolean(AccountManager.getInstance().getUserSession().getUid(), true);
                                        AccountManager.getInstance().getUserSession().setIdCard(idcard);
                                        AccountManager.getInstance().getUserSession().setRealName(realname);

                                        if (listener != null) {
                                            // This onError means the card already exists, not that
                                            // the call failed.
                                            listener.onError("\u8eab\u4efd\u8bc1\u4fe1\u606f\u5b58\u5728");
                                        }

                                    }

                                } else {
                                    if (listener != null) {
                                        listener.onError(result.getString("msg"));
                                    }
                                }

                            } else {
                                if (listener != null) {
                                    listener.onError(result.getString("msg"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(e.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Submits a real name and ID card with the stored cookie; on A00000 the listener hears true
     * and the two values are then stored on the singleton.
     */
    public void verifyRealName(Context context, final String realName, final String idCard, final Listener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        String authCookie = getInstance().authCookie;
        params.put("authcookie", authCookie != null ? authCookie : "");
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("real_name", realName);
        params.put("idcard", idCard);
        ApiClient.create(SdkConfig.PASSPORT_HOST)
                .withService()
                .get(SdkConfig.REAL_NAME_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            listener.onError(error.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u5b9e\u540d\u8ba4\u8bc1\u5931\u8d25");
                                return;
                            }
                            if (result.getString("code").equals("A00000")) {

                                if (listener != null) {
                                    // The listener is told before the fields are set, so a
                                    // listener that reads them at once still sees the old values.
                                    listener.onSuccess(true);
                                    UserInfo.getInstance().setRealName(realName);
                                    UserInfo.getInstance().setIdCard(idCard);
                                }
                            } else {
                                listener.onError(result.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(e.toString());
                            }
                        }

                    }
                });
    }

    /**
     * Like verifyRealName, but except for transport errors every result arrives as onSuccess: true
     * on A00000, false for a null answer, another code or a read error.
     */
    public void verifyRealNameWithFlag(Context context, final String realName, final String idCard, final Listener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        final UserInfo user = getInstance();
        String authCookie = user.authCookie;
        params.put("authcookie", authCookie != null ? authCookie : "");
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("real_name", realName);
        params.put("idcard", idCard);
        ApiClient.create(SdkConfig.PASSPORT_HOST)
                .withService()
                .get(SdkConfig.REAL_NAME_PATH, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (listener != null) {
                            listener.onError(error.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onSuccess(false);
                                return;
                            }
                            if (result.getString("code").equals("A00000")) {

                                if (listener != null) {
                                    listener.onSuccess(true);
                                    UserInfo.getInstance().setRealName(realName);
                                    UserInfo.getInstance().setIdCard(idCard);
                                    // The IDVERIFY flag is stored under the uid of the user
                                    // captured when the call began.
                                    PrefsWrapper.getInstance(context, "IDVERIFY").putBoolean(user.getUid(), true);
                                    // the check passed: a login stopped by a failed check stands again
                                    AccountManager.getInstance().setIdVerifyPassed(true);
                                    AccountManager.getInstance().loginFinished = true;
                                }
                            } else {
                                listener.onSuccess(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onSuccess(false);
                            }
                        }
                    }
                });
    }

    /**
     * Lists mall addresses. Two maps are built with the same fields; only the unsigned copy also
     * gets the key plus DateUtils.currentDateTimeKey(), is sorted and turned into a query string,
     * and SignUtil.sign of that becomes the token sent with params.
     */
    public void fetchAddressList(final Context context, String page, String limit, final Listener<JSONObject> listener) {
        Map<String, String> unsignedParams = new HashMap<>();
        String uid = getInstance().getUid();
        unsignedParams.put("user_id", uid);
        unsignedParams.put("r", "UserGrowth/Mall/AddressList");
        // Empty page and limit are left out of both maps, so the signature covers exactly the
        // fields sent.
        if (!TextUtils.isEmpty(page)) unsignedParams.put("page", page);
        if (!TextUtils.isEmpty(limit)) unsignedParams.put("limit", limit);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", uid);
        params.put("r", "UserGrowth/Mall/AddressList");

        if (!TextUtils.isEmpty(page)) params.put("page", page);
        if (!TextUtils.isEmpty(limit)) params.put("limit", limit);
        String key = "YOUR_ADDRESS_LIST_KEY";
        // The key is never sent; the receiving side must rebuild it from the same time key to
        // match the token.
        unsignedParams.put("key", key + DateUtils.currentDateTimeKey());
        String queryString = UrlParams.toQueryString(UrlParams.sortParams(unsignedParams));
        params.put("token", SignUtil.sign(queryString));


        ApiClient.create(SdkConfig.MALL_HOST)
                .withService()
                .get("ver2/index.php", params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result == null) {
                            listener.onError("\u83b7\u53d6\u7528\u6237\u5730\u5740\u5931\u8d25");

                        } else {
                            // The whole answer goes to the caller unread; its status field is not
                            // checked here.
                            listener.onSuccess(result);
                        }
                    }
                });
    }


    /**
     * Adds a mall address, signed the same way as fetchAddressList; empty fields are left out of
     * both maps, and is_default is always "1".
     */
    public void addAddress(final Context context, String receiver, String cellphone, String province,
                           String city, String district, String street, String zipcode,
                           final Listener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        String uid = getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            params.put("user_id", uid);
        }
        params.put("r", "UserGrowth/Mall/AddAddress");
        if (!TextUtils.isEmpty(receiver)) params.put("receive_person", receiver);
        if (!TextUtils.isEmpty(cellphone)) params.put("cellphone", cellphone);
        if (!TextUtils.isEmpty(province)) params.put("province", province);
        if (!TextUtils.isEmpty(city)) params.put("city", city);
        if (!TextUtils.isEmpty(district)) params.put("district", district);
        if (!TextUtils.isEmpty(street)) params.put("street", street);
        if (!TextUtils.isEmpty(zipcode)) params.put("zipcode", zipcode);
        params.put("is_default", "1");

        Map<String, String> unssignedParams = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            unssignedParams.put("user_id", uid);
        }
        unssignedParams.put("r", "UserGrowth/Mall/AddAddress");
        if (!TextUtils.isEmpty(receiver)) unssignedParams.put("receive_person", receiver);
        if (!TextUtils.isEmpty(cellphone)) unssignedParams.put("cellphone", cellphone);
        if (!TextUtils.isEmpty(province)) unssignedParams.put("province", province);
        if (!TextUtils.isEmpty(city)) unssignedParams.put("city", city);
        if (!TextUtils.isEmpty(district)) unssignedParams.put("district", district);
        if (!TextUtils.isEmpty(street)) unssignedParams.put("street", street);
        if (!TextUtils.isEmpty(zipcode)) unssignedParams.put("zipcode", zipcode);
        unssignedParams.put("is_default", "1");

        String key = "YOUR_ADD_ADDRESS_KEY";
        unssignedParams.put("key", key + DateUtils.currentDateTimeKey());
        String queryString = UrlParams.toQueryString(UrlParams.sortParams(unssignedParams));
        params.put("token", SignUtil.sign(queryString));

        ApiClient.create(SdkConfig.MALL_HOST)
                .withService()
                .get("ver2/index.php", params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u63d0\u4ea4\u4fe1\u606f\u5931\u8d25");
                                return;
                            }
                            // Status "0" means success; any other status, or an answer without
                            // status, gives onSuccess(false) rather than onError.
                            if (result.getString("status").equalsIgnoreCase("0")) {
                                listener.onSuccess(true);
                            } else {
                                listener.onSuccess(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onSuccess(false);
                        }
                    }
                });
    }

    /**
     * Edits an address; the same fields, each included only when not empty, go into both the sent
     * and the signed map.
     */
    public void updateAddress(final Context context, String addressId, String receiver, String cellphone, String province,
                              String city, String district, String street, String zipcode, String isDefault,
                              final Listener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        String uid = getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            params.put("user_id", uid);
        }
        if (!TextUtils.isEmpty(addressId)) {
            params.put("address_id", addressId);
        }
        params.put("r", "UserGrowth/Mall/UpdateAddress");
        if (!TextUtils.isEmpty(receiver)) params.put("receive_person", receiver);
        if (!TextUtils.isEmpty(cellphone)) params.put("cellphone", cellphone);
        if (!TextUtils.isEmpty(province)) params.put("province", province);
        if (!TextUtils.isEmpty(city)) params.put("city", city);
        if (!TextUtils.isEmpty(district)) params.put("district", district);
        if (!TextUtils.isEmpty(street)) params.put("street", street);
        if (!TextUtils.isEmpty(zipcode)) params.put("zipcode", zipcode);
        // is_default is sent only when given, unlike addAddress, which always sends "1".
        if (!TextUtils.isEmpty(isDefault)) params.put("is_default", isDefault);

        Map<String, String> unsignedParams = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            unsignedParams.put("user_id", uid);
        }
        if (!TextUtils.isEmpty(addressId)) {
            unsignedParams.put("address_id", addressId);
        }
        unsignedParams.put("r", "UserGrowth/Mall/UpdateAddress");
        if (!TextUtils.isEmpty(receiver)) unsignedParams.put("receive_person", receiver);
        if (!TextUtils.isEmpty(cellphone)) unsignedParams.put("cellphone", cellphone);
        if (!TextUtils.isEmpty(province)) unsignedParams.put("province", province);
        if (!TextUtils.isEmpty(city)) unsignedParams.put("city", city);
        if (!TextUtils.isEmpty(district)) unsignedParams.put("district", district);
        if (!TextUtils.isEmpty(street)) unsignedParams.put("street", street);
        if (!TextUtils.isEmpty(zipcode)) unsignedParams.put("zipcode", zipcode);
        if (!TextUtils.isEmpty(isDefault)) unsignedParams.put("is_default", isDefault);

        String key = "YOUR_UPDATE_ADDRESS_KEY";
        unsignedParams.put("key", key + DateUtils.currentDateTimeKey());
        String queryString = UrlParams.toQueryString(UrlParams.sortParams(unsignedParams));
        params.put("token", SignUtil.sign(queryString));

        ApiClient.create(SdkConfig.MALL_HOST)
                .withService()
                .get("ver2/index.php", params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Status "0" is success, any other status false; a read error also
                            // gives false.
                            if (result.getString("status").equalsIgnoreCase("0")) {
                                listener.onSuccess(true);
                            } else {
                                listener.onSuccess(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onSuccess(false);
                        }
                    }
                });

    }

    /**
     * Deletes an address by id; user_id and address_id are included only when not empty, in both
     * maps.
     */
    public void deleteAddress(final Context context, String addressId, final Listener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        String uid = getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            params.put("user_id", uid);
        }
        if (!TextUtils.isEmpty(addressId)) {
            params.put("address_id", addressId);
        }
        params.put("r", "UserGrowth/Mall/DeleteAddress");

        Map<String, String> unsignedParams = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            unsignedParams.put("user_id", uid);
        }
        if (!TextUtils.isEmpty(addressId)) {
            unsignedParams.put("address_id", addressId);
        }
        unsignedParams.put("r", "UserGrowth/Mall/DeleteAddress");
        String key = "YOUR_DELETE_ADDRESS_KEY";
        unsignedParams.put("key", key + DateUtils.currentDateTimeKey());
        String queryString = UrlParams.toQueryString(UrlParams.sortParams(unsignedParams));
        params.put("token", SignUtil.sign(queryString));

        ApiClient.create(SdkConfig.MALL_HOST)
                .withService()
                .get("ver2/index.php", params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        listener.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result == null) {
                                listener.onError("\u5220\u9664\u7528\u6237\u4fe1\u606f\u5931\u8d25");
                                return;
                            }
                            // As with the other mall calls, any status but "0" gives false.
                            if (result.getString("status").equalsIgnoreCase("0")) {
                                listener.onSuccess(true);
                            } else {
                                listener.onSuccess(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onSuccess(false);
                        }
                    }
                });

    }

    /**
     * Only the static reference is dropped; this object keeps its fields, and anyone holding it
     * still sees them.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Renews the auth cookie at most once per 60 days per uid. The last renewal time, in server
     * seconds, is kept in the reNewAuthcookie preferences under the uid; with none stored it
     * counts as 0, so the first call goes ahead. A null context does nothing.
     */
    public void refreshAuthcookie(Context context, final long timeStart) {
        final String myUid = getUid();
        if(context !=null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("reNewAuthcookie", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            String lastTimeString = sharedPreferences.getString(myUid, null);
            final long lastTime = Long.parseLong(TextUtils.isEmpty(lastTimeString) ? "0" : lastTimeString);
            // Example: a last time of 1,000,000 and timeStart 6,184,000 give a gap of 5,184,000,
            // exactly the limit, so the refresh runs.
            long gap = timeStart - lastTime;
            long durationOfUpdate = 60*60*24*60; //最少间隔时间（秒）
            if (gap >= durationOfUpdate) {

                Map<String, String> params = new HashMap<>();
                params.put("authcookie", getAuthCookie());
                params.put("agenttype", SdkConfig.AGENT_TYPE);
                params.put("ptid", SdkConfig.platformId);
                params.put("device_id", DeviceInfo.getDeviceId(context).trim());

                ApiClient.create(SdkConfig.PASSPORT_HOST)
                        .withService()
                        .post(SdkConfig.REFRESH_COOKIE_PATH, params, new ApiCallback<JSONObject>() {
                            // A failed refresh is ignored and no time is stored, so the next login
                            // key tries again.
                            @Override
                            public void onApiError(ApiExceptions.ApiException error) {

                            }

                            @Override
                            public void onSuccess(JSONObject result) {
                                if (result != null) {
                                    try {
                                        String data = result.getString("data");
                                        boolean success = "A00000".equals(result.getString("code"));
                                        // Both a non-empty data string and the A00000 code are
                                        // needed before anything is stored.
                                        if ((!TextUtils.isEmpty(data)) & success) {
                                            setAuthCookie(data);
                                            // The new cookie goes to memory, then to the cached
                                            // user record, and only then is the time saved; commit
                                            // writes the preference at once.
                                            saveToStorage(context, data);
                                            editor.putString(myUid, String.valueOf(timeStart));
                                            editor.commit();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Rewrites the cached user record with the new token, copying only user id and user name from
     * the old one.
     */
    private void saveToStorage(Context context, String data) {
        com.iqiyi.gamesdk.cache.sdcard.UserInfo info = new com.iqiyi.gamesdk.cache.sdcard.UserInfo();
        com.iqiyi.gamesdk.cache.sdcard.UserInfo oldInfo = DataFileManager.getInstance(context).getUserInfo();
        info.setUserId(oldInfo.getUserId());
        info.setToken(data);
        info.setUserName(oldInfo.getUserName());
        DataFileManager.getInstance(context).saveUserInfo(info);
    }

    // ---- calls of the regional account layer (com.iqiyi.gamesdk.user.UserController) ----

    /** What a passport call does with an A00000 answer; its listener hears the errors. */
    private abstract static class Answer<T> {
        /**
         * Receives every outcome: read must call it itself on success, and passportCall calls
         * onError for the rest.
         */
        final Listener<T> listener;

        Answer(Listener<T> listener) {
            this.listener = listener;
        }

        /**
         * Gets the whole A00000 answer; a JSONException thrown here reaches the listener as the
         * exception text.
         */
        abstract void read(JSONObject result) throws JSONException;
    }

    /**
     * A passport call: an A00000 answer goes to answer.read; P00107 (a captcha is needed) reaches
     * onError as the code, any other code as its msg, an answer that cannot be read as the exception.
     */
    private static void passportCall(boolean post, String path, Map<String, String> params, final Answer<?> answer) {
        // Shared by every Answer-based call below.
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                answer.listener.onError(error.message);
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String code = result.getString("code");
                    if ("A00000".equals(code)) {
                        answer.read(result);
                    } else if ("P00107".equals(code)) {
                        answer.listener.onError(code);
                    } else {
                        // A refused answer with no msg falls back to its code; e.g. code "X1" with
                        // no msg reaches onError as "X1".
                        answer.listener.onError(result.optString("msg", code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    answer.listener.onError(e.toString());
                }
            }
        };
        ApiClient client = ApiClient.create(SdkConfig.PASSPORT_HOST).withService();
        // post selects POST; otherwise the same map goes out as a GET.
        if (post) {
            client.post(path, params, callback);
        } else {
            client.get(path, params, callback);
        }
    }

    /** The request id the captcha was fetched with, or a new one. */
    private static String nonce(Context context) {
        // A new id is not stored, so without buildSignedParams each call sends a different value;
        // once buildSignedParams has run, every call reuses its id.
        return TextUtils.isEmpty(requestNonce) ? DeviceInfo.getDeviceId(context).trim() + System.currentTimeMillis() : requestNonce;
    }

    /** A passport call whose answer only says that it went through. */
    private static Answer<Boolean> answered(Listener<Boolean> listener) {
        // Ignores the answer's data and reports true.
        return new Answer<Boolean>(listener) {
            @Override
            void read(JSONObject result) {
                listener.onSuccess(true);
            }
        };
    }

    /** Logs in with the auth cookie of a successful answer (data.authcookie), as the given source. */
    private static Answer<UserInfo> loginWithAnswerCookie(final Context context, final int source, Listener<UserInfo> listener) {
        return new Answer<UserInfo>(listener) {
            @Override
            void read(JSONObject result) throws JSONException {
                String authCookie = result.getJSONObject("data").getString("authcookie");
                // Type 1 is used, so the login keeps the given source and sends no failure
                // reports; channel is "".
                getInstance().requestLogin(context, 1, source, authCookie, "", listener);
            }
        };
    }

    /** Account and password login (the password already encrypted); vcode is the captcha, or "". */
    public static void login(Context context, String email, String passwd, String vcode, String areaCode, Listener<UserInfo> listener) {
        // Posts to SdkConfig.registerEmailPath with checkExist "1" and builds the user straight
        // from this answer with source 27, without a second requestLogin call.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("passwd", passwd);
        params.put("area_code", areaCode);
        params.put("vcode", vcode);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("QC005", nonce(context));
        params.put("business", "1");
        params.put("device_id", DeviceInfo.getDeviceId(context).trim());
        params.put("checkExist", "1");
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.LANG != null) {
            params.put("lang", SdkConfig.LANG);
        }
        passportCall(true, SdkConfig.registerEmailPath, params, new Answer<UserInfo>(listener) {
            @Override
            void read(JSONObject result) throws JSONException {
                JSONObject data = result.getJSONObject("data");
                UserInfo user = parseUser(data.getJSONObject("userinfo"), data.getString("authcookie"), data);
                user.setSource(27);
                listener.onSuccess(user);
            }
        });
    }

    public static void loginWithoutVCode(Context context, String email, String passwd, String areaCode, Listener<UserInfo> listener) {
        // The captcha is sent as "".
        login(context, email, passwd, "", areaCode, listener);
    }

    /** Email sign-up (the password already encrypted); the whole answer (data.token, data.P00011) goes on as text. */
    public static void register(Context context, String email, String passwd, String vcode, Listener<String> listener) {
        // Posts to the email sign-up path; the caller gets the full answer as a JSON string and
        // must read data itself.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("passwd", passwd);
        params.put("vcode", vcode);
        params.put("QC005", nonce(context));
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        params.put("device_id", DeviceInfo.getDeviceId(context).trim());
        passportCall(true, SdkConfig.emailSignUpPath, params, new Answer<String>(listener) {
            @Override
            void read(JSONObject result) {
                listener.onSuccess(result.toString());
            }
        });
    }

    /** Whether the sign-up of this token is activated; if so the new account logs in. */
    public static void getEmailActiviteCode(Context context, String token, Listener<UserInfo> listener) {
        // On A00000 the new account logs in through requestLogin with the answer's data.authcookie
        // as source 27; other codes go to onError.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        passportCall(false, SdkConfig.emailActivatedPath, params, loginWithAnswerCookie(context, 27, listener));
    }

    /** Sends the activation mail again. */
    public static void sendEmailActivate(Context context, String token, Listener<Boolean> listener) {
        // Success is reported as true without reading the answer's data.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        passportCall(false, SdkConfig.activationMailPath, params, answered(listener));
    }

    /** The sign-up SMS code for a phone (already encrypted); vcode is the captcha. */
    public static void getPhoneCodeSecure(Context context, String cellphoneNumber, String vcode, String areaCode, Listener<Boolean> listener) {
        // requestType "1" here, while verifyPhoneCode sends "6"; the area code comes from the
        // caller rather than SdkConfig.AREA_CODE.
        Map<String, String> params = new HashMap<>();
        params.put("requestType", "1");
        params.put("cellphoneNumber", cellphoneNumber);
        params.put("serviceId", "1");
        params.put("area_code", areaCode);
        params.put("vcode", vcode);
        params.put("QC005", nonce(context));
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        passportCall(false, SdkConfig.smsCodePath, params, answered(listener));
    }

    /** Phone sign-up with the SMS code (the password already encrypted); the new account logs in. */
    public static void registerByPhone(Context context, String cellphoneNumber, String passwd, String authCode, String areaCode, Listener<UserInfo> listener) {
        // On A00000 the answer's data.authcookie logs the new account in through requestLogin as
        // source 26.
        Map<String, String> params = new HashMap<>();
        params.put("cellphoneNumber", cellphoneNumber);
        params.put("passwd", passwd);
        params.put("authCode", authCode);
        params.put("area_code", areaCode);
        params.put("serviceId", "1");
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        params.put("device_id", DeviceInfo.getDeviceId(context).trim());
        passportCall(true, SdkConfig.phoneSignUpPath, params, loginWithAnswerCookie(context, 26, listener));
    }

    /** Binds a phone to the account with the SMS code. */
    public void directBindPhone(Context context, String cellphoneNumber, String authCookie, String authCode, Listener<Boolean> listener) {
        // Uses no instance state: the cookie comes in as an argument, and success is reported as
        // true.
        Map<String, String> params = new HashMap<>();
        params.put("cellphoneNumber", cellphoneNumber);
        params.put("authcookie", authCookie);
        params.put("authCode", authCode);
        params.put("serviceId", "1");
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("device_id", DeviceInfo.getDeviceId(context).trim());
        passportCall(false, SdkConfig.bindPhonePath, params, answered(listener));
    }
}
