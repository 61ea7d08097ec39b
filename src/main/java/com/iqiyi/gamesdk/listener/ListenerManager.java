/*
 * Process-wide singleton that keeps login and payment listeners and fans status codes out to them.
 * Each map is keyed by the listener's class name, so it holds at most one listener per concrete
 * class. Login status 100 calls logout and 101 calls exitGame; any other code is passed to
 * loginResult. After an exit, both maps are emptied.
 */
package com.iqiyi.gamesdk.listener;

import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.platform.GameUser;

import java.util.HashMap;
import java.util.Map;

/**
 * [游戏侧监听器]
 * [管理监听器和回调]
 */
public class ListenerManager
{
    //错误码
    public static final int LOGOUTCODE = 100;
    public static final int EXITGAMECODE = 101;
    /**
     * Has the same value, 101, as EXITGAMECODE, but it is only compared in notifyPayListener.
     */
    public static final int LEAVEPAYMENTPLATFORM = 101;

    private Map<String, LoginListener> loginListenerMap = new HashMap<String, LoginListener>();
    private Map<String, PayListener> payListenerMap = new HashMap<String, PayListener>();
    public static ListenerManager listenerManager;

    /**
     * Creates the instance lazily on the first call. Later calls return that same object, so every
     * caller shares the same two maps.
     */
    public static ListenerManager getInstance(){
        if(listenerManager == null) {
            listenerManager = new ListenerManager();
        }
        return listenerManager;
    }

    public void addLoginListener(LoginListener listener) {
        if(listener != null) {
            String name = listener.getClass().getName();
            // Adding the same instance again does nothing. Adding a different instance of the same
            // class replaces the one stored earlier.
            if(loginListenerMap.get(name) != listener) {
                loginListenerMap.put(name, listener);
            }
        }
    }

    public void addPayListener(PayListener listener) {
        if(listener != null) {
            String name = listener.getClass().getName();
            if(payListenerMap.get(name) != listener) {
                payListenerMap.put(name, listener);
            }
        }
    }

    public void notifyLoginListener(int status, GameUser gameUser) {
        if(loginListenerMap.size() > 0) {
            for (String key : loginListenerMap.keySet()) {
                if(LOGOUTCODE == status) {
                    loginListenerMap.get(key).logout();
                }else if(EXITGAMECODE == status) {
                    loginListenerMap.get(key).exitGame();
                }else {
                    loginListenerMap.get(key).loginResult(status, gameUser);
                }
            }
            // The maps are cleared only after the loop ends, because clearing loginListenerMap
            // while its keySet is being iterated would throw ConcurrentModificationException.
            // Clearing also drops the pay listeners, so after an exit every listener must be added
            // again.
            if(EXITGAMECODE == status) {
                cleanAllListeners();
            }
        }
    }

    public void notifyPayListener(int status) {
        if(payListenerMap.size() > 0) {
            for (String key : payListenerMap.keySet()) {
                // Status 101 calls leavePlatform, and every other code goes to
                // paymentResult(status), including 100.
                if(LEAVEPAYMENTPLATFORM == status) {
                    payListenerMap.get(key).leavePlatform();
                }else {
                    payListenerMap.get(key).paymentResult(status);
                }
            }
        }
    }


    public void cleanAllListeners() {
        payListenerMap.clear();
        loginListenerMap.clear();
    }
}
