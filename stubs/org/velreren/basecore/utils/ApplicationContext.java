package org.velreren.basecore.utils;

import android.content.Context;

/**
 * Stand-in for the host base library's global application context (the host is not part of this
 * project). Nothing in the SDK sets it; Passport falls back to it only before init.
 */
public class ApplicationContext {
    public static Context app;
}
