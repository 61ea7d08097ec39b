package com.iqiyigame.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the plug-in host's service base: the program that loads the SDK as a plug-in is not
 * part of this project. Here it is a plain Android service that binds nothing.
 */
public class GameBasePluginService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
