/*
 * Static facade that holds the application context and an init flag, and forwards login, user and
 * HTTP-API calls to LoginManager, UserManager and ClientDelegate. init copies the PassportConfig
 * pieces into those singletons, so getter, getHttpProxy, client and basecore return whatever init
 * stored. Until init runs, isInit is false: getCurrentUser reads the user through
 * PsdkContentProvider, and isMainProcess is computed again on each call instead of being read from
 * the cache.
 */
package com.iqiyi.passportsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.iqiyi.passportsdk.external.ClientDelegate;
import com.iqiyi.passportsdk.external.ConstantsGetter;
import com.iqiyi.passportsdk.external.IBaseCore;
import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.http.IHttpProxy;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.internal.ipc.PsdkContentProvider;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.LoginOrRegisterBySmsCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PsdkResources;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.basecore.utils.ApplicationContext;

/**
 * Module exported entry.
 */
public class Passport {

    /**
     * Set by init or initForPlayerSDK; while it is still null, getApplicationContext falls back to
     * ApplicationContext.app.
     */
    private static Context applicationContext;
    /**
     * Cached by init and read only while isInit is true.
     */
    private static boolean isMainProcess;
    /**
     * Only init sets this to true; it is never reset here.
     */
    private static boolean isInit = false;


    public static void init(Context context, PassportConfig config) {
        // The application context is kept rather than the caller's context, so the static field
        // does not pin a short-lived one.
        applicationContext = context.getApplicationContext();
        isMainProcess = PsdkUtils.isMainProcess(getApplicationContext());

        // The flag is raised before the user is loaded and the delegates are set, so it stays true
        // even if a later step throws.
        isInit = true;

        // The user is loaded from config.cache first, so getCurrentUser can serve it once isInit
        // is true.
        UserManager.getInstance().loadCurrentUser(config.cache);
        ClientDelegate.getInstance().setGetter(config.getter);
        ClientDelegate.getInstance().setHttpProxy(config.httpProxy);
        ClientDelegate.getInstance().setBaseCore(config.basecore);
        // The core API interface is registered here, which getPassportApi later needs to resolve.
        addHttpApi(IPassportApi.class);

        //是否有client表示是否初始化登录模块
        boolean isInitLoginModule = null != config.client;
        // With no client, ClientDelegate keeps whatever client it held before, and PsdkResources
        // is not initialized.
        if(isInitLoginModule){
            ClientDelegate.getInstance().setClient(config.client);
            PsdkResources.init(context);
        }
    }

    /**
     * 轻量级初始化方法，只设置applicationContext，不做完整初始化。
     */
    @Deprecated
    public static void initForPlayerSDK(Context context){
        // isInit stays false here, so getCurrentUser still reads through the content provider.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext == null ? ApplicationContext.app : applicationContext;
    }

    public static ConstantsGetter getter() {
        return ClientDelegate.getInstance().getGetter();
    }

    public static IHttpProxy getHttpProxy() {
        return ClientDelegate.getInstance().getHttpProxy();
    }

    /**
     * get localize UserInfo.
     *
     * @return CurrentUser
     */
    public static UserInfo getCurrentUser() {
        // After init the in-memory user comes from UserManager; before init, the user is read from
        // the provider.
        if (isInit) {
            return UserManager.getInstance().getCurrentUser();
        } else {
            // read the UserInfo from contentProvider
            return PsdkContentProvider.getUserInfo();
        }

    }

    public static UserInfo cloneUserInfo() {
        // Unlike getCurrentUser, this always reads UserManager, even before init.
        return UserManager.getInstance().getCurrentUser().clone();
    }

    public static void setCurrentUser(UserInfo userInfo) {
        UserManager.getInstance().setCurrentUser(userInfo);
    }

    public static boolean isLogin() {
        // Goes through getCurrentUser, so before init the login state comes from the content
        // provider.
        return getCurrentUser().getUserStatus() == UserInfo.USER_STATUS.LOGIN;
    }

    public static void setCallback(PassportCallback passportCallback) {
        LoginManager.getInstance().registerCallback(passportCallback);
    }

    public static void loginByPassword(String areaCode, String account, String password, PwdLoginCallback pwdLoginCallback) {
        LoginManager.getInstance().loginByPassword(areaCode, account, password, pwdLoginCallback);
    }

    public static void loginByPasswordAndVcode(String areaCode, String account, String password, String vcode, PwdLoginCallback pwdLoginCallback) {
        LoginManager.getInstance().loginByPasswordAndVcode(areaCode, account, password, vcode, pwdLoginCallback);
    }

    public static void loginOrRegisterBySms(int openType, String mobile, String areaCode, String code, LoginOrRegisterBySmsCallback loginOrRegisterBySmsCallback) {
        LoginManager.getInstance().loginOrRegisterBySms(openType, mobile, areaCode, code, loginOrRegisterBySmsCallback);
    }

    public static void loginByAuth(String areaCode, String phoneNumber, String authcookie, RequestCallback requestCallback) {
        LoginManager.getInstance().loginByAuth(areaCode, phoneNumber, authcookie, requestCallback);
    }

    public static void loginByAuth(String authcookie, RequestCallback requestCallback) {
        // This overload passes empty strings for the area code and phone number.
        LoginManager.getInstance().loginByAuth("", "", authcookie, requestCallback);
    }

    public static void logout() {
        // Same as logout(false).
        LoginManager.getInstance().logout(false);
    }

    /**
     * 登出
     */
    public static void logout(boolean isKeepUser) {
        LoginManager.getInstance().logout(isKeepUser);
    }

    public static void renewAuthcookie(String authcookie, RequestCallback requestCallback) {
        LoginManager.getInstance().renewAuthcookie(authcookie, requestCallback);
    }

    /**
     * 请求服务端authentication接口
     */
    public static void authentication(@NonNull RequestCallback requestCallback) {
        LoginManager.getInstance().authentication(requestCallback);
    }

    /**
     * 请求服务端authentication接口，并更新当前用户信息
     */
    public static void authAndUpdateUserInfo(@NonNull RequestCallback requestCallback) {
        LoginManager.getInstance().updateUserInfoAndAuthentication(requestCallback);
    }

    /**
     * Whether init() has been called.
     */
    public static boolean isInit() {
        return isInit;
    }

    /**
     * Is main process
     */
    public static boolean isMainProcess() {
        // Before init, the cached value is not set yet, so the check runs against
        // getApplicationContext() on every call.
        return isInit ? isMainProcess : PsdkUtils.isMainProcess(getApplicationContext());
    }

    /**
     * Registers an http api interface.
     */
    public static void addHttpApi(Class httpApi) {
        ClientDelegate.getInstance().addHttpApi(httpApi);
    }

    public static <T> T getHttpApi(Class<T> httpApi) {
        return ClientDelegate.getInstance().getHttpApi(httpApi);
    }

    public static IPassportApi getPassportApi() {
        // Resolves only after IPassportApi has been registered, which init does.
        return getHttpApi(IPassportApi.class);
    }

    public static IClient client() {
        return ClientDelegate.getInstance().getClient();
    }

    public static IBaseCore basecore() {
        return ClientDelegate.getInstance().getBaseCore();
    }
}
