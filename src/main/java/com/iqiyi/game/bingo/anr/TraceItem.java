/*
 * An immutable pair of the strings TraceParser extracts. The stack may be empty, but TraceParser
 * never builds one with a null app name.
 */
package com.iqiyi.game.bingo.anr;

/**
 * What TraceParser takes from an ANR trace file: the process's command line and the stack of its
 * main thread.
 */
public class TraceItem {
    private String appName;
    private String stackInfo;

    public TraceItem(String appName, String stackInfo) {
        this.appName = appName;
        this.stackInfo = stackInfo;
    }

    public String getAppName() {
        return appName;
    }

    public String getStackInfo() {
        return stackInfo;
    }
}
