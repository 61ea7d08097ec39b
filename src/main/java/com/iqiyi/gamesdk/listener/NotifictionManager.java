/*
 * Singleton registry of Notify callbacks, keyed by the callback's class name. notifyListener calls
 * callOn on every registered callback. removeNotify empties the registry, so callbacks must be
 * added again after it.
 */
package com.iqiyi.gamesdk.listener;

import java.util.HashMap;
import java.util.Map;

/***
 * 通知
 */
public class NotifictionManager {

	private static NotifictionManager notifictionManager;
	private Map<String, Notify> notifyMap = new HashMap<String, Notify>();
	public static final int IDVERIFY = 201;

	public static NotifictionManager getInstance(){
		if(notifictionManager == null) {
			notifictionManager = new NotifictionManager();
		}
		return notifictionManager;
	}

	public interface Notify {
		void callOn();
		void callOff();
	}

	public void notifyListener() {
		if(notifyMap.size() > 0) {
			for (String key : notifyMap.keySet()) {
				notifyMap.get(key).callOn();
			}
		}
	}

    public void addNotify(Notify notify){
        if(notify != null) {
            String name = notify.getClass().getName();

            // Unlike ListenerManager, the first instance registered for a class is kept, and later
            // instances of that class are ignored until removeNotify is called.
            if (!notifyMap.containsKey(name)) {
                notifyMap.put(name, notify);
            }
        }
    }

    public void removeNotify(){
        if(notifyMap != null){
            notifyMap.clear();
        }
    }
}
