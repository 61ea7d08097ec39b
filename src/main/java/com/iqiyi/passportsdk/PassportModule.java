/*
 * Serves as the passport module's entry point on the communication bus: a caller sends a
 * PassportExBean, and its action number picks one operation. getDataFromModule answers synchronous
 * reads by mapping each action to a Passport, PassportUtil, LoginFlow or ScanOpt query.
 * sendDataToModule runs writes and asynchronous requests through doAction, adapting each SDK
 * callback onto the bus Callback. Both entry points first check that the bean targets this
 * module's id, and both release the bean in a finally block after dispatch. One shared instance is
 * reached through get(), and building it registers a UserTracker factory with UserTrackerFactory.
 */
package com.iqiyi.passportsdk;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ScanOpt;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.PersonalInfo;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduBindCallback;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduPassportBinder;
import com.iqiyi.passportsdk.utils.PayUserHelper;

import org.velreren.video.module.action.passport.IPassportAction;
import org.velreren.video.module.event.passport.UserTrackerFactory;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;

public class PassportModule extends BaseCommunication<PassportExBean> implements IPassportAction {


    /**
     * The holder class is initialised on first access, so the instance and its tracker
     * registration are created once, at that moment, under the class-initialisation guarantee of
     * the language.
     */
    public static PassportModule get() {
        return SingletonHolder.instance;
    }

    private PassportModule() {
        // Only the holder can call this constructor, so the tracker factory hook is installed
        // exactly once, when the singleton is first built.
        UserTrackerFactory.get().setSdkUserTrackerFactory(new UserTrackerFactory.ISdkUserTrackerFactory() {
            @Override
            public UserTrackerFactory.ISdkUserTracker create() {
                return new UserTracker();
            }
        });
    }


    @Override
    public <V> V getDataFromModule(PassportExBean moduleExBean) {
        try {
            // Null is returned both for a bean aimed at another module and for an action getData
            // does not handle, so the caller cannot tell the two cases apart. The unchecked cast
            // to V means a caller expecting the wrong type fails at its own assignment, not here.
            if (!checkActionModule(moduleExBean)) {
                return null;
            }
            return (V) getData(moduleExBean);
        } finally {
            // Runs even when the check fails or getData throws, so the caller must not touch the
            // bean after this call.
            PassportExBean.release(moduleExBean);
        }
    }

    /**
     * Maps each read action number to one synchronous query and returns the value boxed as Object.
     * Boolean queries such as 100 or 107 come back as Boolean, and 122 and 124 come back as
     * Integer. An action with no case leaves r as null.
     */
    private Object getData(PassportExBean moduleExBean) {
        Object r = null;
        switch (moduleExBean.getAction()) {
            case 100: {
                r = Passport.isLogin();
            }
            break;
            case 101: {
                r = Passport.getCurrentUser();
            }
            break;
            case 102: {
                r = PassportUtil.getAuthcookie();
            }
            break;
            case 103: {
                r = PassportUtil.getUserId();
            }
            break;
            case 104: {
                r = PassportUtil.getUserName();
            }
            break;
            case 105: {
                r = PassportUtil.getUserIcon();
            }
            break;
            case 106: {
                r = PassportUtil.getUserPhone();
            }
            break;

            case 107: {
                r = PassportUtil.isVipValid();
            }
            break;

            case 108: {
                r = PassportUtil.isHuangjinVip();
            }
            break;
            case 109: {
                r = PassportUtil.isTaiwanVip();
            }
            break;
            case 110: {
                r = PassportUtil.isMainlandVip();
            }
            break;
            case 111: {
                r = PassportUtil.isBaiyinVip();
            }
            break;
            case 112: {
                r = PassportUtil.isBaijinVip();
            }
            break;
            case 113: {
                r = PassportUtil.isVipSuspended();
            }
            break;
            case 114: {
                r = PassportUtil.isVipSuspendedNow();
            }
            break;
            case 115: {
                r = PassportUtil.isVipSuspendedForever();
            }
            break;
            case 116: {
                r = PassportUtil.isVipExpired();
            }
            break;
            case 117: {
                r = PassportUtil.isNeedBindPhone();
            }
            break;
            case 118: {
                r = PassportUtil.isEmailActivite();
            }
            break;

            case 119: {
                r = PassportUtil.getVipDeadline();
            }
            break;
            case 302: {
                r = Passport.cloneUserInfo();
            }
            break;
            case 1200: {
                // isStatic is passed straight through to pick the URL variant. 1200 and 120 both
                // resolve with LoginManager's QC005 value, while 1211 and 121 resolve with
                // RegisterManager's.
                r = PassportUtil.getLoginVcodeUrl(moduleExBean.isStatic);
            }
            break;
            case 1211: {
                r = PassportUtil.getRegisterVcodeUrl(moduleExBean.isStatic);
            }
            break;
            case 120: {
                r = PassportUtil.getPwdLoginVcodeUrl(moduleExBean.isStatic);
            }
            break;
            case 121: {
                r = PassportUtil.getSendSmsVcodeUrl(moduleExBean.isStatic);
            }
            break;
            case 122: {
                r = PassportUtil.getLoginType();
            }
            break;
            case 123: {
                r = LoginFlow.get().getRequestCode();
            }
            break;
            case 124: {
                r = PassportUtil.getVerificationState();
            }
            break;
            case 125: {
                // Expects the bean's bundle to carry an "action" string.
                r = ScanOpt.ifgoAuthrization(moduleExBean.bundle.getString("action"));
            }
            break;
        }
        return r;
    }


