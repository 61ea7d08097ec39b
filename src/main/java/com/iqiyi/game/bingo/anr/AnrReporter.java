/*
 * Reports ANRs of the app process to CrashCollector, with a daily limit and throttling. init picks
 * one detection path. Below API 21, a FileObserver watches the system ANR directory. From API 21,
 * a LoopDetector runs when CrashCollector supplies a trace file; otherwise AnrMonitor is used.
 * Every path ends in reportAnr. reportAnr reads today's count file, drops reports that are too
 * frequent, too many or duplicate, or that come from another process, builds a .anr log file, and
 * hands it on. It then stores the new count and time. init must run first, since reportAnr and the
 * helpers rely on appContext, anrDir and the names that init sets.
 */
package com.iqiyi.game.bingo.anr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.FileObserver;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.game.bingo.CrashCollector;
import com.iqiyi.game.bingo.log.LogStreams;
import com.iqiyi.game.bingo.log.Logger;
import com.iqiyi.game.bingo.logupload.LogUploadControl;
import com.iqiyi.game.bingo.report.ReportDirs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AnrReporter {

    /**
     * Single lazily created instance; getInstance is synchronized so only one is made.
     */
    private static AnrReporter instance = null;
    public Context appContext = null;
    public String anrDir;
    protected FileObserver anrObserver;
    protected LoopDetector loopDetector;

    private DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Today's report count, read from the count file by loadReportInfo before every use; -1 only
     * until the first load.
     */
    private int anrCount = -1;
    private Date lastAnrTime = null;

    /**
     * Daily limit; because reportAnr compares with >, a limit of 50 still lets the 51st report
     * through, since a count of 50 is not > 50.
     */
    private int maxAnrCount = 50;
    /**
     * Number of lines that logcat is asked for (-t), for both the main and the events buffer.
     */
    private int logLines = 200;
    private String processName = "";
    private String packageName = "";
    /**
     * Stack text of the last reported ANR, kept in memory only, so an identical stack is ignored
     * until the process restarts.
     */
    protected String lastStackInfo = "";


    private AnrReporter() {
    }

    public synchronized static AnrReporter getInstance() {
        if (null == instance) {
            instance = new AnrReporter();
        }
        return instance;
    }

    /**
     * The limits are overwritten even if the reporter is already initialized and the inner init
     * returns early.
     */
    public synchronized void init(Context context, String processName, int maxAnrOfDay, int logLinesOfAnr) {
        this.maxAnrCount = maxAnrOfDay;
        this.logLines = logLinesOfAnr;
        init(context, processName);
    }

    public synchronized void init(Context context, String processName) {

        // A non-null appContext marks the reporter as initialized; with a null context nothing is
        // set, so a later call can still initialize it.
        if (appContext != null) {
            Logger.warn("initCrashReporter: crash reporter already initialized!");
            return;
        }

        if (context != null) {
            appContext = context.getApplicationContext();
            packageName = appContext.getPackageName();
            this.processName = processName;
            anrDir = ReportDirs.getInstance().getReportDirPath();

            // delete stale file
            AnrReporter.getInstance().deleteStaleReports(anrDir);

            if (Build.VERSION.SDK_INT < 21) {
                // 5.0 以前
                watchAnrFiles();
            } else {
                File readableTrace = CrashCollector.getInstance().getTraceFile();

                Logger.info("readable file:" + (readableTrace == null ? "" : readableTrace.getAbsolutePath()));
                if (readableTrace != null) {
                    // 5.0 以上
                    startLoopDetector();
                } else {
                    // The listener re-reads CrashCollector's trace file when the ANR is detected
                    // and passes init's processName as the caller. This lets reportAnr report
                    // through the caller-name branch even when no trace entry matches this
                    // process.
                    AnrMonitor.init(new AnrMonitor.AnrListener() {
                        @Override
                        public void onAnrDetected(Thread thread) {
                            AnrReporter.getInstance().reportAnr(CrashCollector.getInstance().getTraceFile(), processName);

                        }
                    });
                }

            }
        }
    }

    // 5.0 以前
    private void watchAnrFiles() {
        // The observer is created and started on a short-lived new thread; only the observer
        // reference outlives it, in anrObserver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //设置要监听的路径，和监听事件
                anrObserver = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
                    // A non-null checkTimer means a stability check is running; events for any
                    // trace file are ignored until it finishes.
                    Timer checkTimer = null;
                    long lastModifyTime;

                    @Override
                    public void onEvent(int event, String path) {
                        //当有事件触发时，这里会被调用，参数event即为发生的event类型，而path则是触发
                        //该event的文件(或目录)的相对路径(相对于你所监听的路径)
                        Logger.info("onEvent event:" + event + "path:" + path);
                        if (path == null) {
                            return;
                        }

                        final String anrPath = "/data/anr/" + path;

                        // Only files whose name contains "trace" are treated as ANR dumps.
                        if (!anrPath.contains("trace")) {
                            Logger.info("not anr file " + anrPath);
                            return;
                        }

                        if (checkTimer == null) {
                            checkTimer = new Timer();
                            //check last modify time per second
                            lastModifyTime = (new File(anrPath)).lastModified();
                            // The report waits until the file's modification time stays the same
                            // across one-second ticks. Example: the time is read at the event, and
                            // if it is unchanged at 1 s the file is reported. If it changed, the
                            // new value is kept and the check runs again at 2 s, and so on.
                            checkTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    long curModifyTime = (new File(anrPath)).lastModified();
                                    Logger.info("onEvent check: curModifyTime=" + curModifyTime + " lastModifyTime=" + lastModifyTime);
                                    if (curModifyTime == lastModifyTime) {
                                        // An empty caller name means only a trace entry that
                                        // belongs to this process is reported.
                                        AnrReporter.getInstance().reportAnr(new File(anrPath), "");

                                        // Cancelling and clearing the timer lets the next trace
                                        // event start a new check.
                                        checkTimer.cancel();
                                        checkTimer = null;
                                    } else {
                                        lastModifyTime = curModifyTime;
                                    }
                                }
                            }, 1000, 1000);
                        }
                    }
                };
                // Failures to start watching are only printed, so ANRs before API 21 then go
                // unreported.
                try {
                    //开始监听
                    anrObserver.startWatching();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void startLoopDetector() {
        // Only one detector thread is started; later calls only log.
        if (loopDetector == null) {
            loopDetector = new LoopDetector(new CrashCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFile(File file, boolean isNativeCrash, long time) {
                    Logger.info("onANR detected path:" + file);
                    // Detector files are reported with an empty caller, so they count only when
                    // the trace names this process or package.
                    AnrReporter.getInstance().reportAnr(file, "");
                }
            });
            Thread thread = new Thread(loopDetector);
            thread.start();
        } else {
            Logger.info("Loop detect thread is already running.");
        }
    }

    /**
     * 上报ANR
     *
     * @param file          trace文件
     * @param callerProcess 调用方进程名，无trace文件时用于过滤
     */
    protected synchronized int reportAnr(File file, String callerProcess) {
        // Refreshes anrCount and lastAnrTime from today's file, so limits hold across process
        // restarts.
        AnrReporter.getInstance().loadReportInfo();
        int anrCount = AnrReporter.getInstance().anrCount;
        Date lastDate = AnrReporter.getInstance().lastAnrTime;

        Date curDate = new Date();

        // Math.abs also throttles when the clock moved backwards. Example: the last report was
        // 10000 ms ago, and 10000 < 15000, so this one is ignored.
        if (lastDate != null && Math.abs(curDate.getTime() - lastDate.getTime()) < 15000) {
            Logger.info("frequent anr,ignore");
        } else if (anrCount > AnrReporter.getInstance().maxAnrCount) {
            Logger.info("frequent anr,ignore");
        } else {
            String traceFile = "";
            if (file != null) {
                TraceItem traceItem = TraceParser.parse(file.getAbsolutePath());
                Logger.info("trace item:" + traceItem);

                String curStack = lastStackInfo;

                if (traceItem != null) {
                    String appName = traceItem.getAppName();
                    Logger.info("--app :" + appName);
                    // A trace entry for another app leaves traceFile empty, and the caller-name
                    // check below then decides.
                    if (appName.equals(this.processName) || appName.equals(this.packageName)) {
                        String stack = traceItem.getStackInfo();

                        Logger.info("ANR at current process...");

                        // An empty or repeated stack returns at once without counting the report
                        // or updating the time.
                        if (TextUtils.isEmpty(stack)) {
                            Logger.info("info insufficient or duplicate, ignore...");
                            return 0;
                        } else if (lastStackInfo.equals(stack)) {
                            Logger.info("info insufficient or duplicate, ignore...");
                            return 0;
                        }

                        traceFile = file.getAbsolutePath();
                        lastStackInfo = stack;
                    }
                }
            }

            // traceFile is set only when the trace file's entry is this process's.
            if (!TextUtils.isEmpty(traceFile)) {
                String logFile = constructAnrLogFile(traceFile);
                CrashCollector.getInstance().reportCrash(
                        appContext,
                        packageName,
                        LogUploadControl.BUG_TYPE_ANR,
                        logFile);
            } else {
                // With no trace file of this process, the caller's process name decides;
                // watchAnrFiles and the loop detector pass an empty name, so without one they
                // never report.
                if (!TextUtils.isEmpty(callerProcess) && (callerProcess.equals(this.processName) || callerProcess.equals(this.packageName))) {
                    // traceFile is empty here, so the log file gets live Java stacks instead of a
                    // copied trace.
                    String logFile = constructAnrLogFile(traceFile);
                    CrashCollector.getInstance().reportCrash(
                            appContext,
                            packageName,
                            LogUploadControl.BUG_TYPE_ANR,
                            logFile);
                } else {
                    return 0;
                }
            }

            // Re-reads the count loaded above and saves count + 1 with curDate, which becomes the
            // anchor for the 15-second throttle; saveReportInfo's result is not checked.
            anrCount = AnrReporter.getInstance().anrCount;
            anrCount++;
            AnrReporter.getInstance().saveReportInfo(anrCount, curDate);

        }
        // Every path returns 0.
        return 0;
    }

    protected String constructAnrLogFile(String anrTrace) {
        Logger.info("constructAnrLogFile:" + anrTrace);
        String versionName = CrashFileUtils.getVersionName(appContext);
        FileOutputStream os = null;
        DateFormat logTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String nowDate = logTimeFormat.format(new Date());
        // Timestamps have one-second resolution, so two logs built in the same second share a
        // name, and the later one overwrites the earlier, since FileOutputStream truncates.
        String fileName = versionName + "-" + processName + "-" + nowDate + ".anr";
        String logFile = anrDir + File.separator + fileName;
        try {
            os = new FileOutputStream(logFile);

            if (!TextUtils.isEmpty(anrTrace)) {
                //trace copy from system dir
                Logger.info("get from traceFilePath");
                LogStreams.copyFile(os, anrTrace);
            } else {
                // no trace file: dump Java stacks of all threads
                Logger.info("get stack from Java Backtrace");
                os.write("\n>>> Java Backtrace <<<\n".getBytes());
                // The main thread is written first; it appears again in the all-threads loop,
                // because getAllStackTraces includes it.
                Thread mainThread = Looper.getMainLooper().getThread();
                os.write(("\nMain Thread:" + "\"" + mainThread.getName() + "\"" + " state:" + mainThread.getState() +
                        " >>STACK<<:\n").getBytes());
                for (StackTraceElement stack : mainThread.getStackTrace()) {
                    os.write((stack.getClassName() + "." + stack.getMethodName() + " (" + stack.getFileName() + ":"
                            + stack.getLineNumber() + ")\n").getBytes());
                }


                Thread thread = Looper.getMainLooper().getThread();
                for (Map.Entry<Thread, StackTraceElement[]>  threadStackEntry : Thread.getAllStackTraces().entrySet()) {
                    Thread t = threadStackEntry.getKey();
                    os.write(("\nThread name:" + "\"" + t.getName() + "\"" + " state:" + t.getState() +
                            " >>STACK<<:\n").getBytes());

                    for (StackTraceElement ste : threadStackEntry.getValue()) {
                        os.write((ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":"
                                + ste.getLineNumber() + ")\n").getBytes());
                    }
                }
            }

            os.write("\n>>> Bingo Info <<<\n".getBytes());
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the hash code of the first signature is written, not the signature bytes.
            os.write(("Signature: " + packageInfo.signatures[0].hashCode() + "\n").getBytes());

            String pid = String.valueOf(android.os.Process.myPid());
            // Lists the threads of this process; stderr is merged so errors also land in the file.
            Process ps = new ProcessBuilder().command("ps", "-t", pid).redirectErrorStream(true).start();
            os.write("\n>>> Threads <<<\n".getBytes());
            LogStreams.copyStream(os, ps.getInputStream());

            // *:D keeps messages of debug priority and above, limited to the last logLines lines.
            Process logcat = new ProcessBuilder().command("/system/bin/logcat", "-v", "threadtime", "-t", String.valueOf(logLines), "-d", "*:D").redirectErrorStream(true).start();
            // 将logcat 输出的本质上是输入流的内容写入输出流中
            // logcat -d 读取日志并退出。 logcat 输出完成后不会阻塞。
            os.write("\n>>> Logcat <<<\n".getBytes());
            LogStreams.copyStream(os, logcat.getInputStream());

            // Same dump, but from the events buffer and with no priority filter.
            Process logcat_E = new ProcessBuilder().command("/system/bin/logcat", "-v", "threadtime", "-b", "events", "-t", String.valueOf(logLines), "-d").redirectErrorStream(true).start();
            os.write("\n>>> Events <<<\n".getBytes());
            LogStreams.copyStream(os, logcat_E.getInputStream());

            os.flush();
            return logFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On an exception the path is still returned, so the caller reports whatever was written
        // before the failure.
        return logFile;
    }

    // 每天Crash 计数
    private void loadReportInfo() {
        String nowDate = dayFormat.format(new Date());
        // One file per day, named with a yyyy-MM-dd suffix; its first line is the count and its
        // second the time of the last report.
        File file = new File(anrDir + File.separator + "anr_report_info_" + nowDate);
        if (!file.exists()) {
            try {
                // A new file means a new day, so counting starts at 0 with no last time. If
                // createNewFile returns false, the code falls through and reads the existing file.
                if (file.createNewFile()) {
                    Logger.info("文件>>>" + file.getAbsolutePath() + "创建成功");
                    anrCount = 0;
                    lastAnrTime = null;
                    return;
                }
            } catch (IOException ie) {
                anrCount = 0;
                lastAnrTime = null;
                return;
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String countStr = reader.readLine();
            String timeStr = reader.readLine();
            // An empty count or time resets both values.
            if (TextUtils.isEmpty(countStr) || TextUtils.isEmpty(timeStr)) {
                anrCount = 0;
                lastAnrTime = null;

                return;
            } else {
                // A count or time that fails to parse resets both values, like an empty line does.
                try {
                    anrCount = Integer.parseInt(countStr);
                    lastAnrTime = timeFormat.parse(timeStr);
                } catch (Exception e) {
                    anrCount = 0;
                    lastAnrTime = null;
                }
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 读取失败时删除记录文件
        try {
            // Reached only when opening or reading threw; the fields keep whatever values they
            // held before.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean saveReportInfo(int count, Date date) {
        // The file name uses today's date, not the date argument, so the record lands in the
        // current day's file.
        String nowDate = dayFormat.format(new Date());
        File file = new File(anrDir + File.separator + "anr_report_info_" + nowDate);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    Logger.info("文件>>>" + file.getAbsolutePath() + "创建成功");
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        FileOutputStream os = null;
        boolean isSaveSuccess = true;
        try {
            // FileOutputStream truncates, so the file always holds just the latest count and time.
            os = new FileOutputStream(file);
            os.write((String.valueOf(count) + "\n").getBytes());
            os.write((timeFormat.format(date) + "\n").getBytes());
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isSaveSuccess = false;
        } catch (IOException e) {
            e.printStackTrace();
            isSaveSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            isSaveSuccess = false;
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.info("isSaveSuccess = " + isSaveSuccess);
        Logger.info("Count" + count + " time:" + timeFormat.format(date));
        // false means the count was not stored, so the next load sees the old count.
        return isSaveSuccess;
    }

    private void deleteStaleReports(String filePath) {
        String nowDate = dayFormat.format(new Date());
        try {
            File reportDir = new File(filePath);

            File[] children = reportDir.listFiles();

            if (children != null) {
                for (File child : children) {
                    // Only count files are touched; .anr logs in the same directory are kept.
                    if (child.getAbsolutePath().contains("anr_report_info_")) {
                        // A count file is kept only if its name ends with today's yyyy-MM-dd, so
                        // all earlier days are deleted.
                        if (!child.getAbsolutePath().endsWith(nowDate)) {
                            // delete stale file
                            child.delete();
                            Logger.info("delete file = " + child.getAbsolutePath());
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
