package com.iqiyi.game.bingo;

import android.content.Context;

/**
 * Stand-in for the crash library's native crash (tombstone) handler: the native library it needs
 * is not part of this project. It does nothing, so native crashes are not reported; Java crashes
 * and ANRs are.
 */
public class NativeCrashHandler {

    private static NativeCrashHandler instance = null;

    private NativeCrashHandler() {
    }

    public synchronized static NativeCrashHandler getInstance() {
        if (instance == null) {
            instance = new NativeCrashHandler();
        }
        return instance;
    }

    public void init(Context context, String processName, int reportType, int reportLimit, int logSize) {
    }
}
