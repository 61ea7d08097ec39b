/*
 * Runs a bound service that lets other processes register callbacks and relays user changes to
 * them. The binder from onBind adds or removes callbacks in the shared mCallbacks list. The
 * UserTracker built in onCreate broadcasts each change of current user, old and new, to every
 * registered callback. onDestroy stops that tracker and kills the list.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.iqiyi.passportsdk.model.UserInfo;

import com.iqiyi.passportsdk.UserTracker;

public class UserTrackerService extends Service {

    private RemoteCallbackList<IUserTrackerCb> mCallbacks = new RemoteCallbackList<>();

    private UserTracker userTracker;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new stub, but all stubs share mCallbacks, so a callback registered
        // through one binding can be unregistered through another.
        return new IUserTracker.Stub() {
            @Override
            public void startTracking(IUserTrackerCb callback) throws RemoteException {
                mCallbacks.register(callback);
            }

            @Override
            public void stopTracking(IUserTrackerCb callback) throws RemoteException {
                mCallbacks.unregister(callback);
            }
        };
    }

    @Override
    public void onCreate() {
        userTracker = new UserTracker() {
            @Override
            protected void onCurrentUserChanged(UserInfo oldUser, UserInfo newUser) {
                // beginBroadcast returns the size of a snapshot of the registered callbacks. The
                // matching finishBroadcast below must run before the next beginBroadcast, which
                // otherwise throws IllegalStateException.
                int N = mCallbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).onCurrentUserChanged(oldUser, newUser);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                        e.printStackTrace();
                    }
                }
                mCallbacks.finishBroadcast();
            }
        };
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having assigned userTracker before the service is destroyed.
        userTracker.stopTracking();
        if (mCallbacks != null){
            try {
                mCallbacks.kill();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
