/*
 * Tracks trial-play state for the current user key: whether the trial is still open, how many
 * seconds have been played, and when to send the player to PPSUserActivity. Progress is stored in
 * two JSON files under SdkConfig.FOLDER, both keyed by userKey: END_FILE holds an END marker and
 * PLAY_TIME_FILE holds played seconds. onLaunchCheck or checkTryPlay sets playStatus at launch,
 * and onPlayTimeTick then adds time and rechecks the limit only while playStatus is 0. The
 * instance and playStatus are static and shared by every caller; reset clears both for a new
 * initialization.
 */
package com.mimelin.sdk.gameui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.SdCardFileUtils;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TryPlayController {
    private static TryPlayController instance = null;

    /**
     * Read once when the instance is built, so a changed user key is picked up only after reset
     * and a new getInstance.
     */
    private String userKey = AppConfig.getInstance().getUserKey();

    /**
     * 试玩控制
     */
    public static int playStatus = -1;  // -1:无效状态  0：试玩进行中  1：试玩结束

    public static TryPlayController getInstance() {
        if (instance == null) {
            instance = new TryPlayController();
            // playStatus is cleared only when a new instance is created, not on later calls.
            playStatus = -1;
        }
        return instance;
    }

    /**
     * 初始化时重新开始：试玩状态属于初始化的游戏
     */
    public static void reset() {
        instance = null;
        playStatus = -1;
    }

    /**
     * 检查是否已经到达试玩结束时间
     */
    public void onLaunchCheck(Activity activity, HttpResponseEntity gameAuth) {
        // In limit mode 1, type 1 needs only the trial to be open, while type 2 also needs more
        // than 60 seconds left. Example: a 10 minute limit gives 600 seconds; after 545 played, 55
        // remain, so the trial counts as over, the user screen opens and END is saved.
        if (AppConfig.getInstance().getLimitMode().equals(1)) {
            if (AppConfig.getInstance().getLimitType().equals(1) && isNotEnded(activity)) {
                AccountManager.getInstance().setReady(true);

                // 试玩上报
                GameActionController.getInstance().reportEvent(activity, "59");  // 值固定 59

                playStatus = 0;
            } else if (AppConfig.getInstance().getLimitType().equals(2) && isNotEnded(activity) && getRemainingSeconds(activity) > 60) {
                AccountManager.getInstance().setReady(true);

                // 试玩上报
                GameActionController.getInstance().reportEvent(activity, "59");  // 值固定 59

                playStatus = 0;
            } else {
                launchUser(activity, gameAuth);
                saveTryPlayEnd(activity);

                playStatus = 1;
            }
        } else {
            // Outside limit mode 1 there is no trial: the user screen always opens, but no END
            // marker is written.
            launchUser(activity, gameAuth);

            playStatus = 1;
        }

        // The launching activity finishes in every branch, after any user screen has been started.
        activity.finish();
    }

    /**
     * 检查试玩是否结束
     *
     * @return true:试玩未结束，false:试玩结束
     */
    public boolean checkTryPlay(Activity activity) {
        boolean isTryPlayEnd = true;

        // Makes the same decision as onLaunchCheck but sends no report, sets no ready flag and
        // opens no screen. Only the ended branch writes END.
        if (AppConfig.getInstance().getLimitMode().equals(1)) {
            if (AppConfig.getInstance().getLimitType().equals(1) && isNotEnded(activity)) {
                playStatus = 0;
            } else if (AppConfig.getInstance().getLimitType().equals(2) && isNotEnded(activity) && getRemainingSeconds(activity) > 60) {
                playStatus = 0;
            } else {
                isTryPlayEnd = false;

                playStatus = 1;
                saveTryPlayEnd(activity);
            }
        } else {
            isTryPlayEnd = false;
            playStatus = 1;
        }

        return isTryPlayEnd;
    }

    /**
     * 试玩结束 写缓存
     */
    public void saveTryPlayEnd(Activity activity) {
        try {
            String tryPlayStr = SdCardFileUtils.readFile(activity, SdkConfig.FOLDER, SdkConfig.END_FILE);
            // A null read means no file yet, so the object is written as plain text. org.json
            // reads the unquoted END as the string END, which isNotEnded compares against.
            if (null != tryPlayStr) {
                JSONObject tryPlayJson = new JSONObject(tryPlayStr);
                // An existing entry for this key is left alone, so repeated calls write nothing
                // new.
                if (!tryPlayJson.has(userKey)) {
                    tryPlayJson.put(userKey, "END");
                    SdCardFileUtils.appendFile(activity, SdkConfig.FOLDER, SdkConfig.END_FILE, tryPlayJson.toString(), false);
                }
            } else {
                String str = "{\"" + userKey + "\":END}";
                SdCardFileUtils.appendFile(activity, SdkConfig.FOLDER, SdkConfig.END_FILE, str, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存已试玩时长（秒）
     */
    public void addPlayTime(Activity activity, int playTime) {
        try {
            String tryPlayStr = SdCardFileUtils.readFile(activity, SdkConfig.FOLDER, SdkConfig.PLAY_TIME_FILE);
            if (null != tryPlayStr) {
                JSONObject tryPlayJson = new JSONObject(tryPlayStr);
                // Seconds add up per user key: a stored 120 plus a 30 second tick saves 150.
                if (tryPlayJson.has(userKey)) {
                    int cachedPlayTime = tryPlayJson.getInt(userKey);
                    cachedPlayTime += playTime;
                    tryPlayJson.put(userKey, cachedPlayTime);
                    SdCardFileUtils.appendFile(activity, SdkConfig.FOLDER, SdkConfig.PLAY_TIME_FILE, tryPlayJson.toString(), false);
                } else {
                    tryPlayJson.put(userKey, playTime);
                    SdCardFileUtils.appendFile(activity, SdkConfig.FOLDER, SdkConfig.PLAY_TIME_FILE, tryPlayJson.toString(), false);
                }
            } else {
                String str = "{\"" + userKey + "\":" + playTime + "}";
                SdCardFileUtils.appendFile(activity, SdkConfig.FOLDER, SdkConfig.PLAY_TIME_FILE, str, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断试玩是否结束
     * return true:未结束，false:结束了
     */
    private boolean isNotEnded(Activity activity) {
        // Starts false, so a JSONException makes the trial count as ended.
        boolean isEnded = false;
        try {
            String playEndStr = SdCardFileUtils.readFile(activity, SdkConfig.FOLDER, SdkConfig.END_FILE);
            if (null != playEndStr) {
                JSONObject playEndJson = new JSONObject(playEndStr);
                // Only an END value under this user key ends the trial; a missing file or a
                // missing key leaves it open.
                if (playEndJson.has(userKey) && playEndJson.getString(userKey).equals("END")) {
                    isEnded = false;

                } else {
                    isEnded = true;
                }
            } else {
                isEnded = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isEnded;
    }

    /**
     * 得到试玩剩余的秒数
     */
    private Integer getRemainingSeconds(Activity activity) {
        Integer remainingSeconds = 0;
        try {
            String tryPlayStr = SdCardFileUtils.readFile(activity, SdkConfig.FOLDER, SdkConfig.PLAY_TIME_FILE);
            if (null != tryPlayStr) {
                JSONObject tryPlayJson = new JSONObject(tryPlayStr);
                if (tryPlayJson.has(userKey)) {
                    // Remaining time is the limit in seconds minus the played seconds, and it can
                    // go below zero. Example: a 10 minute limit with 150 played gives 600 − 150 =
                    // 450.
                    remainingSeconds = AppConfig.getInstance().getLimitMinutes() * 60;
                    remainingSeconds -= tryPlayJson.getInt(userKey);
                } else {
                    remainingSeconds = AppConfig.getInstance().getLimitMinutes() * 60;
                }
            } else {
                remainingSeconds = AppConfig.getInstance().getLimitMinutes() * 60;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure reports 0 seconds left, which the type 2 checks treat as used up.
            remainingSeconds = 0;
        }

        return remainingSeconds;
    }

    private void checkTryPlayLimit(Activity activity) {
        // Limit types other than 1 and 2 are never checked here.
        switch (AppConfig.getInstance().getLimitType()) {
            case 1:
                if (!isNotEnded(activity)) {    // 试玩结束
                    launchTryPlayEnd(activity);

                    playStatus = 1;
                }
                break;
            case 2:
                if (!isNotEnded(activity)) {    // 试玩结束
                    launchTryPlayEnd(activity);

                    playStatus = 1;
                }

                // A type 2 trial that runs out of time opens the end screen and also stores END,
                // so later launches see it as ended through isNotEnded.
                if (getRemainingSeconds(activity) <= 0) {   // 试玩时长已结束
                    launchTryPlayEnd(activity);
                    saveTryPlayEnd(activity);

                    playStatus = 1;
                }
                break;
        }
    }

    /**
     * 累计试玩时长并检查试玩限制
     */
    public void onPlayTimeTick(int passedSeconds, Activity activity) {
        // Ticks count only in limit mode 1, only for user type 0 (the value AutoLoginDialog sets
        // when launch auth fails), and only while playStatus is 0.
        if (AppConfig.getInstance().getLimitMode() == 1 && AccountManager.getInstance().getUserType() == 0) {

            if (playStatus == 0) {
                // Played time is stored only for type 2; a type 1 tick just rechecks the END
                // marker.
                if (AppConfig.getInstance().getLimitType() == 2) {
                    addPlayTime(activity, passedSeconds);
                }

                checkTryPlayLimit(activity);
            }
        }
    }

    private void launchTryPlayEnd(Activity activity) {
        // No auth response goes with the end screen, so data is null and isTryPlayEnd is true.
        launchUserActivity(activity, null, true);
    }

    private void launchUser(Activity activity, HttpResponseEntity gameAuth) {
        launchUserActivity(activity, gameAuth, false);
    }

    private void launchUserActivity(Activity activity, HttpResponseEntity gameAuth, boolean isTryPlayEnd) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
        Bundle bundle = new Bundle();
        // Both routes use type 32 and differ only in the isTryPlayEnd flag and the data extra.
        bundle.putInt("type", 32);
        bundle.putParcelable("data", gameAuth);
        bundle.putBoolean("isTryPlayEnd", isTryPlayEnd);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
