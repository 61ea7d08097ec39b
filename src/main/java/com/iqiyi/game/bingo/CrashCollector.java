/*
 * Sets up crash reporting for the app process and sends each crash report. init runs once per
 * instance: it stores the application context, writes package, process and app version into the
 * shared CrashReportParams, prepares the report directories, retries one cached pingback, then
 * starts the Java, native and ANR monitors under the stored policy. A report goes through
 * reportCrash, then handleCrash, which names the log and picks the file, then uploadLog, which
 * reads the file and posts it with device and app fields; reportPingback then sends the current
 * parameter map. getTraceFile looks in three places for the system ANR trace file.
 */
package com.iqiyi.game.bingo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iqiyi.game.bingo.anr.AnrReporter;
import com.iqiyi.game.bingo.anr.CrashFileUtils;
import com.iqiyi.game.bingo.anr.JavaCrashMonitor;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.bingo.log.Logger;
import com.iqiyi.game.bingo.logupload.LogUploadControl;
import com.iqiyi.game.bingo.logupload.LogUploadInfo;
import com.iqiyi.game.bingo.net.PingbackCache;
import com.iqiyi.game.bingo.report.ReportDirs;
import com.iqiyi.game.bingo.util.DeviceUtils;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CrashCollector {

    /**
     * Lazily created singleton; lock is held only while the first instance is created.
     */
    protected static CrashCollector instance = null;
    protected static Object lock = new Object();

    /**
     * Set once by init to the application context; reportJavaCrash, reportNativeCrash and
     * loadPolicy read it, so before init it is null.
     */
    protected Context appContext = null;
    /**
     * Becomes true only at the end of startMonitors; together with appContext it makes a second
     * init call return early.
     */
    protected boolean initialized = false;

    private static boolean javaCrashEnabled = true;
    /**
     * Static switches read by startMonitors to decide whether the native handler and the ANR
     * reporter start.
     */
    private static boolean nativeCrashEnabled = true;
    private static boolean anrEnabled = true;

    /**
     * Defaults that loadPolicy replaces with stored values; all three go to the native handler,
     * and reportLimit and logSize also go to the ANR reporter.
     */
    public int reportType = 4;
    public int reportLimit = 50;
    public int logSize = 200;

    protected CrashCollector() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static CrashCollector getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CrashCollector();
                }
            }
        }
        return instance;
    }

    /**
     * Tries the fixed path, then a per-process path such as /data/anr/traces_com.example.app.txt,
     * then the path from the dalvik.vm.stack-trace-file property; returns the first candidate that
     * is a regular, readable file, otherwise null.
     */
    public File getTraceFile() {
        File collectorFile;
        boolean isFile;
        boolean canRead;

        // look for /data/anr/traces.txt
        collectorFile = new File("/data/anr/traces.txt");
        isFile = collectorFile.isFile();
        canRead = collectorFile.canRead();
        if (isFile && canRead) {
            Logger.debug("getTraceFile ok " + collectorFile.getAbsolutePath());
            return collectorFile;
        }
        Logger.debug("can't find /data/anr/traces.txt isFile:" + isFile + " canRead:" + canRead);

        // look for /data/anr/traces_${PROCESSNAME}.txt
        String tracePath = "/data/anr/traces_" + getParams().getProcessName() + ".txt";
        collectorFile = new File(tracePath);
        isFile = collectorFile.isFile();
        canRead = collectorFile.canRead();
        if (isFile && canRead) {
            Logger.debug("getTraceFile ok " + collectorFile.getAbsolutePath());
            return collectorFile;
        }
        Logger.debug("can't find " + tracePath + " isFile:" + isFile + " canRead:" + canRead);
        // Reset so that every failure below ends with a null result.
        collectorFile = null;

        // look for the path owned by Android system property: dalvik.vm.stack-trace-file
        try {
            // stderr is merged into stdout, so the line read can be error text; it is used only if
            // it names a readable file.
            Process process = new ProcessBuilder()
                .command("/system/bin/getprop", "dalvik.vm.stack-trace-file")
                .redirectErrorStream(true).start();

            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 100);
                // Only the first output line is used; no output gives null, which the length check
                // below treats as failure.
                tracePath = bufferedReader.readLine();
                Logger.info("getprop returned " + tracePath);
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                // The child process is destroyed in finally, so it ends even when reading throws.
                process.destroy();
            }
        } catch (IOException e) {
            // A failure to start getprop or to read its output counts as an empty path, so the
            // method returns null.
            tracePath = "";
        }

        if (tracePath != null && tracePath.length() > 0) {
            Logger.debug("trace file path " + tracePath);
            collectorFile = new File(tracePath);
            isFile = collectorFile.isFile();
            canRead = collectorFile.canRead();
            if (isFile && canRead) {
                Logger.debug("getTraceFile ok " + collectorFile.getAbsolutePath());
            } else {
                Logger.debug("getTraceFile fail. isFile?" + isFile + " canRead?" + canRead);
                collectorFile = null;
            }
        } else {
            Logger.debug("getTraceFile fail");
            collectorFile = null;
        }
        return collectorFile;
    }

    public CrashReportParams getParams() {
        return CrashReportParams.getInstance();
    }

    /**
     * Only the first call with a fresh instance does any work; a repeat call returns at one of the
     * two checks below. The process name comes from the params if already set, else from
     * ApplicationInfo.processName, else from the package name.
     */
    public void init(Context context) {
        Logger.force("initialize version: 1.5.2.1");
        Logger.info("KPI bingo init start");

        if (initialized) {
            Logger.warn("initialized already...");
            return;
        } else if (null != appContext) {
            Logger.debug("bingo already initialized!");
            return;
        }
        // The application context is kept rather than the passed one, so an Activity passed in is
        // not retained.
        appContext = context.getApplicationContext();

        getParams().setPackageName(appContext.getPackageName());

        String procName = getParams().getProcessName();
        if (TextUtils.isEmpty(procName)) {
            procName = appContext.getApplicationInfo().processName;
            if (TextUtils.isEmpty(procName)) {
                procName = appContext.getPackageName();
            }
        }
        getParams().setProcessName(procName);
        Logger.debug("-- package name:" + getParams().getPackageName());
        Logger.debug("-- process name:" + getParams().getProcessName());

        getParams().setAppVersion(CrashFileUtils.getVersionName(appContext));

        ReportDirs.getInstance().init(appContext);

        // The pingback cache gets a fresh parameter map, then tries the oldest queued pingback
        // from an earlier run.
        PingbackCache.getInstance()
                .init(appContext)
                .sendNextCached();

        // Monitors start last, after package, process, version and report directories are in
        // place.
        startMonitors(appContext, getParams().getProcessName());
        Logger.info("KPI bingo init end");
    }

    private void startMonitors(Context context, String processName) {
        if (context == null) {
            return;
        }
        // Runs before the monitors so the stored type, limit and size reach their init calls.
        loadPolicy();

        JavaCrashMonitor.getInstance().init(context, processName);

        // The native handler needs both the static switch and the params not marking native
        // reports as disabled.
        if (nativeCrashEnabled && !getParams().isNativeReportDisabled()) {
            NativeCrashHandler.getInstance().init(context, processName, reportType, reportLimit, logSize);
        }

        if (anrEnabled) {
            AnrReporter.getInstance().init(context, processName, reportLimit, logSize);
        }

        // Reached only with a non-null context, so initialized means the monitors were started.
        initialized = true;

        // Crash files left over from earlier runs are posted only while a network is available.
        if (CommonUtils2.isNetworkAvailable(context)) {
            LogUploadControl.postRemainedCrashFiles();
        }
    }

    /**
     * Sends the current parameter map; the bug type and path arguments are not used.
     */
    protected void reportPingback(Context context, String packageName, String bugType, String filePath) {
        HashMap<String, String> map = getParams().getCurParamMap();
        PingbackCache.getInstance().init(appContext).addParams(map).send();
    }

    /**
     * The bug type goes into the params first so the map sent by reportPingback carries it; the
     * pingback is sent even when handleCrash returned early for a missing product type.
     */
    public void reportCrash(Context context, String packageName, String collectorType, String filePath) {
        getParams().setBug_type(collectorType);
        handleCrash(context, packageName, collectorType, filePath);
        reportPingback(context, packageName, collectorType, filePath);
    }

    public void reportJavaCrash(String packageName, String filePath) {
        reportCrash(appContext, packageName, LogUploadControl.BUG_TYPE_JAVA_CRASH, filePath);
    }

    public void reportNativeCrash(String packageName, String filePath) {
        reportCrash(appContext, packageName, LogUploadControl.BUG_TYPE_NATIVE_CRASH, filePath);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * The log name is the product type, a dot and the current millisecond time, e.g. type P at
     * time 1234 gives P.1234; it is also stored in the params, where uploadLog reads it back. uid
     * is always the literal uid and extra is empty.
     */
    private LogInfo createLogInfo(String packageName, String bugType) {
        String productType = getParams().getProduct_type();
        String extra = "";
        String uid = "uid";

        long now = now();
        String log_name = productType + "." + now;

        getParams().setLog_name(log_name);
        return new LogInfo(packageName, log_name, bugType, productType, uid, extra, "" + now);
    }

    /**
     * Returns null on every path. Native and ANR files are uploaded from the given path; any other
     * type, Java crashes included, goes through CrashFileUtils.buildFilePath and is skipped when
     * that yields an empty path.
     */
    protected String handleCrash(Context context, String packageName, String bugType, String filePath) {

        LogInfo logInfo = createLogInfo(packageName, bugType);

        if (LogUploadControl.BUG_TYPE_JAVA_CRASH.equals(bugType)) {
            Logger.debug("handleCrash: " + bugType
                + " packgeName:" + logInfo.getPackageName()
                + " uid:" + logInfo.getUid()
                + " origin file:" + filePath);
        } else {
            Logger.debug("handleCrash:" + bugType
                + " receiver packgeName: " + logInfo.getPackageName()
                + " uid= " + logInfo.getUid());
        }

        // An empty or null product type means nothing is uploaded for this crash.
        if (TextUtils.isEmpty(logInfo.getProductType())) {
            Logger.info("handleCrash: do not report log of [" + packageName + "]"
                + ", because of no ProductType registered");
            return null;
        }

        if (LogUploadControl.BUG_TYPE_NATIVE_CRASH.equals(bugType)
            || LogUploadControl.BUG_TYPE_ANR.equals(bugType)) {
            uploadLog(context, logInfo, filePath, bugType);
        } else {
            String javaCrashUploadPath = CrashFileUtils.buildFilePath(filePath);

            if (TextUtils.isEmpty(javaCrashUploadPath)) {
                Logger.error("handleCrash: error: JavaCrashUpLoadPath is empty, return");
            } else {
                uploadLog(context, logInfo, javaCrashUploadPath, bugType);
            }
        }

        return null;
    }

    /**
     * Reads the whole crash file and posts it as a gzip log together with app, SDK, device and ROM
     * fields. Each line is prefixed with a newline, so lines a and b give the content "\na\nb".
     * Any exception, such as a missing file, is printed and swallowed, so the caller cannot tell
     * that nothing was posted.
     */
    private void uploadLog(Context context, LogInfo logInfo, String crashFile, String bugType) {

        Logger.debug("uploadLog: crashFile:" + crashFile);
        BufferedReader fis = null;
        // The timestamp is taken when this method runs, with millisecond precision, not read from
        // the crash file.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String timeStamp = simpleDate.format(new Date());
        LogUploadInfo logUploadInfo = null;
        try {
            logUploadInfo = new LogUploadInfo()
                .setBugType(bugType)
                .setProductType(getParams().getProduct_type())
                .setProductVersion(getParams().getAppVersion())
                .setSN(DeviceUtils.getSerialNumber())
                .setSdkVersion(getParams().getSdk_ver())
                .setSdkMVersion(getParams().getSdk_mver())
                .setRomVersion(DeviceUtils.getRomVersion())
                .setMacAddress(DeviceInfo.getMacAddress(context))
                .setTimeStamp(timeStamp)
                .setProductName(getParams().getPackageName())
                .setProductId(getParams().getGame_id())
                .setLogName(getParams().getLog_name());
            // The reader is closed in finally whether reading succeeds or throws.
            fis = new BufferedReader(new FileReader(crashFile));

            String text = null;
            StringBuilder sb = new StringBuilder();
            while ((text = fis.readLine()) != null) {
                sb.append("\n" + text);
            }
            logUploadInfo.setLogContent(sb.toString());

            LogUploadControl.postGzipLog(logUploadInfo, crashFile, bugType);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads three ints from the crash_policy preferences, opened in multi-process mode; a missing
     * key keeps the current value, e.g. reportLimit stays 50. Does nothing when appContext is
     * null.
     */
    private void loadPolicy() {
        if (appContext != null) {
            SharedPreferences prefs = appContext.getSharedPreferences(
                "crash_policy", Context.MODE_MULTI_PROCESS);
            reportType = prefs.getInt("reportType", reportType);
            reportLimit = prefs.getInt("reportLimit", reportLimit);
            logSize = prefs.getInt("logSize", logSize);
            Logger.info("getCrashPolicy:type " + reportType
                + " limit " + reportLimit + " log_size " + logSize);
        }
    }
}
