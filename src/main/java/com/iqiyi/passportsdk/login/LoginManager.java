/*
 * Singleton that runs account login and session upkeep: password login with verification-code and
 * device checks, login with an existing auth cookie, SMS login or registration, user-info refresh,
 * auth checks, daily auth-cookie renewal, logout, and the phone verification state. Password
 * logins, auth-cookie logins and info refreshes all end in onGetUserInfo, which builds a UserInfo,
 * stores it through Passport.setCurrentUser, writes web cookies for two domains, and notifies
 * passportCallback and the one-shot LoginFlow success listener. mQC005 is set by loginByPassword
 * and reused by loginByPasswordAndVcode, so a code retry must follow a first attempt. loginType
 * and verificationState are cached here and persisted in shared preferences, and LOGIN_OUT_INFO
 * keeps the auth cookie of a failed server logout until handleLogoutInfo retries it. Every network
 * result comes back asynchronously through the callback passed in.
 */
package com.iqiyi.passportsdk.login;

import android.support.annotation.NonNull;
import android.util.AndroidRuntimeException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.iface.IfaceAuthTask;
import com.iqiyi.passportsdk.iface.parser.InfoParser;
import com.iqiyi.passportsdk.iface.parser.PwdLoginParser;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.model.PersonalInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.LoginOrRegisterBySmsCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager {

    /**
     * synCookies writes the same three cookies (P00001, P00002, P00003) to both of these domains.
     */
    private static final String QIYI_DOMAIN = ".iqiyi.com";
    private static final String GAME_CENTER_DOMAIN = ".pps.tv";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile LoginManager instance = null;
    /**
     * Only loginByPassword sets this. It is sent with every password request and is exposed
     * through getQC005.
     */
    private String mQC005;
    /**
     * Preference key that holds the auth cookie of a server logout that failed, so that it can be
     * retried later.
     */
    private static final String LOGIN_OUT_INFO = "LOGIN_OUT_INFO";
    public static final String SNS_LOGIN_TYPE = "SNS_LOGIN_TYPE";
    public static final String VERIFICATION_STATE = "VERIFICATION_STATE";
    public static final String LOGIN_MAIL_ACTIVATED = "LOGIN_MAIL_ACTIVATED";
    public static final String LOGIN_FROM_PLUG = "LOGIN_FROM_PLUG";

    public static final int SHOW_PROGRRESS = 0;
    public static final int HIDE_PROGRRESS = 1;
    public static final int SHOW_VERIFICATION_PHONE = 2;
    public static final int SHOW_FREQUENT_OPERATION = 3;
    public static final int SHOW_TOAST_MSG = 4;
    public static final int FINISH_ACTIVITY = 5;

    /**
     * Values for verificationState, set by queryVerificationState and getVerificationState.
     */
    public static final int VERIFICATION_UNKNOW = -1;
    public static final int VERIFICATION_UNVERIFIED = 0;
    public static final int VERIFICATION_VERIFIED = 1;

    /**
     * Source-only marker for the int that setVerificationState accepts. It has no members, so it
     * only documents the expected values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VerificationState {
    }

    /**
     * A single listener; registerCallback replaces any earlier one. It gets onLogin for fresh
     * logins only, plus onLogout and onLoginUserInfoChanged.
     */
    private PassportCallback passportCallback;
    private int loginType = -1;
    private int verificationState = VERIFICATION_UNKNOW;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms is the shortest gap renewAuthcookie allows between two
     * renewals for one user.
     */
    private static final long PERIOD_RENEW_AUTH = 24 * 60 * 60 * 1000;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * Reads the stored login type and verification state once. Later changes go through the
     * setters, which persist them as well.
     */
    private LoginManager() {
        loginType = getLoginTypeFromSP();
        verificationState = getVerificationStateFromSP();
    }

    public void registerCallback(PassportCallback callback) {
        passportCallback = callback;
    }

    /**
     * Starts a fresh attempt: it takes a new QC005 and resets LoginFlow state, then sends with an
     * empty verification code.
     */
    public void loginByPassword(final String areaCode, final String userAccount,
            String password, final PwdLoginCallback callback) {
        mQC005 = PsdkEncrypt.getQC005();
        LoginFlow.get().resetLoginState();
        loginByPasswordAndVcode(areaCode, userAccount, password, "", callback);
    }

    /**
     * Reuses mQC005 from the last loginByPassword call, so a retry that carries a verification
     * code keeps the same value. Callers pass the password as plain text, and it is encrypted
     * below before sending. The request times out after 6000 ms.
     */
    public void loginByPasswordAndVcode(final String areaCode, final String userAccount,
            String password, String vCode, final PwdLoginCallback callback) {
        password = PsdkEncrypt.encrypt(password);
        Passport.getPassportApi().pwdLogin(areaCode, userAccount, password, vCode, mQC005
                , Passport.getter().getMacAddress()
                , PsdkUtils.encoding(Passport.getter().getIMEI())
                , Passport.getter().getEnvinfo()
                , 1, 1)
                .parser(new PwdLoginParser(PwdLoginParser.ACTION_LOGIN))
                .timeout(6000)
                .request(new ICallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse loginResponse) {
                        // Each special code first stores its data in LoginFlow and then fires one
                        // callback. Only a response with code A00000 logs the user in.
                        if (loginResponse != null) {
                            // The insecure-account flag is recorded for every non-null response,
                            // whatever its code.
                            LoginFlow.get().setInsecure_account(loginResponse.insecure_account == 1);
                            if (PwdLoginParser.NEWDEVICE_NEED_VERIFY_H5.equals(loginResponse.code)) {
                                // The typed account is kept as the new-device email for the H5
                                // verification page.
                                LoginFlow.get().setNewdevice_token(loginResponse.token, false);
                                LoginFlow.get().setNewdevice_email(userAccount);
                                if (callback != null) {
                                    callback.onNewDeviceH5();
                                }

                            } else if (PwdLoginParser.NEWDEVICE_NEED_VERIFY_PHONE.equals(loginResponse.code)) {
                                // Phone verification for a new device needs the token, phone, area
                                // code and hint flags in LoginFlow before onNewDevice runs.
                                LoginFlow.get().setNewdevice_token(loginResponse.token, false);
                                LoginFlow.get().setNewdevice_phone(loginResponse.newdevice_phone);
                                LoginFlow.get().setNewdevice_areaCode(loginResponse.newdevice_area_code);
                                LoginFlow.get().setNeed_up_msg(loginResponse.need_up_msg);
                                LoginFlow.get().setRecommend_qrcode(loginResponse.recommend_qrcode);
                                LoginFlow.get().setMaster_device(loginResponse.master_device);
                                if (callback != null) {
                                    callback.onNewDevice();
                                }

                            } else if (PwdLoginParser.MUST_VERIFY_PHONE.equals(loginResponse.code)) {
                                LoginFlow.get().setMustverify_token(loginResponse.token);
                                if (callback != null) {
                                    callback.onMustVerifyPhone();
                                }

                            } else if (PwdLoginParser.ACCOUNT_PROTECT_NOTINLIST.equals(loginResponse.code)) {
                                if (callback != null) {
                                    callback.onProtect(loginResponse.msg);
                                }

                            } else if (PwdLoginParser.NEED_ENTER_VCODE.equals(loginResponse.code)) {
                                if (callback != null) {
                                    callback.onNeedVcode(loginResponse);
                                }

                            } else if (!"A00000".equals(loginResponse.code)) {
                                // Any other code that is not the success code goes to onFailed
                                // with the full response, so the caller can read its code and
                                // message.
                                if (callback != null) {
                                    callback.onFailed(loginResponse);
                                }
                                return;
                            } else {
                                // This runs before callback.onSuccess, so the caller already sees
                                // the stored user. With refreshToken false it also sends the login
                                // pingback and fires onLogin.
                                onGetUserInfo(loginResponse, areaCode, userAccount, false);
                                if (callback != null) {
                                    callback.onSuccess(loginResponse);
                                }
                            }
                        } else {
                            if (callback != null) {
                                // A null parsed response counts as a login failure with no
                                // details, not as a network error.
                                callback.onFailed(null);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object obj) {
                        if (callback != null) {
                            // Only a transport-level failure reaches onNetworkError.
                            callback.onNetworkError();
                        }
                    }
                });
    }

    /**
     * Logs in with an auth cookie the caller already holds, by fetching the account info with it.
     */
    public void loginByAuth(final String areaCode, final String phoneNumber, String authcookie,
            final RequestCallback callback) {
        // This is captured before the request. If a user is already logged in, onGetUserInfo
        // treats the call as a refresh: it takes the area code and account from the current user
        // instead of the arguments, and it skips onLogin.
        final boolean isUpdate = Passport.isLogin();

        Passport.getPassportApi()
                .info(authcookie, 0,
                        Passport.getter().getMacAddress(),
                        PsdkUtils.encoding(Passport.getter().getIMEI()),
                        1)
                .parser(new InfoParser())
                .request(new ICallback<PersonalInfo>() {
                    @Override
                    public void onSuccess(PersonalInfo personalInfo) {
                        // A non-null userInfo is required because PersonalInfo2LoginResponse
                        // dereferences it.
                        if (personalInfo != null && "A00000".equals(personalInfo.code) && personalInfo.userInfo != null) {
                            UserInfo.LoginResponse loginResponse = PersonalInfo2LoginResponse(personalInfo);
                            // The converted response has no cookie_qencry, so the given cookie is
                            // attached. It becomes the stored auth value and the P00001 cookie.
                            loginResponse.cookie_qencry = authcookie;
                            onGetUserInfo(loginResponse, areaCode, phoneNumber, isUpdate);
                            if (callback != null) {
                                callback.onSuccess();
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
     * 短信登录注册
     */
    public void loginOrRegisterBySms(int mobileLogin, String phone, String areaCode, String ipcode
            , final LoginOrRegisterBySmsCallback callback) {

        // On success this does not store a user. It only hands the authcookie and isNewUser back
        // to the caller and keeps the set-password token in RegisterManager.
        Passport.getPassportApi()
                .smsLoginOrRegister(phone, areaCode, ipcode, mobileLogin, 1, Passport.getter().getIMEI(), Passport.getter().getMacAddress(), Passport.getter().getEnvinfo())
                .request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A success code without a "data" object also falls through to onFailed,
                        // with the message, or an empty string if there is none.
                        if ("A00000".equals(data.optString("code"))) {
                            JSONObject userdata = data.optJSONObject("data");
                            if (userdata != null) {
                                String authcookie = userdata.optString("authcookie");
                                // When the key is missing, isNewUser defaults to true. When the
                                // token is missing, optString gives an empty string, which is
                                // still stored.
                                boolean isNewUser = userdata.optBoolean("isNewUser", true);
                                String setPwdToken = userdata.optString("token");
                                RegisterManager.getInstance().setSetPwdToken(setPwdToken);
                                if (callback != null) {
                                    callback.onSuccess(authcookie, isNewUser);
                                }
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onFailed(data.optString("msg"));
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
     * 更新用户信息和vip信息，并验证用户登录状态
     */
    public void updateUserInfoAndAuthentication(@NonNull final RequestCallback authResultCallback) {
        // 上次退出登录失败，再试一次
        handleLogoutInfo();

        // When no user is logged in, nothing is requested and the callback is never called.
        if(Passport.isLogin()) {

            ICallback<PersonalInfo> cb = new ICallback<PersonalInfo>() {
                @Override
                public void onSuccess(PersonalInfo personalInfo) {
                    // A success code with no user data counts as a network error, so the session
                    // is kept. Any other code logs out locally, keeping the account, and reports
                    // that code.
                    if ("A00000".equals(personalInfo.code) && personalInfo.userInfo == null) {
                        authResultCallback.onNetworkError();
                    } else if ("A00000".equals(personalInfo.code)) {
                        UserInfo.LoginResponse loginResponse = PersonalInfo2LoginResponse(personalInfo);
                        // The info response carries no cookie, so the current auth cookie is put
                        // back before the user is rebuilt.
                        loginResponse.cookie_qencry = PassportUtil.getAuthcookie();

                        UserInfo info = Passport.getCurrentUser();
                        // refreshToken is true, so onGetUserInfo takes these values from the
                        // current user anyway and does not fire onLogin.
                        onGetUserInfo(loginResponse, info.getAreaCode(), info.getUserAccount(), true);
                        authResultCallback.onSuccess();
                    } else {
                        Passport.logout(true);
                        authResultCallback.onFailed(personalInfo.code, personalInfo.msg);
                    }
                }

                @Override
                public void onFailed(Object o) {
                    authResultCallback.onNetworkError();
                }
            };

            // The info request is retried at most once.
            Passport.getPassportApi().info(PassportUtil.getAuthcookie(), 0,
                    Passport.getter().getMacAddress(), PsdkUtils.encoding(Passport.getter().getIMEI()), 1)
                    .parser(new InfoParser()).maxRetry(1).request(cb);
        }
    }

    /**
     * Converts an info response into a LoginResponse. The caller must ensure that userInfo is
     * non-null. cookie_qencry is left unset, and the vip entry always gets the top-level code and
     * message, with its details filled only when vipInfo is present.
     */
    private UserInfo.LoginResponse PersonalInfo2LoginResponse(PersonalInfo personalInfo) {
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        loginResponse.code = personalInfo.code;
        loginResponse.msg = personalInfo.msg;
        loginResponse.setUserId(personalInfo.userInfo.uid);
        loginResponse.uname = personalInfo.userInfo.nickname;
        loginResponse.phone = personalInfo.userInfo.phone;
        loginResponse.area_code = personalInfo.userInfo.area_code;
        loginResponse.icon = personalInfo.userInfo.icon;
        loginResponse.accountType = personalInfo.userInfo.accountType;
        loginResponse.email = personalInfo.userInfo.email;
        loginResponse.birthday = personalInfo.userInfo.birthday;
        loginResponse.self_intro = personalInfo.userInfo.self_intro;
        loginResponse.city = personalInfo.userInfo.city;
        loginResponse.province = personalInfo.userInfo.province;
        loginResponse.gender = personalInfo.userInfo.gender;
        loginResponse.edu = personalInfo.userInfo.edu;
        loginResponse.industry = personalInfo.userInfo.industry;
        loginResponse.work = personalInfo.userInfo.work;
        loginResponse.real_name = personalInfo.userInfo.real_name;
        loginResponse.activated = personalInfo.userInfo.activated;
        UserInfo.Vip vip = new UserInfo.Vip();
        vip.code = personalInfo.code;
        vip.msg = personalInfo.msg;
        if (personalInfo.vipInfo != null) {
            vip.level = personalInfo.vipInfo.level;
            vip.status = personalInfo.vipInfo.status;
            vip.pay_type = personalInfo.vipInfo.payType;
            vip.name = personalInfo.vipInfo.name;
            vip.v_type = personalInfo.vipInfo.vipType;
            vip.type = personalInfo.vipInfo.type;
            vip.deadline = personalInfo.vipInfo.deadline;
            vip.surplus = personalInfo.vipInfo.surplus;
            vip.autoRenew = personalInfo.vipInfo.autoRenew;
        }
        loginResponse.vip = vip;
        return loginResponse;
    }

    /**
     * When refreshToken is true, the current session is being refreshed: the account and area code
     * come from the stored user, and both the pingback and onLogin are skipped. When it is false,
     * this is a new login.
     */
    public void onGetUserInfo(UserInfo.LoginResponse loginResponse, String areaCode, String userAccount, boolean refreshToken) {
        //在登录成功时update方法为false
        if (refreshToken) {
            areaCode = Passport.getCurrentUser().getAreaCode();
            userAccount = Passport.getCurrentUser().getUserAccount();
        } else {
            Passport.client().pingbackShow("login_success");
        }
        // An empty account clears the remembered account, area code and icon, so the branches
        // below that fall back to phone or email are never reached.
        boolean clearUserInfo = PsdkUtils.isEmpty(userAccount);
        UserInfo userInfo = new UserInfo();
        userInfo.setAuth(loginResponse.cookie_qencry);
        if (clearUserInfo) {
            userInfo.setUserAccount(null);
            userInfo.setAreaCode(null);
            userInfo.setLastIcon(null);
        } else {
            if (!PsdkUtils.isEmpty(userAccount)) {
                userInfo.setUserAccount(userAccount);
            } else if (!PsdkUtils.isEmpty(loginResponse.phone)) {
                userInfo.setUserAccount(loginResponse.phone);
            } else if (!PsdkUtils.isEmpty(loginResponse.email)) {
                userInfo.setUserAccount(loginResponse.email);
            }
            userInfo.setAreaCode(areaCode);
            userInfo.setLastIcon(loginResponse.icon);
        }
        // The current user is stored before synCookies and saveActivated, because saveActivated
        // reads the activation flag back through Passport.getCurrentUser.
        userInfo.setLoginResponse(loginResponse);
        userInfo.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        //存储用户登录信息
        Passport.setCurrentUser(userInfo);
        //存储cookies
        synCookies(loginResponse);
        // 保存邮箱激活状态
        saveActivated("1".equals(Passport.getCurrentUser().getLoginResponse().activated));
        // The login type is set to 0 only while it is unset (-1), so a type set earlier, for
        // example by an SNS login, is kept.
        if (PassportUtil.getLoginType() == -1) {
            PassportUtil.setLoginType(0);
        }
        if (passportCallback != null && !refreshToken) {
            passportCallback.onLogin();
        }
        // The listener fires once and is then cleared, so a later login or refresh does not run it
        // again.
        if (LoginFlow.get().getOnLoginSuccessListener() != null) {
            LoginFlow.get().getOnLoginSuccessListener().loginSuccess();
            LoginFlow.get().setOnLoginSuccessListener(null);
        }
    }

    /**
     * Persists whether the account's email is activated. onGetUserInfo sets it from the
     * "activated" field, and logout resets it to false.
     */
    private void saveActivated(boolean isActivated) {
        Passport.basecore().saveKeyValue(LOGIN_MAIL_ACTIVATED, isActivated
                , "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * 将用户的cookies设置到内置提供的域名
     */
    private void synCookies(UserInfo.LoginResponse response) {
        // If a put fails, the exception is printed and the partly filled object is still encoded.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", response.getUserId());
            obj.put("user_name", response.uname);
            obj.put("email", response.email);
            obj.put("nickname", response.uname);
            obj.put("pru", response.getUserId());
            obj.put("type", response.accountType);
            obj.put("pnickname", response.uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String P00002 = null;
        try {
            P00002 = URLEncoder.encode(obj.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // CookieSyncManager.createInstance must come before getInstance and sync. Every
            // Throwable is caught, so a failure while writing cookies never breaks the login that
            // called this.
            CookieSyncManager.createInstance(Passport.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(QIYI_DOMAIN, "P00001=" + response.cookie_qencry);
            cookieManager.setCookie(QIYI_DOMAIN, "P00002=" + P00002);
            cookieManager.setCookie(QIYI_DOMAIN, "P00003=" + response.getUserId());

            cookieManager.setCookie(GAME_CENTER_DOMAIN, "P00001=" + response.cookie_qencry);
            cookieManager.setCookie(GAME_CENTER_DOMAIN, "P00002=" + P00002);
            cookieManager.setCookie(GAME_CENTER_DOMAIN, "P00003=" + response.getUserId());

            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all WebView cookies, not only those of the two domains. An AndroidRuntimeException
     * is swallowed.
     */
    private void removeCookie() {
        try {
            CookieSyncManager.createInstance(Passport.getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (AndroidRuntimeException e) {

        }

    }

    /**
     * The server logout is sent only when isKeepUser is false and a user is logged in. The local
     * reset runs in every case.
     */
    public void logout(boolean isKeepUser) {

        if (!isKeepUser && Passport.isLogin()) {
            httpLogout(PassportUtil.getAuthcookie());
        }
        UserInfo userInfo = new UserInfo();
        // The account, area code and last icon are read from the current user before
        // setCurrentUser replaces it, so only these three fields carry over.
        userInfo.setUserAccount(Passport.getCurrentUser().getUserAccount());
        userInfo.setAreaCode(Passport.getCurrentUser().getAreaCode());
        userInfo.setLastIcon(Passport.getCurrentUser().getLastIcon());
        Passport.setCurrentUser(userInfo);
        removeCookie();
        saveActivated(false);
        PassportUtil.setLoginType(-1);
        // The user is also logged out of each of the four third-party login SDKs before listeners
        // hear onLogout.
        Passport.client().sdkLogin().logout_baidu();
        Passport.client().sdkLogin().logout_facebook();
        Passport.client().sdkLogin().logout_huawei();
        Passport.client().sdkLogin().logout_xiaomi();
        if (passportCallback != null) {
            passportCallback.onLogout();
        }
    }

    /**
     * On failure, the cookie is saved under LOGIN_OUT_INFO, and a later failure overwrites it, so
     * at most one pending logout is kept. On success, the key is removed.
     */
    private void httpLogout(final String authcookie) {
        Passport.getPassportApi().logout(authcookie)
                .request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        clearLogoutInfo();
                    }

                    @Override
                    public void onFailed(Object o) {
                        saveLogoutInfo(authcookie);
                    }

                    private void saveLogoutInfo(String value) {
                        Passport.basecore().saveKeyValue(LOGIN_OUT_INFO, value, "com.iqiyi.passportsdk.SharedPreferences");
                    }

                    private void clearLogoutInfo() {
                        Passport.basecore().removeKeyValue(LOGIN_OUT_INFO, "com.iqiyi.passportsdk.SharedPreferences");
                    }
                });
    }

    /**
     * Retries a stored failed logout. The key stays in place until a retry succeeds.
     */
    public void handleLogoutInfo() {
        String authcookie = Passport.basecore().getValue(LOGIN_OUT_INFO, null, "com.iqiyi.passportsdk.SharedPreferences");
        if (!PsdkUtils.isEmpty(authcookie))
            httpLogout(authcookie);
    }

    /**
     * 验证登录状态
     */
    public void authentication(@NonNull final RequestCallback listener) {
        // Does nothing when no user is logged in. The check is retried up to twice and does not
        // append the usual extra parameters.
        if (Passport.isLogin()) {
            IfaceAuthTask iface = new IfaceAuthTask();
            HttpRequest.create(JSONObject.class)
                    .url(iface.getUrl(PassportUtil.getAuthcookie()))
                    .parser(iface)
                    .maxRetry(2)
                    .disableAddOtherParams()
                    .request(new ICallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            String code = data.optString("code");
                            // Only A00001 or A00005 ends the session. Every other code, including
                            // an empty one, is reported as success.
                            if (isLogoutCode(code)) {
                                Passport.logout(true);
                                listener.onFailed(code, data.optString("msg"));
                            } else {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onFailed(Object object) {
                            listener.onNetworkError();
                        }
                    });
        }
    }

    /**
     * 续时口令
     */
    public void renewAuthcookie(final String authcookie, final RequestCallback listener) {

        // Renewal runs only for a logged-in user with a non-empty dfp value. Otherwise the
        // listener is never called.
        if (Passport.isLogin() && !PsdkUtils.isEmpty(Passport.getter().getDfp())) {

            // The key includes the user id, so each account keeps its own renewal time.
            final String key = "Last_RenewAuthcookie_Time_" + PassportUtil.getUserId();

            // -101 marks "not in the SDK preferences", which leads to the older default store, and
            // 0 there means never renewed. Example: if the last renewal was at T, a call at T+23h
            // gives 82,800,000 ms, which is below the period, so it returns; at T+25h it renews.
            long lastRenewAuthcookieTime = Passport.basecore().getValue(key, -101L, "com.iqiyi.passportsdk.SharedPreferences");

            if (lastRenewAuthcookieTime == -101L) {
                lastRenewAuthcookieTime = Passport.basecore().getValue(key, 0L, "default_sharePreference");
            }

            if (System.currentTimeMillis() - lastRenewAuthcookieTime < PERIOD_RENEW_AUTH) {
                return;
            }

            Passport.getPassportApi().renewAuthcookie(authcookie, Passport.getter().getEnvinfo())
                    .request(new ICallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            String code = data.optString("code");
                            // An empty code counts as a network error, and no time is saved, so
                            // the next call tries again.
                            if (PsdkUtils.isEmpty(code)) {
                                if (listener != null) {
                                    listener.onNetworkError();
                                }
                            } else if (isLogoutCode(code)) {
                                // A logout code ends the session locally but keeps the account
                                // fields.
                                logout(true);
                                if (listener != null) {
                                    Passport.basecore().saveKeyValue(key, System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                                    listener.onFailed(code, data.optString("msg"));
                                }
                            } else {
                                // The new cookie arrives in "data". setAuthcookie ignores a value
                                // that is empty or unchanged.
                                String authcookie = data.optString("data");
                                if (!PsdkUtils.isEmpty(authcookie)) {
                                    setAuthcookie(authcookie);
                                }
                                if (listener != null) {
                                    Passport.basecore().saveKeyValue(key, System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                                    listener.onSuccess();
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object object) {
                            if (listener != null) {
                                listener.onNetworkError();
                            }
                        }
                    });
        }
    }

    /**
     * Maps P00807 to unverified and A00000 to verified, and any other code to unknown with
     * onFailed. Each result is also persisted by setVerificationState.
     */
    public void queryVerificationState(final RequestCallback listener) {
        Passport.getPassportApi().queryVerificationState(PassportUtil.getAuthcookie())
                .request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String code = data.optString("code");
                        if ("P00807".equals(code)) {
                            // 未过验证
                            setVerificationState(VERIFICATION_UNVERIFIED);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else if ("A00000".equals(code)) {
                            // 通过验证
                            setVerificationState(VERIFICATION_VERIFIED);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            // 异常
                            setVerificationState(VERIFICATION_UNKNOW);
                            if (listener != null) {
                                listener.onFailed(code, data.optString("msg"));
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        if (listener != null) {
                            listener.onNetworkError();
                        }
                    }
                });
    }

    /**
     * These two codes are the ones that authentication and renewAuthcookie treat as an ended
     * session.
     */
    private boolean isLogoutCode(String code) {
        return "A00001".equals(code) || "A00005".equals(code);
    }

    public String getQC005() {
        return mQC005;
    }

    /**
     * The auth cookie is replaced only for a logged-in user when the new value is non-empty and
     * differs from the stored one. The edited user from cloneUserInfo is stored back, but the web
     * cookies are not rewritten here.
     */
    public void setAuthcookie(String authcookie) {
        if (Passport.isLogin() && !PsdkUtils.isEmpty(authcookie) && !authcookie.equals(PassportUtil.getAuthcookie())) {
            UserInfo userInfo = Passport.cloneUserInfo();
            userInfo.getLoginResponse().cookie_qencry = authcookie;
            Passport.setCurrentUser(userInfo);
        }
    }

    /**
     * 更新用户信息后，刷新内置提供的cookies
     */
    public void onLoginUserInfoChanged() {
        // Rewrites the three web cookies from the current user's response before notifying the
        // listener.
        synCookies(Passport.getCurrentUser().getLoginResponse());
        if (passportCallback != null) {
            passportCallback.onLoginUserInfoChanged();
        }
    }

    /**
     * Example: if the SDK store has no value (-101) and the default store holds 3, then 3 is
     * copied into the SDK store and returned. If the default store has none (-1), or holds another
     * type (ClassCastException), -1 is returned and nothing is copied.
     */
    private int getLoginTypeFromSP() {
        // 为了兼容旧版获取loginType的方式，优先从PSDK独立存放进程数据的SP取值，若该取值为默认值，再从各公司业务存放SP中读取
        int loginType = Passport.basecore().getValue(SNS_LOGIN_TYPE, -101, "com.iqiyi.passportsdk.SharedPreferences");
        if (loginType == -101) {
            loginType = -1;
            try {
                loginType = Passport.basecore().getValue(SNS_LOGIN_TYPE, -1, "default_sharePreference");

                if (loginType == -1) {
                    return loginType;
                }
            } catch (ClassCastException e) {
                return loginType;
            }
            Passport.basecore().saveKeyValue(SNS_LOGIN_TYPE, loginType, "com.iqiyi.passportsdk.SharedPreferences");
        }
        return loginType;
    }

    /**
     * Updates the cached value and persists it in the SDK preferences.
     */
    public void setLoginType(int type) {
        loginType = type;
        Passport.basecore().saveKeyValue(SNS_LOGIN_TYPE, loginType, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * A logged-in user who needs no phone binding is promoted to verified, and that state is
     * persisted.
     */
    public int getVerificationState() {
        // 判断该用户账号是否为自动激活状态，若是，则直接返回已验证通过
        if (verificationState != VERIFICATION_VERIFIED && Passport.isLogin() && !PassportUtil.isNeedBindPhone()) {
            setVerificationState(VERIFICATION_VERIFIED);
        }
        return verificationState;
    }

    public void setVerificationState(@VerificationState int state) {
        verificationState = state;
        // The preference file name depends on the user id at the time of the call, so each account
        // stores its own state.
        Passport.basecore().saveKeyValue(VERIFICATION_STATE, state, PassportUtil.getSpNameUserId());
    }

    private int getVerificationStateFromSP() {
        // Called once, from the constructor, so it reads the state for whichever user id is
        // current at that moment.
        return Passport.basecore().getValue(VERIFICATION_STATE, VERIFICATION_UNKNOW, PassportUtil.getSpNameUserId());
    }
}
