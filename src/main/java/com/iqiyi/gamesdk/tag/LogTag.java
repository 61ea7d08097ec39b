/*
 * Holds a private log tag equal to the simple class name, "LogTag".
 */
package com.iqiyi.gamesdk.tag;

public class LogTag {

    private static final String TAG = LogTag.class.getSimpleName();

}
