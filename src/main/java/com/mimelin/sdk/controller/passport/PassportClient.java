/*
 * Wraps the passport library for the game SDK as a lazily created singleton. init must run first:
 * it configures Passport with ConsGetter, HttpProxy and UserCache, registers the interflow API and
 * starts an asynchronous register signing whose result is kept in mIsRegisterSuccess and posted on
 * the RxManager under passport_get_register_sign. getBaseLineData waits for that result before sso
 * asks InterflowSdk for the shared user info or reports a retry code. iqiyiLogin trades an
 * interflow token for an opt-login, then logs in through AccountManager with the auth cookie held
 * by UserCache.
 */
package com.mimelin.sdk.controller.passport;

import android.content.Context;
import android.os.Bundle;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.external.empty.EmptyImplClient;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.IInterflowApi;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiUserInfoCallback;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.register.RequestCallback;

import rx.functions.Action1;

public class PassportClient {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PassportClient instance;

    private Context mAppContext;
    private boolean mInit = false;
    private RxManager mRxmanager;
    /**
     * Stays -1 while signing is pending, then becomes baseLineRegisterSuccess (1) or
     * baseLineRegisterFailed (0).
     */
    private int mIsRegisterSuccess = -1;

    private int registerState = -1;

    private String TAG = PassportClient.class.getSimpleName();

    public static PassportClient getInstance() {
        if (instance == null)
            instance = new PassportClient();
        return instance;
    }

