/*
 * Static logging facade with info, debug, error and fatal entry points, each taking a tag and a
 * message. The bodies of i, d, e, f and sendLogMsg are empty, so calling them produces no output
 * and has no side effects. The level flags are all false, and isSaveLog2Sdcard starts false.
 */
package com.iqiyi.gamesdk.log;

import android.annotation.SuppressLint;
import android.os.Handler;

@SuppressWarnings("unused")
public class LogUtil{

    private static final boolean DEBUG_OPEN = false;
    private static final boolean INFO_OPEN =  false;
    private static final boolean ERROR_OPEN =  false;
    private static final boolean FATAL_OPEN = false;
    private static boolean isSaveLog2Sdcard = false;

    private static String logFile = "log";
    private static final String DEBUG = "debug";
    private static final String INFO = "info";
    private static final String ERROR = "error";
    private static final String FATAL = "fatal";

    private static final int SAVE_LOG = 0;
    private static final int CLEAR_LOG = 1;

    public static final String DEFULT_TAG = "MIMELIN";

    private static Handler handler;

    /**
     * The Information log.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void i(String tag, Object msg) {
    }

    /**
     * The Debug log.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void d(String tag, Object msg) {
    }

    /**
     * The Error log.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void e(String tag, Object msg) {
    }

    /**
     * Also has an empty body, so the exception passed in is neither printed nor stored.
     */
    public static void e(String tag, String info, Exception e) {
    }

    /**
     * The Fatal log.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void f(String tag, Object msg) {
    }

    /**
     * 获得调用函数名
     */
    private static String getFunctionName(){
        // Walks the current stack and picks the first frame that is not native and does not belong
        // to Thread or LogUtil. This is taken to be the caller of the logging method.
        String functionName = null;
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements != null) {
                int length = stackTraceElements.length;
                for (int i = 0; i < length; i++) {
                    StackTraceElement st = stackTraceElements[i];
                    if (!st.isNativeMethod() &&
                            !st.getClassName().equals(Thread.class.getName()) &&
                            !st.getClassName().equals(LogUtil.class.getName())) {
                        functionName = "[" + st.getFileName().substring(0, st.getFileName().length() - 5) + ":"+st.getLineNumber()+ "]";
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return functionName;
    }

    @SuppressLint("SimpleDateFormat")
    private static void sendLogMsg(String tag, String level, String info) {
    }

}
