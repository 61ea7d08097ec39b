/*
 * Keeps the auth cookie and user id of the last saved login in memory for the passport library, as
 * a singleton shared with PassportClient. save copies both from the LoginResponse, cleanCache
 * resets them, and load always returns a fresh UserInfo, so nothing is restored from earlier runs.
 */
package com.mimelin.sdk.controller.passport;

import com.iqiyi.passportsdk.model.UserInfo;

public class UserCache implements com.iqiyi.passportsdk.external.UserCache {
    /**
     * 持久化名称
     */
    static final String SHARED_PREFERENCES_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    /**
     * 持久化KEY
     */
    static final String CACHED_USER_KEY = "com.iqiyi.passportsdk.CachedUser";

    private static UserCache instance;

    public static UserCache getInstance() {
        if (instance == null)
            instance = new UserCache();
        return instance;
    }

    private UserCache() {
    }

    public void cleanCache() {
        mAuthCookie = "";
        mUid = "";
    }

    @Override
    public UserInfo load() {
        return new UserInfo();
    }

    @Override
    public void save(UserInfo userInfo) {
        // Requires a UserInfo whose getLoginResponse is non-null; otherwise this line throws.
        mAuthCookie = userInfo.getLoginResponse().cookie_qencry;
        mUid = userInfo.getLoginResponse().getUserId();
    }

    private String mAuthCookie = "";
    private String mUid = "";

    public String getUid() {
        return mUid;
    }

    public String getAuthCookie() {
        return mAuthCookie;
    }
}
