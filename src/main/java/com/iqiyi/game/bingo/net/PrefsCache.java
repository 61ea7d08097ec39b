/*
 * Keeps one SharedPreferences wrapper per file name in a static map and reads or writes string
 * values through it. getInstance creates an entry only the first time a name is seen, so any
 * Context passed later for that name is ignored.
 */
package com.iqiyi.game.bingo.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsCache {
    private SharedPreferences prefs;
    /**
     * One editor is reused for all writes, and each put or clear commits synchronously.
     */
    private SharedPreferences.Editor editor;

    public static class PrefsRegistry {
        public static Map<String, PrefsCache> instances = new HashMap<String, PrefsCache>();
    }

    public static PrefsCache getInstance(Context context, String sharedPreName) {
        if (!PrefsRegistry.instances.containsKey(sharedPreName)) {
            PrefsRegistry.instances.put(sharedPreName, new PrefsCache(context, sharedPreName));
        }
        return PrefsRegistry.instances.get(sharedPreName);
    }

    public void clear(){
        this.editor.clear().commit();
    }

    public PrefsCache(Context context, String sharedPreName) {
        prefs = context.getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    public String getString(String key) {
        // Null or empty keys are rejected: reads return null and writes do nothing. A key with no
        // stored value also reads as null.
        if (key == null || key.equals("")) return null;
        return this.prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        if (key == null || key.equals("")) return;
        editor.putString(key, value);
        editor.commit();
    }
}
