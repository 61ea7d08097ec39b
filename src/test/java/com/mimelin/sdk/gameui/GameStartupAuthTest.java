package com.mimelin.sdk.gameui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.common.SdCardFileUtils;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameStartupAuthTest {
    private StandInSession standIn;
    private Boolean fetched;

    @After
    public void tearDown() {
        standIn.close();
    }

    /**
     * The launch check can't be signed here, so it refuses and shows its result screen; the player
     * it refused then plays the trial game only for the minutes its game info gives, and the pay
     * dialog at the end shows the game's paid-game position.
     */
    @Test
    public void refusedLaunchShowsItsResultAndTheTrialStopsAtItsLimit() throws Exception {
        standIn = new StandInSession();
        AppConfig.getInstance().setGameId("10004");
        AppConfig.getInstance().fetchGameInfo("10004", new SuccessCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                fetched = value;
            }

            @Override
            public void onFailure(ApiExceptions.ApiException e) {
                fetched = false;
            }
        });
        LocalServer.await(() -> fetched != null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        GameStartupAuth.getInstance().authorizeLaunch(game, GameStartupAuth.getInstance().startupCode);
        LocalServer.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(PPSUserActivity.VIP_LAUNCH_CHECK_RESULT, result.getIntExtra("type", -1));
        Robolectric.buildActivity(PPSUserActivity.class, result).setup();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_tip);
        assertEquals(game.getString(R.string.iqiyigame_user_launch_net_time_out), tip.getText().toString());

        // the trial starts (as the sign-in screen checks it); PollingHandler's ticks: 15 s, 1 and 2 minutes
        assertTrue(TryPlayController.getInstance().checkTryPlay(game));
        for (int seconds : new int[] {15, 60, 120, 120}) {
            TryPlayController.getInstance().onPlayTimeTick(seconds, game);
        }
        Intent end = shadowOf(game).getNextStartedActivity();
        assertEquals(PPSUserActivity.VIP_PAY_FOR_GAME, end.getIntExtra("type", -1));
        assertTrue(end.getBooleanExtra("isTryPlayEnd", false));
        JSONObject played = new JSONObject(SdCardFileUtils.readFile(game, SdkConfig.FOLDER, SdkConfig.PLAY_TIME_FILE));
        assertEquals(315, played.getInt(played.keys().next()));

        // the pay dialog that the end opens: a tap on its picture opens the page that its position names
        PPSUserActivity pay = Robolectric.buildActivity(PPSUserActivity.class, end).setup().get();
        LocalServer.await(() -> ShadowDialog.getLatestDialog() instanceof PayForGameDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_for_game_image).performClick();
        assertEquals(standIn.server.url() + "ver2/pages/buy_game.html", shadowOf(pay).getNextStartedActivity().getDataString());
    }

    /** A trial that runs for one game passes no other game's launch: init for the paid game checks it. */
    @Test
    public void initForAnotherGameChecksItsLaunchAfterATrial() throws Exception {
        standIn = new StandInSession();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OpenController openController = new OpenController();
        init(openController, game, "10004");
        // the sign-in screen starts the trial
        assertTrue(TryPlayController.getInstance().checkTryPlay(game));

        init(openController, game, "10005");
        shadowOf(game).clearNextStartedActivities();
        GameStartupAuth.getInstance().authorizeLaunch(game, GameStartupAuth.getInstance().startupCode);
        LocalServer.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(PPSUserActivity.VIP_LAUNCH_CHECK_RESULT, shadowOf(game).getNextStartedActivity().getIntExtra("type", -1));
    }

    private static void init(OpenController openController, Activity game, String gameId) throws Exception {
        final boolean[] done = new boolean[1];
        openController.initPlatform(game, gameId, new GamePlatformInitListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(String message) {
                done[0] = true;
            }
        });
        LocalServer.await(() -> done[0]);
    }
}
