/*
 * The contract a host app implements so the passport code can trigger actions it does not own:
 * opening web pages and account screens, reading feature switches, sending pingback calls, and
 * showing dialogs. ClientDelegate.getClient returns the registered implementation or, if none was
 * set, creates one by reflection. Third-party SDK login and logout hooks are grouped under
 * ISdkLogin, reached via sdkLogin(). Activity, login-UI and permission notifications are grouped
 * under IListener, reached via listener().
 */
package com.iqiyi.passportsdk.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduBindCallback;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.Callback;

/**
 * 返回一些Client相关的方法。有些影响到ui交互的动作也放在了这里，但本身不在getter模块里。
 */
public interface IClient {

    /**
     * ClientDelegate calls this only in the main process, each time one of its lazy getters finds
     * a field unset, so implementations may see repeated calls.
     */
    void initPassport();

    void toChangePhone(Context context);

    @Deprecated
    void toH5RetrievePassword(Context context);


    String getSysLangString();

    @Deprecated
    void toH5EditPwd(Context context, String extra);


    void toSafeCenter(Context context);


    void getSNSBindList(Context context, Handler handler);

    void toH5LoginHistory(Context context);

    void startOnlineServiceActivity(Activity activity);

    void gotoAuthorization(Activity activity, int requestCode, String url, int flag);

    void jump2Webview(String method, String url);

    void toH5AppealSys();


    boolean isMainlandIP();

    void handleWeixinShareResp(int code);

    void toH5BindEmail(Context context);

    void toH5ChangeEmail(Context context);

    boolean isOpenAppealSys(Context context);

    boolean isOpenMasterDevice(Context context);

    boolean isOpenEditPhone(Context context);

    boolean isOpenAccountProtect(Context context);

    ISdkLogin sdkLogin();

    void showdialogOrToastWhenVerifyPhone(int type, String msg);

    void getFingerPrint();

    void pingbackShow(String rpage);

    void pingbackBlock(String block, String rpage);

    void pingbackClick(String rseat, String rpage);

    boolean isTaiwanMode();

    void showBillboard(Activity activity);

    void showLogoutDialog(Context context, Callback<Boolean> listener);

    interface ISdkLogin {

        void onBaiduSSOSuccess(BaiduBindCallback callback);

        boolean isXiaomiSdkLoginEnable();

        boolean isBaiduSdkLoginEnable();

        void xiaomiSSO(long xiaomiUid, String xiaomiToken, Activity activity, Handler handler);

        void baiduSSO(String accessToken, String userId, String userName, WeakReference<Context> mWeak, BaiduBindCallback callback);

        void facebook_init(ThirdLoginContract.View view, ThirdLoginContract.Presenter presenter);

        void doWeiboSDKLogin(Context context, ThirdLoginContract.View view, ThirdLoginContract.Presenter presenter);


        boolean isFacebookSdkLoginEnable(Context context);


        boolean isHuaweiSdkLoginEnable(Context context);


        /**
         * Takes the same parameters as Activity.onActivityResult, so the host can pass those
         * results straight through.
         */
        void onFacebookLoginResult(int requestCode, int resultCode, Intent data);

        void doFacebookLogin(Fragment fragmentActivity);

        boolean isWeiboSdkEnable(Context context);

        void logout_xiaomi();

        void logout_baidu();

        void logout_facebook();


        void logout_huawei();

        void sendBaiduAtoken();

        void initBaiduSapi();
    }

    interface IListener {

        void onRequestPermissionsResult_storage(Context context, boolean b1, boolean b2);

        void onNeverAskAgainChecked_storage(Context context, boolean b1, boolean b2);

        void onRequestPermissionsResult_camera(Context context, boolean b1, boolean b2);

        void onNeverAskAgainChecked_camera(Context context, boolean b1, boolean b2);

        void onPwdLoginSuccess();

        void onAccountActvityCreate(Intent intent);

        void onLoginUiCreated(Intent intent, String from);

        void onActivityResume(Context context);

        void onActivityPause(Context context);
    }

    IListener listener();
}
