package com.iqiyigame.plugin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the plug-in host's activity base: the program that loads the SDK as a plug-in is not
 * part of this project. Here the SDK runs as an installed app, so this is a plain FragmentActivity;
 * {@code that} is the activity itself, as the host hands it to plug-in code.
 */
public class GameBasePluginFragmentActivity extends FragmentActivity {

    protected FragmentActivity that;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        that = this;
    }
}
