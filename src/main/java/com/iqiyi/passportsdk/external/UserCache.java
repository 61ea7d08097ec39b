/*
 * Two-method store for a UserInfo: load reads one back and save writes one out.
 */
package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Storage of the current user supplied by the host; UserManager loads it at init and saves every
 * change of the current user.
 */
public interface UserCache {
    UserInfo load();

    void save(UserInfo userInfo);
}
