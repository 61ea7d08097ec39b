/*
 * UserCache that persists nothing: save discards its argument and load always returns a new, empty
 * UserInfo.
 */
package com.iqiyi.passportsdk.external.empty;

import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.model.UserInfo;

public class EmptyImplUserCache implements UserCache {
    @Override
    public UserInfo load() {
        return new UserInfo();
    }

    @Override
    public void save(UserInfo userInfo) {

    }
}
