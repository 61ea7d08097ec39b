package com.iqiyigame.plugin.utils;

import android.os.Environment;

/**
 * Stand-in for the plugin host's settings: the host that loads the SDK as a plug-in is not part
 * of this project. The SDK runs as an installed app here, so the plug-in APK path names a file
 * that is not there and the SDK reads its own assets.
 */
public class GameConfigs {

    public static String getSdkVersion() {
        return "v6.5.0";
    }

    public static String getPluginApkPath() {
        return Environment.getExternalStorageDirectory() + "/iqiyigame/.vip_plugin/6.5.0/com.mimelin.sdk.apk";
    }
}
