package com.iqiyigame.plugin.internal;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the plug-in host's manager: the program that loads the SDK as a plug-in is not part of
 * this project. Here the SDK's components are the app's own, so starting one is starting it on
 * Android.
 */
public class GamePluginManager {

    private static GamePluginManager instance;
    private final Context context;

    private GamePluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GamePluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new GamePluginManager(context);
        }
        return instance;
    }

    public void startPluginActivity(Context from, GameIntent intent) {
        if (!(from instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    public void startPluginService(Context from, GameIntent intent) {
        from.startService(intent);
    }

    public void stopPluginService(Context from, GameIntent intent) {
        from.stopService(intent);
    }
}
