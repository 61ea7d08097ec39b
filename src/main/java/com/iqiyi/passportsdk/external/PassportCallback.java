/*
 * Listener with three notifications that take no arguments: login, logout and user info change.
 */
package com.iqiyi.passportsdk.external;

/**
 * Login state changes reported by LoginManager to the host.
 */
public interface PassportCallback {
    void onLogin();

    void onLogout();

    void onLoginUserInfoChanged();
}
