/*
 * Do-nothing IClient for use when no host client is supplied. Every feature check reports false,
 * every navigation, pingback and dialog call is empty, and getSysLangString returns null.
 * listener() and sdkLogin() return fresh instances of two inner classes that are just as inert.
 * Callers therefore get non-null objects whose callbacks and third-party login hooks have no
 * effect, and whose enable checks all answer false.
 */
package com.iqiyi.passportsdk.external.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduBindCallback;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.Callback;

public class EmptyImplClient implements IClient {
    @Override
    public void initPassport() {

    }

    @Override
    public boolean isMainlandIP() {
        // Always false, as are the other feature switches below, whatever Context is passed, so
        // code that branches on them takes its disabled path.
        return false;
    }

    @Override
    public boolean isTaiwanMode() {
        return false;
    }

    @Override
    public boolean isOpenMasterDevice(Context context) {
        return false;
    }

    @Override
    public boolean isOpenAccountProtect(Context context) {
        return false;
    }

    @Override
    public boolean isOpenEditPhone(Context context) {
        return false;
    }

    @Override
    public boolean isOpenAppealSys(Context context) {
        return false;
    }

    @Override
    public String getSysLangString() {
        // Returns null rather than an empty string, so callers that use the language string must
        // cope with null.
        return null;
    }

    /**
     * Has no body, so no fingerprint work is started.
     */
    @Override
    public void getFingerPrint() {

    }

    @Override
    public void startOnlineServiceActivity(Activity activity) {

    }

    @Override
    public void showBillboard(Activity activity) {

    }

    @Override
    public void toSafeCenter(Context mContext) {

    }

    @Override
    public void toH5RetrievePassword(Context mContext) {

    }

    @Override
    public void toH5EditPwd(Context mContext, String login_type) {

    }

    @Override
    public void toH5BindEmail(Context mContext) {

    }

    @Override
    public void toH5ChangeEmail(Context mContext) {

    }

    @Override
    public void toH5LoginHistory(Context mContext) {

    }

    @Override
    public void toH5AppealSys() {

    }

    @Override
    public void toChangePhone(Context mContext) {

    }
    @Override
    public IListener listener() {
        // Creates a new EmptyImplListener on each call; instances are not cached, so two calls
        // never return the same object.
        return new EmptyImplListener();
    }
    @Override
    public ISdkLogin sdkLogin() {
        // Same as listener(): a new, inert EmptyImplSdkLogin on each call.
        return new EmptyImplSdkLogin();
    }

    @Override
    public void showdialogOrToastWhenVerifyPhone(int status, String msg) {

    }

    @Override
    public void pingbackShow(String rpage) {

    }

    @Override
    public void pingbackClick(String rpage, String block) {

    }

    @Override
    public void pingbackBlock(String rpage, String rseat) {

    }

    @Override
    public void handleWeixinShareResp(int errCode) {

    }

    /**
     * The Handler is never posted to, so a caller waiting on it for the bind list receives no
     * message.
     */
    @Override
    public void getSNSBindList(Context mContext, Handler mHandler) {

    }

    @Override
    public void jump2Webview(String homeUrl, String title) {

    }

    /**
     * exitCallback is never invoked, so neither a true nor a false answer comes back to the
     * caller.
     */
    @Override
    public void showLogoutDialog(Context mContext, Callback<Boolean> exitCallback) {

    }

    @Override
    public void gotoAuthorization(Activity activity, int window, String url, int orientation) {

    }

    /**
     * Inner listener whose lifecycle, login-UI and permission callbacks all have empty bodies; it
     * is non-static, so it holds a reference to its enclosing EmptyImplClient.
     */
    private class EmptyImplListener implements IClient.IListener {

        @Override
        public void onActivityResume(Context context) {

        }

        @Override
        public void onActivityPause(Context context) {

        }

        @Override
        public void onAccountActvityCreate(Intent intent) {

        }

        @Override
        public void onLoginUiCreated(Intent intent, String enterAccoutType) {

        }

        @Override
        public void onPwdLoginSuccess() {

        }

        @Override
        public void onRequestPermissionsResult_camera(Context context, boolean isBackFromSettings, boolean isParamValid) {

        }

        @Override
        public void onNeverAskAgainChecked_camera(Context context, boolean isBackFromSettings, boolean isParamValid) {

        }

        @Override
        public void onRequestPermissionsResult_storage(Context context, boolean isBackFromSettings, boolean isParamValid) {

        }

        @Override
        public void onNeverAskAgainChecked_storage(Context context, boolean isBackFromSettings, boolean isParamValid) {

        }
    }

    /**
     * Inner third-party login hooks: each is*Enable check returns false, and each init, login, SSO
     * and logout call is empty.
     */
    private class EmptyImplSdkLogin implements IClient.ISdkLogin {
        @Override
        public boolean isBaiduSdkLoginEnable() {
            return false;
        }

        @Override
        public boolean isXiaomiSdkLoginEnable() {
            return false;
        }

        @Override
        public boolean isHuaweiSdkLoginEnable(Context context) {
            return false;
        }

        @Override
        public boolean isFacebookSdkLoginEnable(Context context) {
            return false;
        }

        @Override
        public void facebook_init(ThirdLoginContract.View loginView, ThirdLoginContract.Presenter presenter) {

        }

        @Override
        public void doFacebookLogin(Fragment fragment) {

        }

        @Override
        public void onFacebookLoginResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void xiaomiSSO(long deviceAuthId, String deviceAuthType, Activity activity, Handler handler) {

        }

        @Override
        public void initBaiduSapi() {

        }

        @Override
        public void sendBaiduAtoken() {

        }

        /**
         * bindCallback is never called back, so neither success nor failure is reported for a
         * Baidu SSO attempt.
         */
        @Override
        public void baiduSSO(String atoken, String accountName, String clientIdForBaidu, WeakReference<Context> weakContext, BaiduBindCallback bindCallback) {

        }

        @Override
        public void onBaiduSSOSuccess(BaiduBindCallback bindCallback) {

        }

        @Override
        public void logout_baidu() {

        }

        @Override
        public void logout_xiaomi() {

        }

        @Override
        public void logout_huawei() {

        }

        @Override
        public void logout_facebook() {

        }

        @Override
        public boolean isWeiboSdkEnable(Context activity) {
            return false;
        }

        /**
         * Neither mThirdLoginView nor mPresenter is notified, so a Weibo login started here
         * produces no result.
         */
        @Override
        public void doWeiboSDKLogin(Context activityWeakReference, ThirdLoginContract.View mThirdLoginView, ThirdLoginContract.Presenter mPresenter) {

        }
    }


}
