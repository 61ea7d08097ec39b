/*
 * Read and write contract for the single UserInfo that DataFileManager manages.
 */
package com.iqiyi.gamesdk.cache.sdcard;

public interface UserInfoHolder {
    UserInfo getUserInfo();
    void setUserInfo(UserInfo info);
}
