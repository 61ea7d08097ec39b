/*
 * Runs the phone, SMS and password account flows against the passport server: requesting and
 * checking SMS codes, verifying new devices, binding or replacing a phone, setting or changing a
 * password, and the pre-verification logins. Every request method builds an HttpRequest, attaches
 * a parser, and turns the reply into caller callbacks. A00000 goes to onSuccess, other codes go to
 * onFailed(code, msg), and transport failures go to onNetworkError. A null caller callback is
 * always tolerated. The singleton carries tokens from one call to a later one: verifySmsCode
 * stores replacePhoneToken or modifyPwdToken, savePwd stores the captcha token for
 * modifyPwdByCaptcha, and replacePhone stores the one for replacePhoneByCaptcha. getSmsCode stores
 * mQC005, which later requests send.
 */
package com.iqiyi.passportsdk.register;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.iface.IfaceBindPhoneNumberTask;
import com.iqiyi.passportsdk.iface.IfaceReplacePhone;
import com.iqiyi.passportsdk.iface.IfaceSetPassword;
import com.iqiyi.passportsdk.iface.IfaceUpgradeAuthcookie;
import com.iqiyi.passportsdk.iface.IfaceVerifyNewDeviceTask;
import com.iqiyi.passportsdk.iface.IfaceVerifySmsCodeTask;
import com.iqiyi.passportsdk.iface.parser.GetAreaCodeParser;
import com.iqiyi.passportsdk.iface.parser.PwdLoginParser;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.iface.IfaceThirdpartyNewDeviceTask;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide holder for the tokens that link the steps of each flow. Because one instance serves
 * every flow, a token stays in its field until a later response overwrites it. The setters are the
 * only other way to change one.
 */
public final class RegisterManager {

