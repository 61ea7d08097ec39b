/*
 * Keeps no-argument listeners in a map keyed by each listener's class name, so at most one
 * listener per class is held. notifyListeners calls every stored listener, and clearCallbacks
 * drops them all.
 */
package com.iqiyi.gamesdk.callback;

import java.util.HashMap;
import java.util.Map;

public class SessionListenerManager {

    public interface OnCallListener {
        void callOn();
    }

    private static SessionListenerManager instance;

    private Map<String, OnCallListener> callbacks;

    /**
     * Lazily creates the shared manager on first call. The public constructor still lets code
     * build separate managers, each with its own map.
     */
    public static SessionListenerManager getInstance() {
        if (instance == null) {
            instance = new SessionListenerManager();
        }
        return instance;
    }

    public SessionListenerManager() {
        callbacks = new HashMap<>();
    }

    /**
     * Listeners run in HashMap order, which is unspecified. If a callOn adds a listener of a new
     * class or calls clearCallbacks while the loop runs, the map changes under the iterator and
     * may throw ConcurrentModificationException.
     */
    public void notifyListeners() {
        if (callbacks.size() > 0) {
            for (String key : callbacks.keySet()) {
                callbacks.get(key).callOn();
            }
        }
    }

    public void addCallback(OnCallListener callback) {
        if (callback != null) {
            // One listener a class: a new instance takes the place of the earlier one.
            callbacks.put(callback.getClass().getName(), callback);
        }
    }

    public void clearCallbacks() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

}
