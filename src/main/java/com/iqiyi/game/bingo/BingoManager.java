/*
 * A lazily created singleton whose init only forwards the context to CrashCollector's singleton.
 * It keeps no state of its own.
 */
package com.iqiyi.game.bingo;

import android.content.Context;

/**
 * The name the SDK starts crash reporting under; CrashCollector does the work.
 */
public class BingoManager {

    private static BingoManager instance = null;

    private BingoManager() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static BingoManager getInstance() {
        if (instance == null) {
            instance = new BingoManager();
        }
        return instance;
    }

    public void init(Context context) {
        CrashCollector.getInstance().init(context);
    }
}
