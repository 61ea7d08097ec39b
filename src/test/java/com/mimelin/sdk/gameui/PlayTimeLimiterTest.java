/*
 * Tests the parental daily limit through GameController.isAdult, PlayTimeLimiter and the lock
 * dialog. The limiter reads two files at SdkConfig's paths: the parent's switch file and the
 * per-game play-time file. start loads them and turns SdkConfig.userLimitEnabled on, after which
 * onGameTick adds seconds and starts the lock screen once the day's hours are used up. tearDown
 * deletes both files and resets the flag, the listeners and the callback, since all of them
 * outlive a single test.
 */
package com.mimelin.sdk.gameui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ListenerManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.GameController;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.common.SdkCallback;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The parental daily limit: the device's switch file, the play time of the day, the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeLimiterTest {

    @After
    public void tearDown() {
        EventDispatcher.setCallback(null);
        ListenerManager.getInstance().clearListeners();
        new File(SdkConfig.userSwitchFile).delete();
        new File(SdkConfig.playTimeFile).delete();
        SdkConfig.userLimitEnabled = false;
    }

    private static void write(String path, String text) throws Exception {
        // Parent folders are created first, because the SdkConfig paths may not exist yet in a
        // fresh test environment.
        new File(path).getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(path)) {
            out.write(text);
        }
    }

    @Test
    public void playerWhoTurns18TomorrowIsNotAdult() {
        // Takes a date exactly 18 years ago plus one day and writes it as yyyyMMdd into the middle
        // of an ID number, so the player turns 18 tomorrow.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -18);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        String birth = new SimpleDateFormat("yyyyMMdd").format(birthday.getTime());
        AccountManager.getInstance().getUserSession().setIdCard("110105" + birth + "002X");

        // isAdult returns a string, so the assertion compares it with "false" rather than with a
        // boolean.
        assertEquals("false", GameController.getInstance().isAdult());
    }

    @Test
    public void minorPastTheDailyHoursIsLockedAndQuitExitsTheGame() throws Exception {
        // a minor's ID (born 2012) reaches the game as not adult
        AccountManager.getInstance().getUserSession().setIdCard("11010520120315002X");
        assertEquals("false", GameController.getInstance().isAdult());
        List<Integer> gameCodes = new ArrayList<>();
        // The quit button's code reaches the game through ListenerManager's login listeners.
        ListenerManager.getInstance().addLoginListener((code, user) -> gameCodes.add(code));
        // An empty callback is installed so that EventDispatcher has one to call; tearDown clears
        // it.
        EventDispatcher.setCallback(new SdkCallback() {
        });

        // a parent switched the limit on for one hour a day; 59 minutes 50 seconds are played
        write(SdkConfig.userSwitchFile, "{\"user_switch\":\"ON\",\"user_duration_hour\":1}");
        // 3590 seconds already played for game 10003, ten seconds short of the one-hour limit of
        // 3600.
        write(SdkConfig.playTimeFile, "{\"gameID = 10003\":3590}");
        PlayTimeLimiter.getInstance().start();
        // start works asynchronously; the flag turning on shows that the switch file was read.
        LocalServer.await(() -> SdkConfig.userLimitEnabled);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Five more seconds make 3595, still under 3600, so no screen starts.
        PlayTimeLimiter.getInstance().onGameTick(5, "10003", game);
        assertNull(shadowOf(game).getNextStartedActivity());

        // Another five seconds reach 3600, one full hour, and the lock screen starts with type
        // PARENT_CONTROL_TIP.
        PlayTimeLimiter.getInstance().onGameTick(5, "10003", game);
        Intent lock = shadowOf(game).getNextStartedActivity();
        assertEquals(PPSUserActivity.PARENT_CONTROL_TIP, lock.getIntExtra("type", 0));
        Robolectric.buildActivity(PPSUserActivity.class, lock).setup();
        ParentLockDialog dialog = (ParentLockDialog) ShadowDialog.getLatestDialog();
        // The tip names the hour count from the switch file.
        assertTrue(((TextView) dialog.findViewById(R.id.parent_lock_tip)).getText().toString().contains("1小时"));
        dialog.findViewById(R.id.btn_quit_game).performClick();
        // Quitting sends the game code 24, the same code the exit screen sends in
        // OpenControllerTest.
        assertEquals("[24]", gameCodes.toString());
    }
}
