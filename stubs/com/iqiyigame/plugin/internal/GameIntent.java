package com.iqiyigame.plugin.internal;

import android.content.Intent;

/**
 * Stand-in for the plug-in host's intent: the program that loads the SDK as a plug-in is not part of
 * this project. It names a component of the given package, as an explicit Android intent does.
 */
public class GameIntent extends Intent {

    public GameIntent(String packageName, Class<?> component) {
        setClassName(packageName, component.getName());
    }
}
