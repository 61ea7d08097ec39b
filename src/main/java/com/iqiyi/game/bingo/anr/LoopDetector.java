/*
 * Polls the trace file from CrashCollector and passes it to a CrashCallback once a change to it
 * has settled. run checks that the file exists and is readable, then compares its modification
 * time against lastModified on each pass. A change increments loopCount, and the first unchanged
 * pass after that reports the file. shouldStop returns false, so polling does not end on its own.
 */
package com.iqiyi.game.bingo.anr;

import com.iqiyi.game.bingo.CrashCollector;
import com.iqiyi.game.bingo.log.Logger;

import java.io.File;

final class LoopDetector implements Runnable {

    private long lastModified;

    /**
     * Count of polls since the last report that saw a new modification time; nonzero means a
     * report is pending.
     */
    private int loopCount = 0;

    private CrashCallback callback;

    public LoopDetector(CrashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            // A missing file ends the run after onStart and an unreadable one after onFinish; in
            // neither case does polling begin.
            if (!fileExists()) {
                callback.onStart();
                return;
            }
            if (!canReadFile()) {
                callback.onFinish();
                return;
            }

            lastModified = getFileLastModified();
            while (!shouldStop()) {
                long last = getFileLastModified();
                // A missing file reads as 0, so deleting or re-creating it also counts as a
                // change.
                if (last != lastModified) {
                    loopCount++;
                    Logger.info("last != lastModified" + loopCount);
                    sleep(last, 800);
                    continue;
                }
                // Reached on the first stable poll after changes. For example, the file is
                // rewritten, the next poll sees a new time and sleeps 800 ms, and the poll after
                // that sees the same time and reports the file with the current time.
                if (loopCount > 0) {
                    Logger.info("loop > 0");
                    File traceFile = CrashCollector.getInstance().getTraceFile();
                    if (traceFile != null) {
                        callback.onFile(traceFile, true, System.currentTimeMillis());
                    }
                    loopCount = 0;
                    sleep(last, 1000);
                    continue;
                }
                // Nothing changed and nothing is pending, so the next poll comes 3 s later.
                sleep(last, 3000);
            }
        }
    }

    /**
     * Stores the time just read as the baseline for the next comparison before sleeping; an
     * interrupt is swallowed and the loop goes on.
     */
    private void sleep(long last, long millis) {
        lastModified = last;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignore) {
            ;
        }
    }

    private long getFileLastModified() {
        long lastModified = 0;
        File traceFile = CrashCollector.getInstance().getTraceFile();
        if (traceFile != null && traceFile.exists()) {
            lastModified = traceFile.lastModified();
        }
        return lastModified;
    }

    private boolean canReadFile() {
        boolean result = false;
        File traceFile = CrashCollector.getInstance().getTraceFile();
        if (traceFile != null && traceFile.exists()) {
            result = traceFile.canRead();
            Logger.info("can read anr file?" + result);
        }
        return result;
    }

    private boolean fileExists() {
        boolean result = false;
        File traceFile = CrashCollector.getInstance().getTraceFile();
        if (traceFile != null && traceFile.exists()) {
            result = true;
        }
        Logger.debug("anr file exist?" + result);
        return result;
    }


    protected boolean shouldStop() {
        return false;
    }
}
