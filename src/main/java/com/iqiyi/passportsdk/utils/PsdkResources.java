/*
 * Empty initialiser: init takes a Context and does nothing, so it has no effect however often or
 * early it is called.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;

/**
 * Resource lookup of the login module. The module in this SDK has no layouts, strings or drawables
 * of its own (its screens are the SDK's), so init has nothing to load.
 */
public class PsdkResources {

    public static void init(Context context) {
    }
}
