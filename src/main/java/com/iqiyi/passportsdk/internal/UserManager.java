/*
 * Holds the process-wide current UserInfo, loads it once from a UserCache, saves every later
 * replacement, and announces replacements that alter login fields through a local broadcast.
 * loadCurrentUser must run first, because it installs the cache that the public setCurrentUser
 * later saves through, and it sets the user without saving. The public setCurrentUser compares the
 * incoming user with the one it holds before swapping them. It then saves the new user and
 * broadcasts both the old and new user. It also tells LoginManager when one logged-in user was
 * replaced by another. Writes to the field go through a read-write lock, and callers get the read
 * side of that lock.
 */
package com.iqiyi.passportsdk.internal;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.external.empty.EmptyImplUserCache;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class UserManager {

    public static final String ACTION_CURRENT_USER_CHANGED = "com.iqiyi.passportsdk.ACTION_CURRENT_USER_CHANGED";
    public static final String EXTRA_NEW_USER = "com.iqiyi.passportsdk.EXTRA_NEW_USER";
    public static final String EXTRA_LAST_USER = "com.iqiyi.passportsdk.EXTRA_LAST_USER";

    public static final String SHARED_PREFERENCES_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    @Deprecated
    public static final String DEPRECATED_SHAREPREFERENCE = "default_sharePreference";

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile UserManager instance;

    private UserInfo currentUser;

    private final ReentrantReadWriteLock userLock = new ReentrantReadWriteLock();

    private UserCache userCache;
    /**
     * Obtained when the singleton is first built, so Passport must already have its application
     * context before the first getInstance call.
     */
    private final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Passport.getApplicationContext());

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lazily puts an empty UserInfo in place while nothing has been loaded, so callers always get
     * a non-null user; this path takes no lock.
     */
    public UserInfo getCurrentUser() {
        if (currentUser == null) {
            currentUser = new UserInfo();
        }
        return currentUser;
    }


    public UserInfo loadCurrentUser(UserCache cache) {
        if (cache == null) {
            // use 'Empty' object to avoid null pointer.
            cache = new EmptyImplUserCache();
        }
        // Kept for later saves; the private setCurrentUser writes through this field whenever
        // needSave is true.
        this.userCache = cache;
        UserInfo user = userCache.load();
        // needSave is false because the user has just come from this cache, and no broadcast is
        // sent for this initial load.
        setCurrentUser(user, false);
        return user;
    }

    public void setCurrentUser(UserInfo user) {
        UserInfo lastUser = currentUser;
        // Status is read from the previous user before the swap; only a LOGIN to LOGIN replacement
        // triggers onLoginUserInfoChanged.
        boolean login2login = false;
        if (lastUser.getUserStatus() == UserInfo.USER_STATUS.LOGIN && user.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
            login2login = true;
        }
        // Must run before the swap, since it compares against the currentUser field that the swap
        // overwrites.
        boolean coreFieldChanged = isCoreFieldChanged(user);

        setCurrentUser(user, true);

        if (coreFieldChanged) {
            sendCurrentUserChangedBroadcast(this.currentUser, lastUser);
            if (login2login) {
                LoginManager.getInstance().onLoginUserInfoChanged();
            }
        }
    }

    /**
     * Returns true when any tracked login field differs, and treats null and empty strings as
     * equal, e.g. uname null against "" counts as unchanged. The first three clauses handle null
     * login responses, so the later clauses only dereference when both responses are non-null; the
     * vip clauses guard their fields the same way. A pair with both login responses null, or both
     * vip null, also returns true.
     */
    private boolean isCoreFieldChanged(UserInfo user) {
        return (user.getLoginResponse() == null && currentUser.getLoginResponse() == null)
                || (user.getLoginResponse() == null && currentUser.getLoginResponse() != null)
                || (currentUser.getLoginResponse() == null && user.getLoginResponse() != null)
                || (TextUtils.isEmpty(user.getLoginResponse().cookie_qencry) ? !TextUtils.isEmpty(currentUser.getLoginResponse().cookie_qencry) : !user.getLoginResponse().cookie_qencry.equals(currentUser.getLoginResponse().cookie_qencry))
                || (TextUtils.isEmpty(user.getLoginResponse().uname) ? !TextUtils.isEmpty(currentUser.getLoginResponse().uname) : !user.getLoginResponse().uname.equals(currentUser.getLoginResponse().uname))
                || (TextUtils.isEmpty(user.getLoginResponse().icon) ? !TextUtils.isEmpty(currentUser.getLoginResponse().icon) : !user.getLoginResponse().icon.equals(currentUser.getLoginResponse().icon))
                || (TextUtils.isEmpty(user.getLoginResponse().phone) ? !TextUtils.isEmpty(currentUser.getLoginResponse().phone) : !user.getLoginResponse().phone.equals(currentUser.getLoginResponse().phone))
                || (TextUtils.isEmpty(user.getLoginResponse().bind_type) ? !TextUtils.isEmpty(currentUser.getLoginResponse().bind_type) : !user.getLoginResponse().bind_type.equals(currentUser.getLoginResponse().bind_type))
                || user.getLoginResponse().ugcLiveRecord != currentUser.getLoginResponse().ugcLiveRecord
                || ((user.getLoginResponse().vip == null && currentUser.getLoginResponse().vip != null) || (currentUser.getLoginResponse().vip == null && user.getLoginResponse().vip != null)
                || (currentUser.getLoginResponse().vip == null && user.getLoginResponse().vip == null)
                || (TextUtils.isEmpty(user.getLoginResponse().vip.status) ? !TextUtils.isEmpty(currentUser.getLoginResponse().vip.status) : !user.getLoginResponse().vip.status.equals(currentUser.getLoginResponse().vip.status))
                || (TextUtils.isEmpty(user.getLoginResponse().vip.v_type) ? !TextUtils.isEmpty(currentUser.getLoginResponse().vip.v_type) : !user.getLoginResponse().vip.v_type.equals(currentUser.getLoginResponse().vip.v_type))
                || (TextUtils.isEmpty(user.getLoginResponse().vip.type) ? !TextUtils.isEmpty(currentUser.getLoginResponse().vip.type) : !user.getLoginResponse().vip.type.equals(currentUser.getLoginResponse().vip.type))
                || (TextUtils.isEmpty(user.getLoginResponse().vip.deadline) ? !TextUtils.isEmpty(currentUser.getLoginResponse().vip.deadline) : !user.getLoginResponse().vip.deadline.equals(currentUser.getLoginResponse().vip.deadline))
                || (TextUtils.isEmpty(user.getLoginResponse().vip.surplus) ? !TextUtils.isEmpty(currentUser.getLoginResponse().vip.surplus) : !user.getLoginResponse().vip.surplus.equals(currentUser.getLoginResponse().vip.surplus)))
                ;

    }

    private void setCurrentUser(UserInfo user, boolean needSave) {
        // Only the reference assignment runs under the write lock; the cache save happens after
        // unlock, so readers are not held up by it.
        userLock.writeLock().lock();
        try {
            this.currentUser = user;
        } finally {
            userLock.writeLock().unlock();
        }
        if (needSave) {
            // Depends on loadCurrentUser having installed userCache first; it saves the field's
            // value rather than the argument.
            userCache.save(currentUser);
        }
    }

    /**
     * Callers hold this while reading currentUser so their read does not interleave with the
     * assignment in the private setCurrentUser.
     */
    public ReentrantReadWriteLock.ReadLock readLock() {
        return userLock.readLock();
    }

    private void sendCurrentUserChangedBroadcast(UserInfo newUser, UserInfo lastUser) {
        Intent intent = new Intent(ACTION_CURRENT_USER_CHANGED);
        intent.putExtra(EXTRA_NEW_USER, newUser);
        intent.putExtra(EXTRA_LAST_USER, lastUser);
        // Delivered only inside this app process; receivers read the two users from EXTRA_NEW_USER
        // and EXTRA_LAST_USER.
        localBroadcastManager.sendBroadcast(intent);
    }
}
