/*
 * Outcomes of a password login: success, failure, code request, protection message, three
 * device-verification paths, or a network error.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.model.UserInfo;

public interface PwdLoginCallback {

    void onSuccess(UserInfo.LoginResponse loginResponse);

    void onFailed(UserInfo.LoginResponse loginResponse);

    void onNeedVcode(UserInfo.LoginResponse loginResponse);

    void onNetworkError();

    void onProtect(String msg);

    void onNewDeviceH5();

    void onNewDevice();

    void onMustVerifyPhone();
}