    public void init(Context context) {
        // Repeat calls do nothing, so only the first caller's context is used.
        if (!mInit) {
            // The application context is stored, not the one passed in.
            mAppContext = context.getApplicationContext();
            mRxmanager = new RxManager();

            PassportConfig config = new PassportConfig.Builder()
                    .setGetter(new ConsGetter())
                    .setHttpProxy(new HttpProxy())
                    .setCache(UserCache.getInstance())
                    .setClient(new EmptyImplClient())
                    .setBaseCore(null)
                    .build();
            Passport.init(mAppContext, config);

            // Login, logout and user-change events are received but not acted on.
            Passport.setCallback(new PassportCallback() {
                @Override
                public void onLogout() {

                }

                @Override
                public void onLogin() {

                }

                @Override
                public void onLoginUserInfoChanged() {

                }
            });

            Passport.addHttpApi(IInterflowApi.class);

            // 先做注册签名，结果通过 passport_get_register_sign 通知
            InterflowSdk.gameRegisterSign(new GameRegisterSignCallback() {
                @Override
                public void onSuccess() {
                    // The field is set before the post because subscribers in getBaseLineData read
                    // the field rather than the posted Boolean.
                    mIsRegisterSuccess = baseLineRegisterSuccess;
                    mRxmanager.post("passport_get_register_sign", true);
                }

                @Override
                public void onFail(String s) {
                    mIsRegisterSuccess = baseLineRegisterFailed;
                    mRxmanager.post("passport_get_register_sign", false);
                }
            });
            // mInit turns true as soon as signing starts, before its callback; isInited therefore
            // does not mean signing has finished.
            mInit = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mRxmanager.clear();
    }

    /**
     * 判断是否初始化成功
     *
     * @return true / false
     */
    public boolean isInited() {
        return mInit;
    }

    /**
     * Field initializers run at construction, so these values are set before any method reads them
     * even though they are declared below init.
     */
    private int baseLineRegisterSuccess = 1;
    private int baseLineRegisterFailed = 0;

    /**
     * Must be called after init, since it uses mRxmanager; every outcome reaches the listener
     * once, as an sso result or as retry code "58".
     */
    public void getBaseLineData(Context context, PassportClient.SsoListener listener) {
        //1 如果成功 则继续下一段
        if (mIsRegisterSuccess == baseLineRegisterSuccess) {
            sso(context, listener);
        }
        //2 如果失败 中断流程
        else if (mIsRegisterSuccess == baseLineRegisterFailed) {
            listener.onFail("58");
        }
        //3 如果正在注册中 注册流程监听 收到注册成功继续流程 反之中断
        else {
            // Each call made while signing is pending adds its own subscription, and the posted
            // value is ignored in favour of the field set just before the post.
            mRxmanager.subscribe("passport_get_register_sign", new Action1<Boolean>() {
                @Override
                public void call(Boolean value) {
                    if (mIsRegisterSuccess == baseLineRegisterSuccess) {
                        sso(context, listener);
                    } else {
                        listener.onFail("58");
                    }
                }
            });


        }
    }


    /**
     * Retry codes: "57" when fetching user info fails, "47" when single sign-on is unsupported and
     * the signature check fails, "56" when it is unsupported but the signature passes.
     */
    private void sso(Context context, PassportClient.SsoListener listener) {
        //1 如果支持爱奇艺单点登录
        if (InterflowSdk.isIqiyiSupport(context)) {
            InterflowSdk.getIqiyiUserInfo(new GetIqiyiUserInfoCallback() {
                @Override
                public void onGetIqiyiUserInfo(Bundle bundle) {
                    // Bundle.getBoolean gives false when the key is absent, so a missing flag
                    // reads as logged out; a missing name or icon arrives as null.
                    boolean isLogin = bundle.getBoolean("KEY_INFO_ISLOGIN");
                    String uname = bundle.getString("KEY_INFO_UNAME");
                    String uicon = bundle.getString("KEY_INFO_UICON");

                    listener.onSuccess(isLogin, uname, uicon);
                }

                @Override
                public void onFail() {
                    listener.onFail("57");
                }
            });
        }
        //2 如果检查签名失败
        else if (!SignChecker.checkIqiyiSign(context)) {
            listener.onFail("47");
        }
        //3 其他不支持单点登录的情况
        else {
            listener.onFail("56");
        }
    }

    /**
     * A failure arrives through callback.onFailure as an ApiException with code 1000 when the
     * login is rejected or gives no cookie, and 1002 when the network call or the token fetch
     * fails.
     */
    public void iqiyiLogin(Context context, SuccessCallback<HttpResponseEntity> callback) {
        // No init check is made here; it relies on Passport having been set up by init.
        InterflowSdk.getInterflowToken(new GetInterflowTokenCallback() {
            @Override
            public void onGetInterflowToken(String s) {
                // 每次单点登录前清空缓存的账号信息
                UserCache.getInstance().cleanCache();

                // The cache was cleared just before this call, so an empty cookie below means this
                // opt-login saved none, never a leftover from an earlier login.
                InterflowApi.opt_login(s, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        String authCookie = UserCache.getInstance().getAuthCookie();
                        if (StringUtils2.isEmpty(authCookie)) {
                            callback.onFailure(new ApiExceptions.ApiException(new Throwable(""), 1000, "21", "", "2", ""));
                            return;
                        }
                        // The cookie is sent with type value 3; AccountManager's result or error
                        // is passed straight to the caller.
                        AccountManager.getInstance().loginWithCookieType(context, 3, authCookie, new ResultCallback<HttpResponseEntity>() {
                            @Override
                            public void onResult(HttpResponseEntity value) {
                                callback.onSuccess(value);
                            }

                            @Override
                            public void onApiError(ApiExceptions.ApiException ex) {
                                callback.onFailure(ex);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        callback.onFailure(new ApiExceptions.ApiException(new Throwable(""), 1000, "21", "", "2", ""));
                    }

                    @Override
                    public void onNetworkError() {
                        callback.onFailure(new ApiExceptions.ApiException(new Throwable(""), 1002, "21", "", "2", ""));
                    }
                });
            }

            @Override
            public void onFail() {
                callback.onFailure(new ApiExceptions.ApiException(new Throwable(""), 1002, "21", "", "2", ""));
            }
        });
    }

    /**
     * 单点登录接口
     */
    public interface SsoListener {
        /**
         * isLogin, uname and uicon come straight from the interflow Bundle and may be false or
         * null when its keys are missing.
         */
        void onSuccess(boolean isLogin, String uname, String uicon);

        /**
         * Receives "47", "56", "57" or "58" from this class, as set in sso and getBaseLineData.
         */
        void onFail(String retry_code);
    }
}
