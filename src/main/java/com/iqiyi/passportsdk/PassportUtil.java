/*
 * Reads the current user's session fields and membership flags from Passport.getCurrentUser,
 * returning null or false when the user status is not LOGIN. It also builds verification-code,
 * QR-code and web-page URLs. Most membership checks go through isVipValid, which reads the vip
 * code, type, status and surplus under UserManager's read lock and needs all four to pass before
 * any type-specific test runs. Other helpers delegate to LoginManager, RegisterManager, LoginFlow
 * and the basecore preference store. isNeedBindPhone and isHasPassword throw when no user is
 * logged in.
 */
package com.iqiyi.passportsdk;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.PsdkUtils;

public class PassportUtil {

    /**
     * Each getter checks the status through isLogin(UserInfo), which dereferences the user, so
     * Passport.getCurrentUser() must return a non-null value.
     */
    public static String getAuthcookie() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) ? userInfo.getLoginResponse().cookie_qencry : null;
    }

    public static String getUserId() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) ? userInfo.getLoginResponse().getUserId() : null;
    }

    public static String getUserName() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) ? userInfo.getLoginResponse().uname : null;
    }

    public static String getUserIcon() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) ? userInfo.getLoginResponse().icon : null;
    }

    public static String getUserPhone() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) ? userInfo.getLoginResponse().phone : null;
    }

    public static String getUserPhoneAreaCode() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) ? userInfo.getLoginResponse().area_code : null;
    }

    public static String getUserEmail() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) ? userInfo.getLoginResponse().email : null;
    }

    public static boolean isVipValid() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isVipValid(userInfo);
    }

    public static boolean isHuangjinVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Both v_type "1" and "6" count, so whenever isTaiwanVip is true this is true as well.
        return isVipValid(userInfo) && ("1".equals(userInfo.getLoginResponse().vip.v_type) || "6".equals(userInfo.getLoginResponse().vip.v_type));
    }

    public static boolean isTaiwanVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isVipValid(userInfo) && "6".equals(userInfo.getLoginResponse().vip.v_type);
    }

    public static boolean isMainlandVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        // The complement of isTaiwanVip among valid members: any v_type other than "6", including
        // null, counts.
        return isVipValid(userInfo) && !"6".equals(userInfo.getLoginResponse().vip.v_type);
    }

    public static boolean isBaiyinVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isVipValid(userInfo) && "3".equals(userInfo.getLoginResponse().vip.v_type);
    }

    public static boolean isBaijinVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isVipValid(userInfo) && "4".equals(userInfo.getLoginResponse().vip.v_type);

    }

    public static boolean isVipSuspended() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Status "0" or "2" counts, so this is true exactly when isVipSuspendedNow or
        // isVipSuspendedForever is true.
        return isLogin(userInfo)
                && (userInfo.getLoginResponse().vip != null)
                && ("0".equals(userInfo.getLoginResponse().vip.status) || "2".equals(userInfo.getLoginResponse().vip.status));
    }

    public static boolean isVipSuspendedNow() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo)
                && (userInfo.getLoginResponse().vip != null)
                && "0".equals(userInfo.getLoginResponse().vip.status);
    }

    public static boolean isVipSuspendedForever() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo)
                && (userInfo.getLoginResponse().vip != null)
                && "2".equals(userInfo.getLoginResponse().vip.status);
    }

    public static boolean isVipExpired() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo)
                && (userInfo.getLoginResponse().vip != null)
                && "3".equals(userInfo.getLoginResponse().vip.status);
    }

    public static String getVipDeadline() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && (userInfo.getLoginResponse().vip != null) ? userInfo.getLoginResponse().vip.deadline : null;
    }

    public static void setVipSuspendNormal() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Only status "0" is changed to "1", and status "2" is left unchanged. The edited user is
        // then stored again through setCurrentUser.
        if (isVipSuspendedNow()) {
            userInfo.getLoginResponse().vip.status = "1";
            Passport.setCurrentUser(userInfo);
        }
    }

    private static boolean isLogin(UserInfo userInfo) {
        // Compares the status only, and takes no lock, unlike isVipValid.
        return userInfo.getUserStatus() == UserInfo.USER_STATUS.LOGIN;
    }

    private static boolean isVipValid(UserInfo userInfo) {
        String code = null;
        String type = null;
        String status = null;
        String surplus = null;
        // The four fields are copied into locals under the read lock, and the comparisons run
        // after it is released. A null login response leaves all four null, so the result is
        // false.
        UserManager.getInstance().readLock().lock();
        try {
            if (userInfo.getLoginResponse() != null) {
                code = userInfo.getLoginResponse().vip.code;
                type = userInfo.getLoginResponse().vip.type;
                status = userInfo.getLoginResponse().vip.status;
                surplus = userInfo.getLoginResponse().vip.surplus;
            }
        } finally {
            UserManager.getInstance().readLock().unlock();
        }
        // Example: code "A00000", type "1", status "1" and surplus "30" give true, while a surplus
        // of "0" or "abc" gives false.
        return "A00000".equals(code) && "1".equals(type) && "1".equals(status) && isSurplusValid(surplus);
    }

    private static boolean isSurplusValid(final String surplus) {
        // A null or empty surplus counts as valid. A present value must parse as an int greater
        // than 0, so "-5" and "12x" both fail.
        if (!TextUtils.isEmpty(surplus)) {
            int surplusTime = 0;
            try {
                surplusTime = Integer.parseInt(surplus);
            } catch (Exception e) {
                return false;
            }
            if (surplusTime <= 0) {
                return false;
            }
        }
        return true;
    }

    public static String getPwdLoginVcodeUrl(boolean isStatic) {
        // The four vcode helpers share PsdkEncrypt.getVcodeUrl. The two login helpers use
        // LoginManager's QC005 value, and the SMS and register helpers use RegisterManager's.
        return PsdkEncrypt.getVcodeUrl(LoginManager.getInstance().getQC005(), isStatic);
    }

    public static String getSendSmsVcodeUrl(boolean isStatic) {
        return PsdkEncrypt.getVcodeUrl(RegisterManager.getInstance().getQC005(), isStatic);
    }

    public static String getLoginVcodeUrl(boolean isStatic) {
        return PsdkEncrypt.getVcodeUrl(LoginManager.getInstance().getQC005(), isStatic);
    }

    public static String getRegisterVcodeUrl(boolean isStatic) {
        return PsdkEncrypt.getVcodeUrl(RegisterManager.getInstance().getQC005(), isStatic);
    }

    public static String getNewDeviceH5Url() {
        // The token goes through PsdkUtils.encoding, but the device id and email are appended
        // exactly as returned.
        return "https://m.iqiyi.com/m5/security/verifyMail.html?isHideNav=1&f=NEWDEVICE_VIAMAIL&token=" + PsdkUtils.encoding
                (LoginFlow.get().getNewdevice_token()) + "&deviceID=" + Passport.getter().getDeviceId() + "&email=" + LoginFlow.get()
                .getNewdevice_email();
    }

    public static boolean isNeedBindPhone() {
        if (!Passport.isLogin()) {
            throw new RuntimeException("please login first");
        }

        return TextUtils.isEmpty(Passport.getCurrentUser().getLoginResponse().phone);
    }

    public static boolean isHasPassword(String type) {
        // After the login check, only the argument matters: type "1" gives false, and any other
        // value, including null, gives true.
        if (!Passport.isLogin()) {
            throw new RuntimeException("please login first");
        }
        boolean hasPwd = true;
        if ("1".equals(type)) {
            hasPwd = false;
        } else {
            hasPwd = true;
        }
        return hasPwd;
    }

    public static String getBindPhoneH5Url() {
        // Picks the mail-verification page when the mail-activated preference is set, and the
        // set-phone page otherwise. Both append getAuthcookie(), which becomes the text "null"
        // when no user is logged in.
        if (isEmailActivite()) {
            return "https://m.iqiyi.com/m5/security/verifyMail.html?isHideNav=1&f=MAIL_BINDPHONE_AUTHCOOKIE&authcookie=" + getAuthcookie();
        }
        return "https://m.iqiyi.com/m5/security/setPhone.html?isHideNav=1&f=MAIL_BINDPHONE_AUTHCOOKIE&authcookie=" + getAuthcookie();
    }

    public static boolean isEmailActivite() {
        // Yields false when the preference has never been written.
        return Passport.basecore().getValue("LOGIN_MAIL_ACTIVATED", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLoginType(int loginType) {
        LoginManager.getInstance().setLoginType(loginType);
    }

    public static int getLoginType() {
        return LoginManager.getInstance().getLoginType();
    }

    // 获取手机安全验证状态
    public static int getVerificationState() {
        return LoginManager.getInstance().getVerificationState();
    }

    public static Uri getLoginQrcodeURI(String qrcodeArg, String code, int action) {
        StringBuilder builder = new StringBuilder("http://passport.iqiyi.com/apis/qrcode/token_login.action");
        builder.append("?agenttype=").append(Passport.getter().getAgentType())
                .append("&Code_type=0")
                .append("&token=").append(code);
        // The action parameter is left out when action is 0. The code is appended as given,
        // without encoding.
        if (action != 0) {
            builder.append("&action=").append(action);
        }
        return PsdkEncrypt.getQrcodeURI(builder.toString(), qrcodeArg);
    }

    public static String getSpNameUserId() {
        // Builds a per-user preference name: the base name followed by the user id when a user is
        // logged in, and the base name alone otherwise.
        return Passport.isLogin() ? "com.iqiyi.passportsdk.SharedPreferences" + PassportUtil.getUserId()
                : "com.iqiyi.passportsdk.SharedPreferences";
    }

}
