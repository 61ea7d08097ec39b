/*
 * Process-wide singleton holding the mutable state of a login flow: statistics labels,
 * verification and new-device data, the third-party login result, flags and callbacks. Callers
 * write values at one step and read them back at later steps through the getters, and
 * resetLoginState clears the verification part between attempts. The from-plug value is kept in
 * Passport.basecore() key-value storage and reloaded lazily. The passport origin packs a flag and
 * a request code into a single int. All fields are plain except isSapiInit, which is an
 * AtomicBoolean.
 */
package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class: 记录登录过程中的变量
 */

public class LoginFlow {
    /**
     * Holder idiom: instance is created the first time get() touches SingletonHolder, and class
     * initialization guarantees that happens once.
     */
    private static class SingletonHolder {
        private static LoginFlow instance = new LoginFlow();
    }

    public static LoginFlow get() {
        return SingletonHolder.instance;
    }

    public static final String DEFAULT_FROM_PLUG = "200";

    private LoginFlow() {
    }

    /**
     * Only ever set to true; no method here clears it.
     */
    private AtomicBoolean isSapiInit = new AtomicBoolean();

    private String s2;
    private String s3;
    private String s4;

    private String fromPlug;
    private String logoutCode = "";
    private String qrloginRpage;
    private VerifyPhoneResult verifyPhoneResult;

    private OnLoginSuccessListener onLoginSuccessListener;

    private AuthorizationCall authorizationCall;

    private String mustverify_token;
    private String newdevice_token;
    private String newdevice_phone;
    private String newdevice_areaCode;
    private String newdevice_areaName;
    private boolean isThirdportNewDeviceToken;
    private String newdevice_email;

    /**
     * Separate from the request code packed into isFromPassport; setFromPassport never changes it.
     */
    private int requestCode;
    private int loginAction;

    // lowest bit: set by setFromPassport(true, ...); remaining bits: the request code
    private int isFromPassport = 0;
    private UserInfo.LoginResponse thirdLoginResponse;
    private boolean toPwdApply = false;
    private boolean isThirdpartyLogin = false;
    private boolean isPwdLogin = false;
    private boolean need_up_msg;
    private boolean insecure_account;
    private String master_device;
    private boolean recommend_qrcode;

    /**
     * Clears only the verification and new-device state. newdevice_areaName, master_device,
     * thirdLoginResponse, the s2–s4 labels, fromPlug and the login flags keep their values.
     */
    public void resetLoginState() {
        insecure_account = false;
        verifyPhoneResult = null;
        mustverify_token = null;
        newdevice_token = null;
        newdevice_phone = null;
        newdevice_areaCode = null;
        isThirdportNewDeviceToken = false;
        newdevice_email = null;
        need_up_msg = false;
        recommend_qrcode = false;
    }

    public String getFromPlug() {
        // Reloads from storage while the cached value is null or empty, passing DEFAULT_FROM_PLUG
        // as the fallback, and caches what it gets.
        if (TextUtils.isEmpty(fromPlug)) {
            fromPlug = Passport.basecore().getValue("LOGIN_FROM_PLUG", DEFAULT_FROM_PLUG, "com.iqiyi.passportsdk.SharedPreferences");
        }
        return fromPlug;
    }

