/*
 * Drives the password login screen: login and loginWithVcode first show the view's loading state,
 * then pass the credentials to Passport along with one shared callback object. Whatever outcome
 * Passport reports, that callback dismisses the loading state and then calls the matching view
 * method, passing along any code, message or phone it received.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Presenter of PwdLoginView
 */

public class PwdLoginPresenter implements PwdLoginContract.Presenter {

    private PwdLoginContract.View mView;

    public PwdLoginPresenter(PwdLoginContract.View view) {
        this.mView = view;
    }

    /**
     * One callback serves both login methods and reads mView when it is called, so the view given
     * to the constructor receives every result.
     */
    private PwdLoginCallback mLoginCallback = new PwdLoginCallback() {
        @Override
        public void onNetworkError() {
            mView.dismissLoading();
            mView.onLoginNetworkError();
        }

        @Override
        public void onSuccess(UserInfo.LoginResponse response) {
            mView.dismissLoading();
            mView.onLoginSuccess();
        }

        @Override
        public void onFailed(UserInfo.LoginResponse response) {
            mView.dismissLoading();
            // A null response still reaches the view, with both code and message null, so the view
            // has to handle a failure that carries no details.
            String message = null;
            String code = null;
            if (response != null) {
                message = response.msg;
                code = response.code;
            }
            mView.onLoginFailed(code, message);
        }

        @Override
        public void onNewDevice() {
            mView.dismissLoading();
            mView.onLoginNewDevice();
        }

        @Override
        public void onProtect(String phone) {
            mView.dismissLoading();
            mView.onLoginProtect(phone);
        }

        @Override
        public void onNewDeviceH5() {
            mView.dismissLoading();
            mView.onLoginNewDeviceH5();
        }

        @Override
        public void onNeedVcode(UserInfo.LoginResponse response) {
            mView.dismissLoading();
            // Only the server message is forwarded; with a null response the view receives null.
            String validateMessage = null;
            if (response != null) {
                validateMessage = response.msg;
            }
            mView.onLoginVcode(validateMessage);
        }

        @Override
        public void onMustVerifyPhone() {
            mView.dismissLoading();
            mView.onLoginMustVerifyPhone();
        }
    };

    @Override
    public void login(String areaCode, String account, String password) {
        mView.showLoading();
        // Loading is shown before the request so that the callback's dismissLoading has something
        // to close; loginWithVcode keeps the same order.
        Passport.loginByPassword(areaCode, account, password, mLoginCallback);
    }

    @Override
    public void loginWithVcode(String areaCode, String account, String password, String vcode) {
        mView.showLoading();
        Passport.loginByPasswordAndVcode(areaCode, account, password, vcode, mLoginCallback);
    }
}
