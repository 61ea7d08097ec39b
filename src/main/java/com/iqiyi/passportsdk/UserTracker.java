/*
 * Delivers "current user changed" events to a module listener, picking the transport by process.
 * In the main process it registers a local broadcast receiver that reads the new and previous
 * UserInfo from intent extras. In any other process it binds UserTrackerService and registers an
 * AIDL callback with it. Both paths end in onCurrentUserChanged, which forwards to the module
 * tracker if one is set. Tracking starts in the constructor, stopTracking undoes whichever path
 * was taken, and the isTracking flag turns repeated start or stop calls into no-ops.
 */
package com.iqiyi.passportsdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.internal.ipc.IUserTracker;
import com.iqiyi.passportsdk.internal.ipc.IUserTrackerCb;
import com.iqiyi.passportsdk.internal.ipc.UserTrackerService;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.video.module.event.passport.UserTrackerFactory;

public class UserTracker implements UserTrackerFactory.ISdkUserTracker {

    /**
     * Set to true at the end of startTracking even when bindService failed and was only logged, so
     * stopTracking will still try to unbind.
     */
    private boolean isTracking = false;
    private BroadcastReceiver receiver;

    private ServiceConnection mServiceConnection;
    private IUserTracker iUserTracker;
    private LocalBroadcastManager broadcastManager;

    /**
     * Binder callbacks arrive on a binder thread, so each event is reposted to the main looper and
     * the module listener always runs on the UI thread.
     */
    private IUserTrackerCb.Stub iUserTrackerCb = new IUserTrackerCb.Stub() {
        @Override
        public void onCurrentUserChanged(final UserInfo newUser, final UserInfo lastUser) throws RemoteException {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UserTracker.this.onCurrentUserChanged(newUser, lastUser);
                }
            });
        }
    };

    /**
     * Assigned after construction, so events that arrive before setModuleUserTracker is called are
     * dropped by the null check in onCurrentUserChanged.
     */
    private UserTrackerFactory.IModuleUserTracker moduleUserTracker;

    /**
     * Constructing the object immediately registers a receiver or binds a service; call
     * stopTracking to release it.
     */
    public UserTracker() {
        startTracking();
    }

    public void setModuleUserTracker(UserTrackerFactory.IModuleUserTracker moduleUserTracker) {
        this.moduleUserTracker = moduleUserTracker;
    }

    /**
     * Both transports converge here; with no module tracker set, the event is discarded.
     */
    protected void onCurrentUserChanged(UserInfo newUser, UserInfo lastUser) {
        if (moduleUserTracker != null) {
            moduleUserTracker.onCurrentUserChanged_public(newUser, lastUser);
        }
    }

    private void startTracking() {
        if (isTracking) {
            return;
        }

        // stopTracking repeats this same check, so the result must not change between the two
        // calls or the wrong teardown path runs.
        if (Passport.isMainProcess()) {
            addBroadcastReceiver();
        } else {
            bindUserTrackerService();
        }

        isTracking = true;
    }

    public void stopTracking() {
        if (!isTracking) {
            return;
        }

        if (Passport.isMainProcess()) {
            // receiver and broadcastManager are only assigned by addBroadcastReceiver during
            // startTracking, and the isTracking guard above ensures that has happened.
            broadcastManager.unregisterReceiver(receiver);
        } else {
            unBindUserTrackerService();
        }

        isTracking = false;
    }

    public boolean isTracking() {
        return isTracking;
    }

    /**
     * LocalBroadcastManager delivers only intents sent through the same in-app manager. The action
     * string must match both the sender's action and the check in onReceive.
     */
    private void addBroadcastReceiver() {
        receiver = new UserChangeBroadcastReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(Passport.getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iqiyi.passportsdk.ACTION_CURRENT_USER_CHANGED");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void bindUserTrackerService() {
        Intent service = new Intent(Passport.getApplicationContext(), UserTrackerService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A RemoteException from the registration call is only logged, which leaves
                // tracking marked active with no callback registered on the service.
                iUserTracker = IUserTracker.Stub.asInterface(service);
                try {
                    iUserTracker.startTracking(iUserTrackerCb);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The proxy is cleared first so that stopTracking's unbind path skips the remote
                // stopTracking call and only unbinds. isTracking becomes false and nothing rebinds
                // automatically.
                iUserTracker = null;
                stopTracking();
            }
        };

        try {
            // BIND_AUTO_CREATE starts the service if it is not running. Any exception is logged
            // and not rethrown.
            Passport.getApplicationContext().bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unBindUserTrackerService() {
        // iUserTracker is null if the connection never completed or was lost. Otherwise the
        // callback is unregistered before unbinding so the service stops calling it.
        if (iUserTracker != null) {
            try {
                iUserTracker.stopTracking(iUserTrackerCb);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (mServiceConnection != null) {
            Passport.getApplicationContext().unbindService(mServiceConnection);
        }
    }

    private class UserChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action check. If an extra is absent, getParcelableExtra yields
            // null and a null user is passed on.
            if ("com.iqiyi.passportsdk.ACTION_CURRENT_USER_CHANGED".equals(intent.getAction())) {
                UserInfo newUser = intent.getParcelableExtra("com.iqiyi.passportsdk.EXTRA_NEW_USER");
                UserInfo lastUser = intent.getParcelableExtra("com.iqiyi.passportsdk.EXTRA_LAST_USER");
                onCurrentUserChanged(newUser, lastUser);
            }
        }
    }

}
