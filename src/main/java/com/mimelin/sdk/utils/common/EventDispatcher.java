/*
 * Routes results from the SDK's screens to one process-wide SdkCallback. dispatch(code, data) maps
 * the login, payment and quit codes onto the callback's methods or the game's login listeners.
 * cancel and leavePlatform map to onCancel, and clear maps to onFinish. The static dispatch and
 * register run an EventCallback at once. isSplitMode and isSessionValid read one manifest flag.
 */
package com.mimelin.sdk.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.ListenerManager;
import com.mimelin.sdk.utils.base.EventCallback;

/**
 * Carries a screen's result back to the flow the game started: GameController sets the flow's
 * SdkCallback before it opens a screen, and the screens dispatch their result here. Results with
 * no callback set go nowhere.
 */
public class EventDispatcher {

    private static EventDispatcher instance;

    /**
     * Static and shared by every flow. A later setCallback replaces the earlier callback, so only
     * the latest flow hears results.
     */
    private static SdkCallback callback;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public static void setCallback(SdkCallback sdkCallback) {
        callback = sdkCallback;
    }

    /**
     * Runs the work now.
     */
    public static void dispatch(EventCallback event) {
        if (event != null) {
            event.onEvent();
        }
    }

    public static void register(EventCallback event) {
        // Runs the work at once, just like dispatch; nothing is stored for later.
        dispatch(event);
    }

    /**
     * Whether the game's server ids are development ones: the manifest meta-data "isDevServerId"
     * of the application, true when it is not given (as ConfigManager.verifyServerIdIsDev reads
     * it for the regional version).
     */
    public static boolean isSplitMode(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // For example, meta-data isDevServerId=false gives false here, so isSessionValid is
            // true. A missing meta-data bundle or key gives true.
            if (appInfo.metaData != null && appInfo.metaData.containsKey("isDevServerId")) {
                return appInfo.metaData.getBoolean("isDevServerId");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed, and the method falls through to true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Whether the server ids are live ones: the other side of isSplitMode (the regional version's
     * createGameRole keeps a development id apart the same way).
     */
    public static boolean isSessionValid(Context context) {
        return !isSplitMode(context);
    }

    /**
     * Login codes 1, 201 and 203 carry the UserInfo (null for 201); payment codes 2 and 3 carry
     * the amount; 101 (quit) goes to the game's login listeners.
     */
    public void dispatch(int code, Object data) {
        // Every code, 101 included, is dropped while no callback is set, because this check comes
        // first.
        if (callback == null) {
            return;
        }
        switch (code) {
            case 1:
            case 201:
            case 203:
                // The cast throws ClassCastException when data is anything other than a UserInfo
                // or null.
                callback.onLoginResult(code, (UserInfo) data);
                break;
            case 2:
            case 3:
                // An amount that is not an Integer becomes 0. For example, a Long 6 reports 0,
                // while an Integer 6 reports 6.
                callback.onPayResult(code, data instanceof Integer ? (Integer) data : 0);
                break;
            case 101:
                // quit (parental lock, game offline): the game hears it as exit (24)
                ListenerManager.getInstance().notifyLoginResult(101, null);
                break;
            default:
                break;
        }
    }

    public void dispatchEvent(int code, Object data) {
        dispatch(code, data);
    }

    /** The user left the payment platform. */
    public void leavePlatform() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void cancel() {
        // leavePlatform and cancel both end in onCancel, and neither does anything while no
        // callback is set.
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * The session ended (AccountManager.logout): the flow is told it finished. The callback stays,
     * so a switch of account that logs out first still hears the next login.
     */
    public void clear() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
