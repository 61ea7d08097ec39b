/*
 * Holds process-wide values as public static fields that any class can read or write directly,
 * with no instance needed.
 */
package com.mimelin.account;

import android.app.Activity;
import android.os.Environment;

import com.iqiyi.gamesdk.model.PayHelper;
import com.iqiyi.gamesdk.module.login.LoginHelper;
import com.iqiyi.gamesdk.module.record.RecordStore;

import java.util.ArrayList;
import java.util.List;

public class GlobalState {

    public static Activity activity;
    public static LoginHelper loginHelper;
    public static PayHelper payHelper;

    /**
     * Built once when the class loads, from the external storage root plus /crash/crash.log, and
     * not recomputed afterwards.
     */
    public static String crashLogPath = Environment.getExternalStorageDirectory().getPath() + "/crash/crash.log";

    public static List<RecordStore.Record> pendingRecords = new ArrayList<>();
    public static List<RecordStore.Record> sentRecords = new ArrayList<>();
    public static List<RecordStore.Record> failedRecords = new ArrayList<>();

    public static boolean isLogging = false;
    public static boolean isDebug = false;
    public static String channelId = "";
    public static boolean isInitialized = false;

    public static String rewardMessage = "恭喜您获得";

    public static String userToken = "";
    public static String gameIdCache = "";
    public static String appIdCache = "";
}
