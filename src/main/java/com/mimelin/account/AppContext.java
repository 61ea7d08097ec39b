/*
 * Process-wide mutable state shared across the SDK as public static fields, read and written
 * directly with no locking. crashLogPath is fixed when the class loads, from the external storage
 * directory plus "/crash/crash.log". The other fields start at the defaults shown until other code
 * assigns them.
 */
package com.mimelin.account;

import android.app.Activity;
import android.os.Environment;

import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.usercenter.growth.GrowthInfo;
import com.iqiyi.gamesdk.usercenter.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class AppContext {

    public static String crashLogPath = Environment.getExternalStorageDirectory().getPath() + "/crash/crash.log";
    public static Message2 currentMessage;
    public static List<GameInfo.CardInfo> giftCards = new ArrayList<>();
    public static boolean giftsChanged = false;
    public static boolean isDebug = false;
    public static String tag = "";
    public static boolean isLogging = false;
    public static String rewardHint = "恭喜您获得";

    public static String deviceId = "";

    public static Activity currentActivity;

    public static String sid = "";

    public static GrowthInfo growthInfo;

    public static String cookie = "";

    public static String lastUpdated;

    public static String channelCode;
}