    public void setFromPlug(String fromPlug) {
        // Null or empty input is treated as DEFAULT_FROM_PLUG.
        if (TextUtils.isEmpty(fromPlug)) {
            fromPlug = DEFAULT_FROM_PLUG;
        }
        // Writes to storage only when the value differs from the cache. If the cache was never
        // loaded (null), the first call always writes.
        if (!fromPlug.equals(this.fromPlug)) {
            this.fromPlug = fromPlug;
            Passport.basecore().saveKeyValue("LOGIN_FROM_PLUG", fromPlug, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public String getS2() {
        // An empty label comes back as a fixed placeholder, so getS2, getS3 and getS4 never return
        // null or empty.
        return TextUtils.isEmpty(s2) ? "other" : s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getS3() {
        return TextUtils.isEmpty(s3) ? "unknow" : s3;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public String getS4() {
        return TextUtils.isEmpty(s4) ? "unknow" : s4;
    }

    public void setS4(String s4) {
        this.s4 = s4;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public VerifyPhoneResult getVerifyPhoneResult() {
        return verifyPhoneResult;
    }

    public void setVerifyPhoneResult(VerifyPhoneResult verifyPhoneResult) {
        this.verifyPhoneResult = verifyPhoneResult;
    }

    public String getMustverify_token() {
        return mustverify_token;
    }

    public void setMustverify_token(String mustverify_token) {
        this.mustverify_token = mustverify_token;
    }

    public String getNewdevice_token() {
        return newdevice_token;
    }

    /**
     * Token and its third-party flag are always set together.
     */
    public void setNewdevice_token(String newdevice_token, boolean isThirdportNewDeviceToken) {
        this.newdevice_token = newdevice_token;
        this.isThirdportNewDeviceToken = isThirdportNewDeviceToken;
    }

    public void setNewdevice_phone(String newdevice_phone) {
        this.newdevice_phone = newdevice_phone;
    }

    public String getNewdevice_phone() {
        return newdevice_phone;
    }

    public String getNewdevice_areaCode() {
        return newdevice_areaCode;
    }

    public void setNewdevice_areaCode(String newdevice_areaCode) {
        this.newdevice_areaCode = newdevice_areaCode;
    }

    public String getNewdevice_areaName() {
        return newdevice_areaName;
    }

    public void setNewdevice_areaName(String newdevice_areaName) {
        this.newdevice_areaName = newdevice_areaName;
    }

    public boolean isThirdportNewDeviceToken() {
        return isThirdportNewDeviceToken;
    }

    public boolean isNeedVerifyDevice() {
        // Device verification is pending while a non-empty new-device token is held. Both
        // resetLoginState and setThirdLoginResponse clear the token.
        return !TextUtils.isEmpty(newdevice_token);
    }

    public String getNewdevice_email() {
        return newdevice_email;
    }

    public void setNewdevice_email(String newdevice_email) {
        this.newdevice_email = newdevice_email;
    }

    public void setLoginAction(int loginAction) {
        this.loginAction = loginAction;
    }

    public int getLoginAction() {
        return loginAction;
    }

    public void setSapiInit() {
        isSapiInit.set(true);
    }

    public boolean isSapiInit() {
        return isSapiInit.get();
    }

    public UserInfo.LoginResponse getThirdLoginResponse() {
        return thirdLoginResponse;
    }

    public void setThirdLoginResponse(UserInfo.LoginResponse thirdLoginResponse) {
        // get() returns this same object, since the constructor is private. Clearing the token
        // here also sets isThirdportNewDeviceToken to true. The new-device email and area name are
        // left as they were.
        LoginFlow loginFlow = LoginFlow.get();
        loginFlow.setNewdevice_token(null, true);
        loginFlow.setNewdevice_phone(null);
        loginFlow.setNewdevice_areaCode(null);
        this.thirdLoginResponse = thirdLoginResponse;
    }

    public String getQrloginRpage() {
        // Falls back to qr_login when unset or empty.
        return TextUtils.isEmpty(qrloginRpage) ? "qr_login" : qrloginRpage;
    }

    public void setQrloginRpage(String qrloginRpage) {
        this.qrloginRpage = qrloginRpage;
    }

    public boolean isNeed_up_msg() {
        return need_up_msg;
    }

    public void setNeed_up_msg(boolean need_up_msg) {
        this.need_up_msg = need_up_msg;
    }

    public boolean isInsecure_account() {
        return insecure_account;
    }

    public void setInsecure_account(boolean insecure_account) {
        this.insecure_account = insecure_account;
    }

    public String getMaster_device() {
        return master_device;
    }

    public void setMaster_device(String master_device) {
        this.master_device = master_device;
    }

    public boolean isRecommend_qrcode() {
        return recommend_qrcode;
    }

    public void setRecommend_qrcode(boolean recommend_qrcode) {
        this.recommend_qrcode = recommend_qrcode;
    }

    public AuthorizationCall getAuthorizationCall() {
        return authorizationCall;
    }

    public void setAuthorizationCall(AuthorizationCall authorizationCall) {
        this.authorizationCall = authorizationCall;
    }

    public OnLoginSuccessListener getOnLoginSuccessListener() {
        return onLoginSuccessListener;
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        this.onLoginSuccessListener = onLoginSuccessListener;
    }

    public int isFromPassport() {
        // Returns -1 unless the low bit is set; otherwise it shifts that bit off to recover the
        // request code. For example, setFromPassport(true, 5) stores 11 (binary 1011), and 11 >> 1
        // gives 5. setFromPassport(false, 5) stores 0, giving -1.
        return (isFromPassport & 1) == 0 ? -1 : isFromPassport >> 1;
    }

    public void setFromPassport(boolean fromIqiyi, int fromRequestCode) {
        if (fromIqiyi) {
            // The shift drops the top bit of fromRequestCode, so only codes from -2^30 to 2^30-1
            // round-trip. For example, -3 stores -5, and -5 >> 1 gives -3 again because the shift
            // keeps the sign.
            isFromPassport = ((fromRequestCode << 1) | 1);
        } else {
            // Clearing to 0 also discards any earlier request code.
            isFromPassport = 0;
        }
    }

    public boolean getToPwdApply() {
        return toPwdApply;
    }

    public void setToPwdApply(boolean toPwdApply) {
        this.toPwdApply = toPwdApply;
    }

    public boolean isThirdpartyLogin() {
        return isThirdpartyLogin;
    }

    public void setThirdpartyLogin(boolean thirdpartyLogin) {
        isThirdpartyLogin = thirdpartyLogin;
    }

    public String getLogoutCode() {
        return logoutCode;
    }

    public void setLogoutCode(String logoutCode) {
        this.logoutCode = logoutCode;
    }

    public boolean isPwdLogin() {
        return isPwdLogin;
    }

    public void setPwdLogin(boolean pwdLogin) {
        isPwdLogin = pwdLogin;
    }
}