    /**
     * volatile is required by the double-checked locking in getInstance. Without it, another
     * thread could see a non-null reference to an object whose construction it cannot yet see.
     */
    private static volatile RegisterManager instance;
    // 设置密码时的token
    private String setPwdToken;
    // 换绑手机时的token
    private String replacePhoneToken;
    /**
     * These REQUESTTYPE values are sent to the server as the request type. verifySmsCode compares
     * its type against REQUESTTYPE_CHANGEPHONE (4) and REQUESTTYPE_MODIFYPWD (2) to pick which
     * token field to fill. bindPhone picks 26 or 3 from its isVerification flag, and the four
     * pre-verification calls always send 26.
     */
    public static final int REQUESTTYPE_BINDPHONE = 3;
    public final static int REQUESTTYPE_CHANGEPHONE = 4;
    public final static int REQUESTTYPE_VERIFICATIONPHONE = 26;
    public static final int REQUESTTYPE_MODIFYPWD = 2;
    public static final int REQUESTTYPE_VERIFYDEVICE = 18;
    public static final int REQUESTTYPE_SMSLOGIN = 22;
    public static final int REQUESTTYPE_PRIMARYDEVICE = 24;
    public static final int REQUESTTYPE_PRIMARYDEVICE_M = 25;
    // 修改密码时的token
    private String modifyPwdToken;
    /**
     * Written only by getSmsCode, from PsdkEncrypt.getQC005(). It is read by getSmsCodeWithVcode,
     * the four pre-verification requests and getQC005, so it holds null until getSmsCode has run
     * once.
     */
    private String mQC005;
    // 需要滑动验证时返回的token
    private String modifyPwdByCaptchaToken;
    /**
     * Filled from the data.token of a P00913 reply to replacePhone, and read by
     * replacePhoneByCaptcha.
     */
    private String replacePhoneByCaptchaToken;

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static RegisterManager getInstance() {
        if (instance == null) {
            synchronized (RegisterManager.class) {
                if (instance == null) {
                    instance = new RegisterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the shared instance and its tokens.
     */
    private RegisterManager(){

    }

    public String getSetPwdToken() {
        return setPwdToken;
    }

    /**
     * Within this class setPwdToken has no writer but this setter. setPassword reads it whenever
     * isMustVerify is false.
     */
    public void setSetPwdToken(String setPwdToken) {
        this.setPwdToken = setPwdToken;
    }


    public String getReplacePhoneToken() {
        return replacePhoneToken;
    }

    public void setReplacePhoneToken(String replacePhoneToken) {
        this.replacePhoneToken = replacePhoneToken;
    }

    public String getModifyPwdToken() {
        return modifyPwdToken;
    }

    public void setModifyPwdToken(String modifyPwdToken) {
        this.modifyPwdToken = modifyPwdToken;
    }

    public void setReplacePhoneByCaptchaToken(String replacePhoneByCaptchaToken) {
        this.replacePhoneByCaptchaToken = replacePhoneByCaptchaToken;
    }

    public String getReplacePhoneByCaptchaToken() {
        return replacePhoneByCaptchaToken;
    }

    public void setModifyPwdByCaptchaToken(String modifyPwdByCaptchaToken) {
        this.modifyPwdByCaptchaToken = modifyPwdByCaptchaToken;
    }

    public String getModifyPwdByCaptchaToken() {
        return modifyPwdByCaptchaToken;
    }

    /**
     * Refreshes mQC005 before sending, then requests with an empty verification code. Calling
     * getSmsCodeWithVcode directly, for example to retry after onNeedVcode, reuses the mQC005
     * stored by the last getSmsCode.
     */
    public void getSmsCode(int type, String token, String account, GetSmsCodeCallback requestCallback) {
        mQC005 = PsdkEncrypt.getQC005();
        getSmsCodeWithVcode(type, token, account, "", requestCallback);
    }


    /**
     * Maps the reply code to one of five callback outcomes. A00000 calls onSuccess, P00107 calls
     * onNeedVcode(msg), P00174 calls onVerifyUpSMS, any other code calls onFailed(code, msg), and
     * a transport failure calls onNetworkError. Each branch returns, so exactly one outcome fires
     * per reply.
     */
    public void getSmsCodeWithVcode(int type, String token, String account, String verificaiton, final GetSmsCodeCallback requestCallback) {
        // The auth cookie is sent only for a logged-in user. The new-device token is sent only
        // while LoginFlow reports that device verification is needed. Otherwise empty strings go
        // in their place.
        String authCookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        String newDeviceToken = LoginFlow.get().isNeedVerifyDevice() ? LoginFlow.get().getNewdevice_token() : "";
        // The int type is turned into text by concatenation, so REQUESTTYPE_CHANGEPHONE goes out
        // as "4". The token is passed through PsdkEncrypt.encrypt before sending.
        Passport.getPassportApi().getSmsCodeWithVcode("" + type, PsdkEncrypt.encrypt(token), account, verificaiton, mQC005, Passport.getter().getLang(), "1", authCookie, newDeviceToken)
                .request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if ("A00000".equals(jsonObject.optString("code"))) {
                            if (requestCallback != null) {
                                requestCallback.onSuccess();
                            }
                            return;
                        }
                        // P00107 passes the server message to onNeedVcode. The caller is expected
                        // to retry through getSmsCodeWithVcode with the entered verification code.
                        if ("P00107".equals(jsonObject.optString("code"))) {
                            if (requestCallback != null) {
                                requestCallback.onNeedVcode(jsonObject.optString("msg"));
                            }
                            return;
                        }
                        if("P00174".equals(jsonObject.optString("code"))) {
                            if (requestCallback != null) {
                                requestCallback.onVerifyUpSMS();
                            }
                            return;
                        }
                        if (requestCallback != null) {
                            requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(Object o) {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }
                });
    }

    /**
     * 获取国别区域码
     */
    public void getAreaCode(final AreaCodeCallback requestCallback){
        // Area codes are parsed into Region objects by GetAreaCodeParser. A null parse result and
        // a transport failure both end in the same argument-less onFailed, so the caller cannot
        // tell them apart.
        HttpRequest<List<Region>> httpRequest = Passport.getPassportApi().getAreaCode();
        httpRequest.parser(new GetAreaCodeParser());
        httpRequest.request(new ICallback<List<Region>>() {
            @Override
            public void onSuccess(List<Region> data) {
                // Only a null list counts as failure. An empty list is still passed to onSuccess.
                if(data != null){
                    if (requestCallback != null) {
                        requestCallback.onSuccess(data);
                    }
                }
                else {
                    if (requestCallback != null) {
                        requestCallback.onFailed();
                    }
                }
            }

            @Override
            public void onFailed(Object e) {
                if (requestCallback != null) {
                    requestCallback.onFailed();
                }
            }
        });
    }

    /**
     * 验证新设备并登录
     */
    public void verifyDeviceAndLogin(final String areaCode, final String phone, final String sms_code, final RequestCallback requestCallback) {
        // When LoginFlow marks the pending device check as third-party, a different task is used.
        // Its parser yields a bare code String, which handleThirdpartyNewdeviceResult finishes.
        // The return keeps the regular verification below from also running.
        if (LoginFlow.get().isThirdportNewDeviceToken()) {
            IfaceThirdpartyNewDeviceTask ifaceThirdpartyNewDeviceTask = new IfaceThirdpartyNewDeviceTask();
            HttpRequest.create(String.class).
                    url(ifaceThirdpartyNewDeviceTask.getUrl(areaCode, phone, sms_code)).
                    parser(ifaceThirdpartyNewDeviceTask).
                    disableAddOtherParams().
                    request(new ICallback<String>() {
                        @Override
                        public void onSuccess(String code) {
                            handleThirdpartyNewdeviceResult(code, requestCallback);
                        }

                        @Override
                        public void onFailed(Object error) {
                            if (requestCallback != null) {
                                requestCallback.onNetworkError();
                            }
                        }
                    });
            return;
        }
        // Regular path. The raw JSON is parsed with PwdLoginParser in its new-device mode. On
        // A00000 the response, area code and phone go to LoginManager.onGetUserInfo before
        // onSuccess fires. A null parse result is reported as onFailed(null, null).
        IfaceVerifyNewDeviceTask ifaceVerifyNewDeviceTask = new IfaceVerifyNewDeviceTask();
        HttpRequest.create(JSONObject.class).
                url(ifaceVerifyNewDeviceTask.getUrl(areaCode, phone, sms_code)).
                parser(ifaceVerifyNewDeviceTask).
                disableAddOtherParams().
                request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        UserInfo.LoginResponse loginResponse = new PwdLoginParser(PwdLoginParser.ACTION_VERIFY_NEWDEVICE).parse(data);
                        if (loginResponse != null) {
                            if (loginResponse.code.equals("A00000")) {
                                LoginManager.getInstance().onGetUserInfo(loginResponse, areaCode, phone, false);
                                if (requestCallback != null) {
                                    requestCallback.onSuccess();
                                }
                            } else {
                                if (requestCallback != null) {
                                    requestCallback.onFailed(loginResponse.code, loginResponse.msg);
                                }
                            }
                        } else {
                            if (requestCallback != null) {
                                requestCallback.onFailed(null, null);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }
                });
    }

    /**
     * A00000 logs in by auth through Passport.loginByAuth, using cookie_qencry from the
     * third-party login response that LoginFlow holds. Any other code is reported as
     * onFailed(code, null), since only the code String reaches this method.
     */
    private void handleThirdpartyNewdeviceResult(String code, final RequestCallback requestCallback) {
        if ("A00000".equals(code)) {
            Passport.loginByAuth(LoginFlow.get().getThirdLoginResponse().cookie_qencry, new RequestCallback() {
                @Override
                public void onNetworkError() {
                    if (requestCallback != null) {
                        requestCallback.onNetworkError();
                    }
                }

                @Override
                public void onSuccess() {
                    // After the auth login, choose_content, privilege_content, accept_notice and
                    // bind_type are copied from LoginFlow's third-party response onto the current
                    // user's login response. This happens before the caller hears onSuccess.
                    UserInfo.LoginResponse loginResponse = Passport.getCurrentUser().getLoginResponse();
                    loginResponse.choose_content = LoginFlow.get().getThirdLoginResponse().choose_content;
                    loginResponse.privilege_content = LoginFlow.get().getThirdLoginResponse().privilege_content;
                    loginResponse.accept_notice = LoginFlow.get().getThirdLoginResponse().accept_notice;
                    loginResponse.bind_type = LoginFlow.get().getThirdLoginResponse().bind_type;
                    if (requestCallback != null) {
                        requestCallback.onSuccess();
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                    if (requestCallback != null) {
                        requestCallback.onNetworkError();
                    }
                }
            });
            return;
        }
        if (requestCallback != null) {
            requestCallback.onFailed(code, null);
        }
    }

    /**
     * 校验短信验证码，成功时保存token及verifyPhoneResult
     */
    public void verifySmsCode(final String token, final String account, final String areaCode, final int type, final RequestCallback requestCallback) {
        // On A00000 the token in data is stored by type. For example, type 2 goes to
        // modifyPwdToken, which savePwd later reads, and type 4 goes to replacePhoneToken. Any
        // other type stores nothing. Any verifyPhoneResult object in data is then passed to
        // LoginFlow.
        IfaceVerifySmsCodeTask ifaceVerifyMsCodeTask = new IfaceVerifySmsCodeTask();
        HttpRequest.create(JSONObject.class).
                url(ifaceVerifyMsCodeTask.getUrl(account, areaCode, type, token)).
                parser(ifaceVerifyMsCodeTask).
                disableAddOtherParams().
                request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if ("A00000".equals(jsonObject.optString("code"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if(data != null){
                                // This local token shadows the token parameter. From here on,
                                // token is the server's new token, not the one that was sent.
                                String token = data.optString("token");
                                // 换绑手机时，保存token信息
                                if (type == REQUESTTYPE_CHANGEPHONE) {
                                    RegisterManager.getInstance().setReplacePhoneToken(token);
                                } else if (type == REQUESTTYPE_MODIFYPWD) { // 修改密码时，保存token信息
                                    RegisterManager.getInstance().setModifyPwdToken(token);
                                }

                                if(data.has("verifyPhoneResult")) {
                                    JSONObject verifyPhoneResult = data.optJSONObject("verifyPhoneResult");
                                    if(verifyPhoneResult != null) {
                                        VerifyPhoneResult phoneResult = new VerifyPhoneResult();
                                        // optInt yields 0 and optString yields an empty string for
                                        // missing keys, so absent fields arrive in
                                        // VerifyPhoneResult as 0 or "".
                                        phoneResult.newUser = verifyPhoneResult.optInt("newUser");
                                        phoneResult.toBind = verifyPhoneResult.optInt("toBind");
                                        phoneResult.bind_type = verifyPhoneResult.optInt("bind_type");
                                        phoneResult.accountType = verifyPhoneResult.optString("accountType");
                                        phoneResult.name = verifyPhoneResult.optString("name");
                                        LoginFlow.get().setVerifyPhoneResult(phoneResult);
                                    }
                                }
                            }
                            // onSuccess fires for every A00000 reply, even when data is absent and
                            // no token or result was stored.
                            if (requestCallback != null) {
                                requestCallback.onSuccess();
                            }
                            return;
                        }
                        if (requestCallback != null) {
                            requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }
                });
    }

    /**
     * 手机绑定
     * @param isVerification 登录设备预验证模式
     * @param areaCode 国别区域码
     * @param phone 手机号码
     * @param sms_code 验证码
     * @param token token值
     * @param requestCallback 接口回调
     */
    public void bindPhone(final boolean isVerification, final String areaCode, final String phone, final String sms_code, final String token, final RequestCallback requestCallback) {
        // The login state decides what is sent. A logged-in user sends the auth cookie and
        // accept_notice with an empty must-verify token. A logged-out user sends LoginFlow's
        // must-verify token with an empty cookie and notice.
        IfaceBindPhoneNumberTask ifaceBindPhoneNumberTask = new IfaceBindPhoneNumberTask();
        int requestType;
        String authCookie = "";
        String acceptNotice = "";
        String mustVerifyToken = "";
        if (Passport.isLogin()) {
            authCookie = PassportUtil.getAuthcookie();
            acceptNotice = Passport.getCurrentUser().getLoginResponse().accept_notice;
        } else {
            mustVerifyToken = LoginFlow.get().getMustverify_token();
        }
        // isVerification true sends REQUESTTYPE_VERIFICATIONPHONE (26), and false sends
        // REQUESTTYPE_BINDPHONE (3).
        requestType = isVerification ? REQUESTTYPE_VERIFICATIONPHONE : REQUESTTYPE_BINDPHONE;
        HttpRequest.create(JSONObject.class).
                url(ifaceBindPhoneNumberTask.getUrl(phone, authCookie, sms_code, token, acceptNotice, areaCode, mustVerifyToken, requestType)).
                parser(ifaceBindPhoneNumberTask).
                disableAddOtherParams().
                request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if ("A00000".equals(jsonObject.optString("code"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // mAuthcookie stays null when the reply has no data object. It stays
                            // empty when data has no authcookie key.
                            String mAuthcookie = null;
                            if(data != null){
                                mAuthcookie = data.optString("authcookie");
                            }
                            // The login state is checked again when the reply arrives, not taken
                            // from the request time. For a logged-in user, a cloned UserInfo gets
                            // the new phone and bind_type "3". It gets cookie_qencry only when a
                            // non-empty authcookie came back, and is then installed with
                            // setCurrentUser.
                            if (Passport.isLogin()) {
                                UserInfo mUserInfo = Passport.cloneUserInfo();
                                mUserInfo.getLoginResponse().phone = phone;
                                mUserInfo.getLoginResponse().bind_type = "3";
                                if (!PsdkUtils.isEmpty(mAuthcookie)) {
                                    mUserInfo.getLoginResponse().cookie_qencry = mAuthcookie;
                                }
                                Passport.setCurrentUser(mUserInfo);
                                if (requestCallback != null) {
                                    requestCallback.onSuccess();
                                }
                            } else {
                                // For a logged-out user, the phone is bound by logging in with the
                                // returned authcookie, which may be null. The caller's callback is
                                // handed straight to loginByAuth, so that login's outcome is what
                                // the caller sees.
                                Passport.loginByAuth(areaCode, phone, mAuthcookie, requestCallback);
                            }
                            return;
                        }
                        if (requestCallback != null) {
                            requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }
                });
    }

    /**
     * 设置密码
     */
    public void setPassword(final String pwd, boolean isMustVerify, final RequestCallback requestCallback) {
        // With isMustVerify true, the password is set against LoginFlow's must-verify token.
        // Otherwise it uses setPwdToken, which only setSetPwdToken fills.
        String setToken;
        if (isMustVerify) {
            setToken = LoginFlow.get().getMustverify_token();
        } else {
            setToken = RegisterManager.getInstance().getSetPwdToken();
        }
        IfaceSetPassword ifaceSetPassword = new IfaceSetPassword();
        HttpRequest.create(JSONObject.class).
                url(ifaceSetPassword.getUrl()).
                method(1).
                params(ifaceSetPassword.getNameValue(pwd, setToken)).
                parser(ifaceSetPassword).
                disableAddOtherParams().
                request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Success requires both A00000 and a data object. The returned authcookie
                        // is stored through LoginManager before onSuccess. An A00000 reply without
                        // data falls through to onFailed carrying code A00000.
                        if ("A00000".equals(jsonObject.optString("code"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if(data != null){
                                String authcookie = data.optString("authcookie");
                                LoginManager.getInstance().setAuthcookie(authcookie);
                                if (requestCallback != null) {
                                    requestCallback.onSuccess();
                                }
                                return;
                            }
                        }
                        if (requestCallback != null) {
                            requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }
                });
    }

    public String getQC005() {
        return mQC005;
    }

    /**
     * Posts the given auth cookie and, on A00000 with a non-empty data string, stores that string
     * as the new auth cookie. There is no callback: failures and other codes leave the stored
     * cookie unchanged.
     */
    public void upgradeAuthcookie(String authcookie) {
        IfaceUpgradeAuthcookie ifaceUpgradeAuthcookie = new IfaceUpgradeAuthcookie();
        HttpRequest.create(JSONObject.class).
                url(ifaceUpgradeAuthcookie.getUrl()).
                method(1).
                params(ifaceUpgradeAuthcookie.getNameValue(authcookie)).
                parser(ifaceUpgradeAuthcookie).
                disableAddOtherParams().
                request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if ("A00000".equals(jsonObject.optString("code"))) {
                            String result = jsonObject.optString("data");
                            if (!PsdkUtils.isEmpty(result)) {
                                LoginManager.getInstance().setAuthcookie(result);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                    }
                });
    }

    /**
     * Returns the request URL right away, while the request itself completes later through the
     * callback. On A00000, a cloned UserInfo with phoneNum as its phone becomes the current user.
     */
    public String replacePhone(boolean isOldAccountPhone, String areaCode, String phoneNum, String token, final RequestCallback requestCallback) {
        IfaceReplacePhone ifaceReplacePhone = new IfaceReplacePhone();
        String url = ifaceReplacePhone.getUrl();
        HttpRequest.create(JSONObject.class).
                url(url).
                method(1).
                params(ifaceReplacePhone.getNameValue(isOldAccountPhone, areaCode, phoneNum, token)).
                parser(ifaceReplacePhone).
                disableAddOtherParams().
                request(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if ("A00000".equals(jsonObject.optString("code"))) {
                            UserInfo mUserInfo = Passport.cloneUserInfo();
                            mUserInfo.getLoginResponse().phone = phoneNum;
                            Passport.setCurrentUser(mUserInfo);
                            if (requestCallback != null) {
                                requestCallback.onSuccess();
                            }
                        } else {
                            // P00913 carries a token in data. It is stored for
                            // replacePhoneByCaptcha, and onFailed still fires so the caller can
                            // move on to the captcha step.
                            if("P00913".equals(jsonObject.opt("code"))) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    String token = data.optString("token");
                                    RegisterManager.getInstance().setReplacePhoneByCaptchaToken(token);
                                }
                            }
                            if (requestCallback != null) {
                                requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }
                });
        return url;
    }

