/*
 * Keeps the game's login and pay listeners in one shared, lazily created instance and fans each
 * SDK result out to all of them. Listeners are keyed by their class name, so each map holds at
 * most one listener per class. Some result codes are translated before delivery. A login result of
 * 101 also empties both maps, pay listeners included, so listeners must be added again after it.
 */
package com.iqiyi.gamesdk.callback;

import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.platform.GameUser;

import java.util.HashMap;
import java.util.Map;

public class ListenerManager {

    public static ListenerManager instance;

    private Map<String, LoginListener> loginListeners;
    private Map<String, PayListener> payListeners;

    public static ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    public ListenerManager() {
        loginListeners = new HashMap<>();
        payListeners = new HashMap<>();
    }

    public void addLoginListener(LoginListener listener) {
        if (listener != null) {
            // A listener whose class already has an entry replaces that entry, adding the same
            // object twice leaves the map unchanged, and null is ignored.
            String listenerName = listener.getClass().getName();
            if (loginListeners.get(listenerName) != listener) {
                loginListeners.put(listenerName, listener);
            }
        }
    }

    public void addPayListener(PayListener listener) {
        if (listener != null) {
            String listenerName = listener.getClass().getName();
            if (payListeners.get(listenerName) != listener) {
                payListeners.put(listenerName, listener);
            }
        }
    }

    /**
     * Result 100 is delivered as 23 and 101 as 24, both without the user; any other result goes
     * through with the given user. Delivery order follows the HashMap, not the order in which
     * listeners were added.
     */
    public void notifyLoginResult(int result, GameUser user) {
        if (loginListeners.size() > 0) {
            for (String key : loginListeners.keySet()) {
                if (100 == result) {
                    loginListeners.get(key).loginResult(23, null);
                } else if (101 == result) {
                    loginListeners.get(key).loginResult(24, null);
                } else {
                    loginListeners.get(key).loginResult(result, user);
                }
            }
            // clear only after all listeners were notified, not while iterating
            if (101 == result) {
                clearListeners();
            }
        }
    }

    public void notifyPayResult(int result) {
        if (payListeners.size() > 0) {
            for (String key : payListeners.keySet()) {
                // Only 101 is translated for payment (to 25); every other code reaches the
                // listeners as given, and no pay result clears the maps.
                if (101 == result) {
                    payListeners.get(key).paymentResult(25);
                } else {
                    payListeners.get(key).paymentResult(result);
                }
            }
        }
    }

    public void clearListeners() {
        payListeners.clear();
        loginListeners.clear();
    }
}
