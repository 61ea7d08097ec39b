/*
 * Pairs the password-login screen with its presenter. The View methods mirror PwdLoginCallback's
 * outcomes, adding loading display and passing failures as code and message. The Presenter offers
 * a plain login and a retry that carries a verification code.
 */
package com.iqiyi.passportsdk.login;

/**
 * 密码登录
 */
public interface PwdLoginContract {

    interface View {

        /**
         * 进入等待
         */
        void showLoading();

        /**
         * 退出等待
         */
        void dismissLoading();

        /**
         * 登录成功
         */
        void onLoginSuccess();

        /**
         * 需要输入验证码
         * @param msg 提示信息
         */
        void onLoginVcode(String msg);

        /**
         * 登录失败
         */
        void onLoginFailed(String code, String msg);

        /**
         * 网络异常
         */
        void onLoginNetworkError();

        /**
         * 启保、停机
         * @param msg 提示信息
         */
        void onLoginProtect(String msg);

        /**
         * H5兜底
         */
        void onLoginNewDeviceH5();

        /**
         * 到常用设备验证登录页面
         */
        void onLoginNewDevice();

        /**
         * 已验证登录过，本次必验手机
         */
        void onLoginMustVerifyPhone();

    }

    /**
     * The parameter lists mirror LoginManager.loginByPassword and loginByPasswordAndVcode. The
     * code retry comes after onLoginVcode asks for one.
     */
    interface Presenter {

        /**
         * 根据密码登录
         * @param area_code 国家区号
         */
        void login(String area_code, String account, String password);

        /**
         * 根据密码、验证码登录
         */
        void loginWithVcode(String area_code, String account, String password, String vCode);

    }
}