    /**
     * 滑动验证换绑手机
     */
    public void replacePhoneByCaptcha(String areaCode, final String phone, String vcode, final RequestCallback requestCallback) {
        // Uses the token saved from replacePhone's P00913 reply, plus the auth cookie when logged
        // in. The stored token is not cleared after use, so a repeat call sends the same one.
        String auth_cookie = "";
        String token = getInstance().getReplacePhoneByCaptchaToken();
        if(Passport.isLogin()) {
            auth_cookie = PassportUtil.getAuthcookie();
        }
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().replacePhoneByCaptcha(auth_cookie, areaCode, phone, vcode, token);
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // On A00000 the current user is replaced by a clone carrying the new phone, the
                // same way replacePhone does it.
                if ("A00000".equals(jsonObject.opt("code"))) {
                    UserInfo mUserInfo = Passport.cloneUserInfo();
                    mUserInfo.getLoginResponse().phone = phone;
                    Passport.setCurrentUser(mUserInfo);
                    if (requestCallback != null) {
                        requestCallback.onSuccess();
                    }
                } else {
                    if (requestCallback != null) {
                        requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object e) {
                if (requestCallback != null) {
                    requestCallback.onNetworkError();
                }
            }
        });
    }

    /**
     * 滑动验证修改密码
     */
    public void modifyPwdByCaptcha(final String pwd, String vcode, final RequestCallback requestCallback) {
        // Finishes a password change that savePwd answered with P00915, using the token saved
        // then. The password is sent as its PsdkEncrypt.encrypt form.
        String auth_cookie = "";
        if(Passport.isLogin()) {
            auth_cookie = PassportUtil.getAuthcookie();
        }
        String token = getInstance().getModifyPwdByCaptchaToken();
        final String qc008 = PsdkEncrypt.encrypt(pwd);
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().modifyPasswordByCaptcha(auth_cookie, vcode, token, qc008);
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Unlike setPassword, A00000 always counts as success here. The authcookie is
                // stored only when data is present.
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if(data != null){
                        String authcookie = data.optString("authcookie");
                        LoginManager.getInstance().setAuthcookie(authcookie);
                    }
                    if (requestCallback != null) {
                        requestCallback.onSuccess();
                    }
                } else {
                    if (requestCallback != null) {
                        requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object e) {
                if (requestCallback != null) {
                    requestCallback.onNetworkError();
                }
            }
        });
    }

    /**
     * 修改密码
     */
    public String savePwd(final String pwd, final RequestCallback requestCallback) {
        // Sends the modifyPwdToken stored by verifySmsCode with type 2, the encrypted password and
        // the getter's envinfo. The request URL is returned at once. So the order is
        // verifySmsCode(type 2), then savePwd, then modifyPwdByCaptcha if P00915 comes back.
        String auth_cookie = "";
        if(Passport.isLogin()) {
            auth_cookie = PassportUtil.getAuthcookie();
        }
        String token = getInstance().getModifyPwdToken();
        String qc008 = PsdkEncrypt.encrypt(pwd);
        final HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().savePwd(auth_cookie, token, qc008, Passport.getter().getEnvinfo());
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A00000 stores any returned authcookie and reports success, even when data is
                // missing.
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if(data != null){
                        String authcookie = data.optString("authcookie");
                        LoginManager.getInstance().setAuthcookie(authcookie);
                    }
                    if (requestCallback != null) {
                        requestCallback.onSuccess();
                    }
                } else {
                    // P00915 saves data.token as modifyPwdByCaptchaToken, then still reports
                    // onFailed. The caller is expected to run a captcha and call
                    // modifyPwdByCaptcha.
                    if("P00915".equals(jsonObject.opt("code"))) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String token = data.optString("token");
                            RegisterManager.getInstance().setModifyPwdByCaptchaToken(token);
                        }
                    }
                    if (requestCallback != null) {
                        requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object e) {
                if (requestCallback != null) {
                    requestCallback.onNetworkError();
                }
            }
        });
        return httpRequest.getUrl();
    }


    /**
     * 登录设备预验证--验证账号
     */
    public void verifyAccount(final String account, final String areaCode, final String token, final RequestCallback requestCallback) {
        // All four pre-verification calls send the same arguments and differ only in the API
        // method. These are LoginFlow's must-verify token, the constant 1, account, area code,
        // token, mQC005, REQUESTTYPE_VERIFICATIONPHONE and the auth cookie (empty when logged
        // out). The reply handling is shared through verificationPhone.
        String auth_cookie = "";
        if(Passport.isLogin()) {
            auth_cookie = PassportUtil.getAuthcookie();
        }
        HttpRequest<UserInfo.LoginResponse> mHttpRequest = Passport.getPassportApi().
                verifyAccount(LoginFlow.get().getMustverify_token(), 1, account, areaCode, token, mQC005, REQUESTTYPE_VERIFICATIONPHONE, auth_cookie);
        verificationPhone(mHttpRequest, requestCallback);
    }

    /**
     * 登录设备预验证--切换登录
     */
    public void switchLogin(final String account, final String areaCode, final String token, final RequestCallback requestCallback) {
        // Same arguments and reply handling as verifyAccount, through the switchLogin API call.
        String auth_cookie = "";
        if(Passport.isLogin()) {
            auth_cookie = PassportUtil.getAuthcookie();
        }
        HttpRequest<UserInfo.LoginResponse> mHttpRequest = Passport.getPassportApi().
                switchLogin(LoginFlow.get().getMustverify_token(), 1, account, areaCode, token, mQC005, REQUESTTYPE_VERIFICATIONPHONE, auth_cookie);
        verificationPhone(mHttpRequest, requestCallback);
    }

    /**
     * 登录设备预验证--绑定登录
     */
    public void bindLogin(final String account, final String areaCode, final String token, final RequestCallback requestCallback) {
        // Same arguments and reply handling as verifyAccount, through the bindLogin API call.
        String auth_cookie = "";
        if(Passport.isLogin()) {
            auth_cookie = PassportUtil.getAuthcookie();
        }
        HttpRequest<UserInfo.LoginResponse> mHttpRequest = Passport.getPassportApi().
                bindLogin(LoginFlow.get().getMustverify_token(), 1, account, areaCode, token, mQC005, REQUESTTYPE_VERIFICATIONPHONE, auth_cookie);
        verificationPhone(mHttpRequest, requestCallback);
    }

    /**
     * 登录设备预验证--三方注册
     */
    public void thirdpartyReg(final String account, final String areaCode, final String token, final RequestCallback requestCallback) {
        // Same arguments and reply handling as verifyAccount, through the thirdpartyReg API call.
        String auth_cookie = "";
        if(Passport.isLogin()) {
            auth_cookie = PassportUtil.getAuthcookie();
        }
        HttpRequest<UserInfo.LoginResponse> mHttpRequest = Passport.getPassportApi().
                thirdpartyReg(LoginFlow.get().getMustverify_token(), 1, account, areaCode, token, mQC005, REQUESTTYPE_VERIFICATIONPHONE, auth_cookie);
        verificationPhone(mHttpRequest, requestCallback);
    }

    /**
     * 预验证登录
     */
    private void verificationPhone(HttpRequest<UserInfo.LoginResponse> mHttpRequest, final RequestCallback requestCallback) {
        // The parser is attached here rather than by the callers, so all four requests decode
        // replies the same way.
        mHttpRequest.parser(new PwdLoginParser(PwdLoginParser.ACTION_VERIFICATION_PHONE));
        mHttpRequest.request(new ICallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse data) {
                if(data != null){
                    if (data.code.equals("A00000")) {
                        // The verification state is set before onGetUserInfo receives the
                        // response, with empty area code and phone, and both happen before
                        // onSuccess.
                        LoginManager.getInstance().setVerificationState(1); // 预验证状态
                        LoginManager.getInstance().onGetUserInfo(data, "", "", false);
                        if (requestCallback != null) {
                            requestCallback.onSuccess();
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onFailed(data.code, data.msg);
                        }
                    }
                } else {
                    // A null parse result gives onFailed(null, null), which callers can tell apart
                    // from onNetworkError for a transport failure.
                    if (requestCallback != null) {
                        requestCallback.onFailed(null, null);
                    }
                }
            }

            @Override
            public void onFailed(Object e) {
                if (requestCallback != null) {
                    requestCallback.onNetworkError();
                }
            }
        });
    }
}
