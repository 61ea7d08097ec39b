/*
 * Opens SDK pages as plugin activities through GamePluginManager. Each method builds a GameIntent
 * for a host activity in the "com.mimelin.sdk" package, carrying the target fragment's class name
 * under "className" and an optional Bundle under "params". The three methods differ only in the
 * host activity and, for the main page, an extra "index". Only the fragment's class name goes into
 * the intent, so state held on the passed instance is not carried by it.
 */
package com.branefen.tw.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mimelin.sdk.activity.MainFragmentActivity;
import com.branefen.tw.activity.MimeLinSlidebarActivity;
import com.branefen.tw.activity.SkipActivity;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;

public class MimeLinPagerSkipController {

    /**
     * 跳转到二级页面
     * @param context
     * @param fragment
     * @param params
     */
    public static void startSubFragment(Context context, Fragment fragment, Bundle params) {
        // A null context or fragment makes the call a silent no-op.
        if (context == null || fragment == null) {
            return;
        }
        GamePluginManager mPluginManager = GamePluginManager.getInstance(context);
        GameIntent intent = new GameIntent("com.mimelin.sdk",MimeLinSlidebarActivity.class);
        intent.putExtra("className", fragment.getClass().getName());
        // Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK on
        // Android, so callers may pass an application Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // "params" is left out entirely when null rather than stored as a null extra.
        if (params != null ) {
            intent.putExtra("params", params);
        }
        mPluginManager.startPluginActivity(context,intent);
    }

    /**
     * 跳转到一级页面
     * @param context
     * @param fragment
     * @param params
     */
    public static void startMainFragment(Context context, Fragment fragment, Bundle params) {
        if (context == null || fragment == null) {
            return;
        }
        GamePluginManager mPluginManager = GamePluginManager.getInstance(context);
        GameIntent intent = new GameIntent("com.mimelin.sdk",MainFragmentActivity.class);
        intent.putExtra("className", fragment.getClass().getName());
        // The main page is always opened with index 2; callers cannot choose another.
        intent.putExtra("index", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params != null ) {
            intent.putExtra("params", params);
        }
        mPluginManager.startPluginActivity(context,intent);
    }

    /**
     * 跳转推送过来的二级页面
     * @param context
     * @param fragment
     * @param params
     */
    public static void startPushFragment(Context context, Fragment fragment, Bundle params) {
        if (context == null || fragment == null) {
            return;
        }
        GamePluginManager mPluginManager = GamePluginManager.getInstance(context);
        // Pushed pages use SkipActivity as their host, unlike the sub-pages opened by
        // startSubFragment.
        GameIntent intent = new GameIntent("com.mimelin.sdk",SkipActivity.class);
        intent.putExtra("className", fragment.getClass().getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params != null) {
            intent.putExtra("params", params);
        }
        mPluginManager.startPluginActivity(context,intent);
    }

}