    @Override
    public void sendDataToModule(PassportExBean moduleExBean) {
        // Sends with a null callback; the doAction comment lists which actions accept that.
        sendDataToModule(moduleExBean, null);
    }

    @Override
    public <V> void sendDataToModule(PassportExBean moduleExBean, final Callback<V> callback) {
        try {
            if (checkActionModule(moduleExBean)) {
                doAction(moduleExBean, callback);
            } else {
                // A bean not addressed to this module is reported through onFail(null) before
                // checkEvent compares it with the event module id.
                callback.onFail(null);
                checkEvent(moduleExBean);
            }
        } finally {
            PassportExBean.release(moduleExBean);
        }
    }

    /**
     * Performs write or async actions. Several branches call callback without a null check, so
     * only 200, 202, 203, 209, 215 and 222 tolerate a null callback. The bean is released once
     * the sender returns, so anything needed later must be copied out before async work starts.
     */
    private <V> void doAction(PassportExBean moduleExBean, final Callback<V> callback) {
        switch (moduleExBean.getAction()) {
            case 200: {
                if (callback == null) {
                    // Without a callback the login is started with a null RequestCallback and no
                    // result is reported.
                    Passport.loginByAuth(moduleExBean.authcookie, null);
                } else {
                    Passport.loginByAuth(moduleExBean.authcookie, new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            // The result is read from the current user at the moment the callback
                            // fires, not taken from the request itself.
                            callback.onSuccess((V) Passport.getCurrentUser().getLoginResponse());
                        }

                        @Override
                        public void onFailed(String code, String reason) {
                            // Each failure result is a newly obtained PassportExBean. callbackCode
                            // 400 carries the server reason in errResponse.msg, while 401 marks a
                            // network error and has no response, so a receiver branches on
                            // callbackCode.
                            PassportExBean errBean = PassportExBean.obtain();
                            errBean.callbackCode = 400;
                            UserInfo.LoginResponse errResponse = new UserInfo.LoginResponse();
                            errResponse.msg = reason;
                            errBean.errResponse = errResponse;
                            callback.onFail((V) errBean);
                        }

                        @Override
                        public void onNetworkError() {
                            PassportExBean errBean = PassportExBean.obtain();
                            errBean.callbackCode = 401;
                            callback.onFail((V) errBean);
                        }
                    });
                }
            }
            break;
            case 201: {
                // isStatic is used inverted here: a bean with isStatic false passes true to
                // logout, and one with isStatic true passes false.
                Passport.logout(moduleExBean.isStatic ? false : true);
            }
            break;
            case 202: {
                Passport.authentication(new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailed(String code, String reason) {
                        // The failure code is stored in LoginFlow before the callback runs, so a
                        // later read of the logout code sees this failure. Network errors for this
                        // action invoke no callback.
                        LoginFlow.get().setLogoutCode(code);
                        if (callback != null) {
                            callback.onFail((V) reason);
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
            break;
            case 203: {
                Passport.authAndUpdateUserInfo(new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailed(String code, String reason) {
                        if (callback != null) {
                            callback.onFail((V) reason);
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
            break;
            case 204: {
                PassportApi.getPersonalInfo(new ICallback<PersonalInfo>() {
                    @Override
                    public void onSuccess(PersonalInfo personalInfo) {
                        callback.onSuccess((V) personalInfo);
                    }

                    @Override
                    public void onFailed(Object o) {
                        callback.onFail((V) o);
                    }
                });
            }
            break;
            case 205: {
                PassportApi.verifyStrangeLogin(new ICallback<Integer>() {
                    @Override
                    public void onSuccess(Integer code) {
                        // Only codes 1 and 2 report success. Any other code, a null code, or a
                        // failure leaves the callback uncalled.
                        if (code != null && (code == 1 || code == 2)) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailed(Object o) {

                    }
                });
            }
            break;
            case 206: {
                PassportApi.importContacts(moduleExBean.contacts, new ICallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        callback.onSuccess((V) s);
                    }

                    @Override
                    public void onFailed(Object o) {
                        callback.onFail((V) o);
                    }
                });
            }
            break;
            case 207: {
                // Logs in again with the authcookie the current user already holds. getAuthcookie
                // returns null when no user is logged in, and that null is passed on.
                Passport.loginByAuth(PassportUtil.getAuthcookie(), null);
            }
            break;
            case 208: {
                PassportApi.getBindInfo(new ICallback<UserBindInfo>() {
                    @Override
                    public void onSuccess(UserBindInfo userBindInfo) {
                        callback.onSuccess((V) userBindInfo);
                    }

                    @Override
                    public void onFailed(Object o) {
                        callback.onFail((V) o);
                    }
                });
            }
            break;
            case 209: {
                Passport.renewAuthcookie(moduleExBean.authcookie, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailed(String code, String reason) {
                        if (callback != null) {
                            // Failure is reported as a Pair of server code and reason, so the
                            // receiver gets both. As with 202 and 203, a network error here calls
                            // nothing.
                            callback.onFail((V) Pair.create(code, reason));
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
            break;
            case 210:
                // The refresh happens only for a logged-in user. Otherwise the action does nothing
                // and no callback is called.
                if (Passport.isLogin()) {
                    PayUserHelper.updateUserInfoAfterPay();
                }
                break;

            case 211:
                BaiduPassportBinder.getInstance().bind(Passport.getApplicationContext(), new BaiduBindCallback() {
                    @Override
                    public void onSuccess(String bduid, String bduss) {
                        // Success wraps both returned ids in a newly obtained bean, while failure
                        // hands over the int error code, so the value's type depends on the
                        // outcome.
                        PassportExBean resultBean = PassportExBean.obtain();
                        resultBean.bduid = bduid;
                        resultBean.bduss = bduss;
                        callback.onSuccess((V) resultBean);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        callback.onFail(errorCode);
                    }
                });
                break;

            case 212:
                BaiduPassportBinder.getInstance()
                        .loginAndBind(moduleExBean.authcookie, Passport.getApplicationContext(), new BaiduBindCallback() {
                            @Override
                            public void onSuccess(String bduid, String bduss) {
                                PassportExBean resultBean = PassportExBean.obtain();
                                resultBean.bduid = bduid;
                                resultBean.bduss = bduss;
                                callback.onSuccess((V) resultBean);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                callback.onFail(errorCode);
                            }
                        });
                break;

            case 213:
                Passport.client().sdkLogin().initBaiduSapi();
                break;

            case 214: {
                // Passes the bean's context and the caller's callback straight to the client's
                // logout dialog.
                Passport.client().showLogoutDialog(moduleExBean.context, callback);
            }
            break;

            case 215: {
                LoginManager.getInstance().queryVerificationState(new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailed(String code, String reason) {
                        if (callback != null) {
                            // Failure hands back only the reason string. A network error calls
                            // onFail(null), so a null failure value marks a network error for this
                            // action.
                            callback.onFail(reason);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                });
            }
            break;

            case 216: {
                // Actions 216 to 219 do nothing when the bean has no bundle, and the callback is
                // then never called.
                if (moduleExBean.bundle != null) {
                    ScanOpt.doOptLogin(moduleExBean.bundle.getString("token"), callback);
                }
            }
            break;

            case 217: {
                if (moduleExBean.bundle != null) {
                    ScanOpt.ott_token_bind(moduleExBean.bundle.getString("token"), callback);
                }
            }
            break;

            case 218: {
                if (moduleExBean.bundle != null) {
                    String action = moduleExBean.bundle.getString("action");
                    String token = moduleExBean.bundle.getString("token");
                    // Bundle.getInt yields 0 when "requestCode" is absent.
                    int requestCode = moduleExBean.bundle.getInt("requestCode");
                    ScanOpt.gotoAuthorization(moduleExBean.context, action, token, requestCode);
                }
            }
            break;

            case 219: {
                if (moduleExBean.bundle != null) {
                    ScanOpt.onAuthorizationResult(moduleExBean.bundle.getInt("resultCode"), callback);
                }
            }
            break;
            case 220: {
                // Hands the callback to ScanOpt instead of answering it here.
                ScanOpt.setOnLoginListener(callback);
            }
            break;
            case 221: {
                Passport.client().sdkLogin().sendBaiduAtoken();
            }
            break;
            case 222: {
                // A state of 1 reports success at once, with no request. Otherwise step 0 is shown
                // and the state is queried again, and every outcome first shows step 1. On success
                // the state is re-read: 1 shows step 5 and calls onSuccess, anything else shows
                // step 2. Failure shows 3 for code "A00101" and 4 with the reason for any other
                // code; a network error shows 4 with null. The callback is called only on the
                // success path.
                if (PassportUtil.getVerificationState() == 1) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    Passport.client().showdialogOrToastWhenVerifyPhone(0, null);
                    LoginManager.getInstance().queryVerificationState(new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            Passport.client().showdialogOrToastWhenVerifyPhone(1, null);
                            if (PassportUtil.getVerificationState() == 1) {
                                Passport.client().showdialogOrToastWhenVerifyPhone(5, null);
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else {
                                Passport.client().showdialogOrToastWhenVerifyPhone(2, null);
                            }
                        }

                        @Override
                        public void onFailed(String code, String reason) {
                            Passport.client().showdialogOrToastWhenVerifyPhone(1, null);
                            if ("A00101".equals(code)) {
                                Passport.client().showdialogOrToastWhenVerifyPhone(3, null);
                            } else {
                                Passport.client().showdialogOrToastWhenVerifyPhone(4, reason);
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            Passport.client().showdialogOrToastWhenVerifyPhone(1, null);
                            Passport.client().showdialogOrToastWhenVerifyPhone(4, null);
                        }
                    });
                }
            }
            break;
            case 300: {
                // The bean's userInfo is read now, before the sender releases the bean.
                Passport.setCurrentUser(moduleExBean.userInfo);
            }
            break;
            case 301: {
                PassportUtil.setVipSuspendNormal();
            }
            break;
            case 303: {
                if (Passport.isLogin()) {
                    // Only an insecure_account value of 1 sets the flag; any other value clears
                    // it.
                    LoginFlow.get().setInsecure_account(
                            Passport.getCurrentUser().getLoginResponse().insecure_account == 1);
                }
            }
            break;
            case 304: {
                RegisterManager.getInstance().upgradeAuthcookie(moduleExBean.authcookie);
            }
            break;
            case 305: {
                if (moduleExBean.bundle != null) {
                    // Any verify_status other than 1 sets state 0, including a missing key,
                    // because getInt then returns 0.
                    if (moduleExBean.bundle.getInt("verify_status") == 1) {
                        LoginManager.getInstance().setVerificationState(1);
                    } else {
                        LoginManager.getInstance().setVerificationState(0);
                    }
                }
            }
            break;
            default: {
                // An action with no case fails through the callback with null.
                callback.onFail(null);
            }
            break;
        }
    }

    private boolean checkActionModule(PassportExBean moduleExBean) {
        // A null bean is rejected before its module id is read.
        return moduleExBean != null && moduleExBean.getModule() == 8388608;
    }

    @Override
    public String getModuleName() {
        return "passport";
    }

    private static class SingletonHolder {
        private static PassportModule instance = new PassportModule();
    }

    private boolean checkEvent(PassportExBean moduleExBean) {
        return moduleExBean != null && moduleExBean.getModule() == 12582912;
    }
}
