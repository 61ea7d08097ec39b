/*
 * Callback hooks around a pass over crash files, each flagged native or not.
 */
package com.iqiyi.game.bingo.anr;

import java.io.File;

public interface CrashCallback {
    void onStart();

    void onFile(File file, boolean isNativeCrash, long time);

    void onFinish();
}
