/*
 * Installs itself as the process's default uncaught-exception handler and chains to the handler
 * that was there before. On a crash it writes the thread, process name, time and stack trace to a
 * .jca file in ReportDirs' report directory. It then passes that path and the package name to
 * CrashCollector before the previous handler runs. All of this happens on the crashing thread. Any
 * failure in writing or reporting is swallowed, so the previous handler is still reached.
 */
package com.iqiyi.game.bingo.anr;

import android.content.Context;

import com.iqiyi.game.bingo.CrashCollector;
import com.iqiyi.game.bingo.log.Logger;
import com.iqiyi.game.bingo.report.ReportDirs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Default uncaught-exception handler of the process: writes the crash to a ".jca" file in the
 * report directory, hands the file to CrashCollector, then passes the exception on to the handler
 * that was set before, which ends the process as usual.
 */
public class JavaCrashMonitor implements Thread.UncaughtExceptionHandler {

    private static JavaCrashMonitor instance = null;
    /**
     * appContext doubles as the initialized flag: it stays null until init receives a non-null
     * context.
     */
    private Context appContext = null;
    private String processName = "";
    private Thread.UncaughtExceptionHandler previousHandler = null;

    private JavaCrashMonitor() {
    }

    public synchronized static JavaCrashMonitor getInstance() {
        if (null == instance) {
            instance = new JavaCrashMonitor();
        }
        return instance;
    }

    /**
     * Runs once; a second call would make this handler its own previous handler.
     */
    public synchronized void init(Context context, String processName) {
        // This check runs under the instance lock, so concurrent init calls install the handler
        // only once.
        if (appContext != null) {
            Logger.warn("JavaCrashMonitor: already initialized!");
            return;
        }
        // A null context leaves everything unset, so a later call with a context can still
        // initialize the monitor.
        if (context != null) {
            appContext = context.getApplicationContext();
            this.processName = processName;
            // Saved before it is replaced, so uncaughtException can hand the crash on.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.info("uncaughtException in thread " + thread.getName());
        // Catching Throwable keeps a fault in writing or reporting from skipping the previous
        // handler below.
        try {
            String crashFile = writeCrashFile(thread, ex);
            if (crashFile != null) {
                CrashCollector.getInstance().reportJavaCrash(appContext.getPackageName(), crashFile);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // With no previous handler, the method just returns to the dying thread.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * File name as for ANR reports: version-process-yyyyMMdd-HHmmss.jca. Returns null when the
     * file could not be written.
     */
    protected String writeCrashFile(Thread thread, Throwable ex) {
        // One Date serves both the file name and the Time line, so the two agree to the second.
        Date now = new Date();
        DateFormat logTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // The name has one-second resolution, so two crashes of the same process within one second
        // get the same file name.
        String fileName = CrashFileUtils.getVersionName(appContext) + "-" + processName + "-" + logTimeFormat.format(now) + ".jca";
        String logFile = ReportDirs.getInstance().getReportDirPath() + File.separator + fileName;
        PrintWriter writer = null;
        try {
            // PrintWriter(String) truncates an existing file of that name. It throws
            // FileNotFoundException when the directory is missing or not writable, and that path
            // returns null.
            writer = new PrintWriter(logFile);
            writer.println(">>> Java Crash <<<");
            writer.println("Process: " + processName);
            writer.println("Thread: " + thread.getName());
            writer.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            ex.printStackTrace(writer);
            writer.flush();
            // PrintWriter swallows IOExceptions, so checkError is the only way to see a failed
            // write. A partly written file then counts as not written.
            if (writer.checkError()) {
                Logger.error("writeCrashFile: write failed " + logFile);
                return null;
            }
            return logFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the null returns.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
