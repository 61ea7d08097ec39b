/*
 * Tracks per-game play seconds in a JSON file, clears them each day, and opens a user activity
 * once the total reaches a configured daily hour limit. start schedules a Timer that reads the
 * limit switch file into SdkConfig at once and then every 59 minutes, then compares the stored
 * date with today and deletes play time left from another date. Each onGameTick adds the tick's
 * seconds, checks the total against the limit and, near midnight, deletes the play time file and
 * writes the new day's date. All file access goes through readFile and writeFile, which swallow
 * errors.
 */
package com.mimelin.sdk.gameui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayTimeLimiter {

    private static PlayTimeLimiter instance = null;

    public static PlayTimeLimiter getInstance() {
        if (instance == null) {
            instance = new PlayTimeLimiter();
        }
        return instance;
    }

    /**
     * Call this before the ticks. refreshSwitch runs on the Timer thread, not inside this call,
     * and checkDate then clears play time stored under another date.
     */
    public void start() {
        scheduleRefresh();
        checkDate();
    }

    private PlayTimeLimiter() {

    }

    private void refreshSwitch() {
        try {
            // A missing or empty file reads as "", which new JSONObject rejects with
            // JSONException, so the limit ends up disabled. Only the exact value ON enables it,
            // together with user_duration_hour.
            JSONObject switchInfo = new JSONObject(readFile(SdkConfig.userSwitchFile));
            if (switchInfo.getString("user_switch").equals("ON")) {
                SdkConfig.userLimitEnabled = true;
                SdkConfig.userDurationHour = switchInfo.getInt("user_duration_hour");
            } else {
                SdkConfig.userLimitEnabled = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SdkConfig.userLimitEnabled = false;
        }
    }

    private Timer timer;

    private void scheduleRefresh() {
        timer = new Timer();
        // Runs at once and then every 3,540,000 ms (59 minutes) on the Timer's own thread, which
        // writes the SdkConfig fields that enforceLimit reads.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshSwitch();
            }
        }, 0, 59 * 60 * 1000);
    }

    private void enforceLimit(Activity activity) {
        int total = totalPlayTime();
        // Totals are seconds compared against hours times 3600: with userDurationHour 2 the limit
        // is 7200, and a total of exactly 7200 already triggers. A duration of 0 turns the check
        // off, and each tick over the limit starts the activity again.
        if (SdkConfig.userLimitEnabled && SdkConfig.userDurationHour != 0 && total >= SdkConfig.userDurationHour * 60 * 60) {
            Intent intent = new Intent();
            // The explicit component resolves only when the installed application id equals this
            // hard-coded package name.
            intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
            Bundle bundle = new Bundle();
            bundle.putInt("type", 33);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public void recordPlayTime(int delta, String gameID) {
        // Each game's seconds are stored under a key of this form, so different IDs accumulate
        // separately and totalPlayTime sums them all.
        String key = "gameID = " + gameID;
        try {
            String playTime = readFile(SdkConfig.playTimeFile);
            if (!TextUtils.isEmpty(playTime)) {
                JSONObject playTimeInfo = new JSONObject(playTime);
                if (playTimeInfo.has(key)) {
                    // Example: stored {"gameID = 7":120} plus delta 60 for game 7 is written back
                    // as 180. If the file is not valid JSON, the parse throws and that tick's time
                    // is not recorded.
                    playTimeInfo.put(key, playTimeInfo.getInt(key) + delta);
                    writeFile(SdkConfig.playTimeFile, playTimeInfo.toString());
                } else {
                    playTimeInfo.put(key, delta);
                    writeFile(SdkConfig.playTimeFile, playTimeInfo.toString());
                }
            } else {
                playTime = "{\"" + key + "\":" + delta + "}";
                writeFile(SdkConfig.playTimeFile, playTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int totalPlayTime() {
        int total = 0;
        try {
            JSONObject playTime = new JSONObject(readFile(SdkConfig.playTimeFile));
            Iterator<?> keys = playTime.keys();
            // Keys are copied first and then summed. On a JSONException the sum reached so far is
            // returned, which is 0 for an empty file.
            List<String> keyList = new ArrayList<>();
            while (keys.hasNext()) {
                keyList.add(keys.next().toString());
            }

            for (String key : keyList) {
                total += playTime.getInt(key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    private void writeFile(String filePath, String input) {
        try {
            // FileWriter without append replaces the whole file; any failure is printed and the
            // write is skipped.
            FileWriter fw = new FileWriter(filePath);
            try {
                fw.write(input);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    fw.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays true while ticks fall in the midnight window, so the file is cleared only once per
     * window; it resets on the first tick outside the window.
     */
    private static boolean deletedToday = false;

    private void resetDailyFile() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        File playTimeFile = new File(SdkConfig.playTimeFile);

        // && binds tighter than ||, so the window runs from 23:58 to 00:02 inclusive.
        if (hour == 23 && minute >= 58 || hour == 0 && minute <= 2) {
            if (!deletedToday) {
                try {
                    if (playTimeFile != null && playTimeFile.exists()) {
                        playTimeFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hour == 23) {
                    // At 23:58 or 23:59 the date is moved to the next day, so the written date
                    // already matches the day the new count belongs to, and checkDate on the next
                    // start does not clear it again.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                writeFile(SdkConfig.dateFile, "{\"date\":\"" + dateOf(calendar) + "\"}");
                deletedToday = true;
            }
        } else
            deletedToday = false;
    }

    /**
     * The stored date form. Calendar.MONTH is zero-based, so 3 March gives "2026.2.3"-style values.
     * This stays consistent only because every writer and reader uses this form.
     */
    private static String dateOf(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "." + calendar.get(Calendar.MONTH) + "."
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void checkDate() {
        String currentDate = dateOf(Calendar.getInstance());
        String dateInFile = readFile(SdkConfig.dateFile);
        try {
            if (!TextUtils.isEmpty(dateInFile)) {
                JSONObject date = new JSONObject(dateInFile);
                String dateString = date.getString("date");
                // Any mismatch, earlier or later, rewrites the date and deletes the play time
                // file. An empty date file only gets today's date, and existing play time is kept.
                if (!currentDate.equals(dateString)) {
                    date.put("date", currentDate);
                    writeFile(SdkConfig.dateFile, date.toString());
                    // delete play time file
                    try {
                        File fileInfo = new File(SdkConfig.playTimeFile);
                        if (fileInfo != null && fileInfo.exists()) {
                            fileInfo.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String content = "{\"date\":\"" + currentDate + "\"}";
                writeFile(SdkConfig.dateFile, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readFile(String path) {
        FileReader fr = null;
        BufferedReader bufferedReader = null;
        String content = "";

        try {
            File file = new File(path);
            // Missing files are created empty, so callers get "" rather than an exception.
            if (!file.exists()) {
                file.createNewFile();
            }

            fr = new FileReader(file);
            bufferedReader = new BufferedReader(fr);
            String newLine = "";
            while ((newLine = bufferedReader.readLine()) != null) {
                // Lines are joined without separators: "a" and "b" on two lines read as "ab".
                content += newLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Recording comes first, so the current tick counts toward the limit check; the midnight reset
     * runs last, after the limit has been checked against the full total.
     */
    public void onGameTick(int delta, String gameID, Activity activity) {
        // record play time
        recordPlayTime(delta, gameID);
        // enforce limit
        enforceLimit(activity);
        // reset daily time
        resetDailyFile();
    }
}
