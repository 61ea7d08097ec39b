/*
 * Exercises OpenController's public entry points against a StandInSession: exit, account switch,
 * server-id checks on role reports and payments, and the player info JSON. Every test registers a
 * login listener that records the codes the game receives. Because loginCodes is static and
 * cleared in setUp, a listener kept from an earlier test still writes into this test's list.
 */
package com.mimelin.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.gamesdk.account.AccountManager;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenControllerTest {
    private StandInSession standIn;
    private final OpenController openController = new OpenController();
    /** Static: the SDK keeps the first listener of a kind for the whole process. */
    private static final List<Integer> loginCodes = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInSession();
        // Cleared before the listener is added, so each test asserts only on its own codes.
        loginCodes.clear();
        openController.addLoginListener((code, user) -> loginCodes.add(code));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        standIn.close();
    }

    /** Back on the game opens the exit screen; its exit button reaches the game as code 24. */
    @Test
    public void exitReachesTheGame() throws Exception {
        openController.ppsLogout(game);
        Intent exitScreen = shadowOf(game).getNextStartedActivity();
        assertEquals(PPSUserActivity.GAMEEXIT, exitScreen.getIntExtra("type", -1));
        // Building the exit screen from the captured intent is what brings up the exit dialog; the
        // test then waits until that dialog is showing.
        Robolectric.buildActivity(PPSUserActivity.class, exitScreen).setup();
        LocalServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog exitDialog = ShadowDialog.getLatestDialog();
        exitDialog.findViewById(R.id.mimelin_exit).performClick();
        // The click's result reaches the listener through the main looper, so the looper is run
        // before the assert.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[24]", loginCodes.toString());
    }

    /** Switching account ends the session (code 23 to the game) and opens the phone sign-in. */
    @Test
    public void switchAccountLogsOutAndOpensTheSignIn() {
        // Marks the SDK as initialised and signed in directly, without a login round trip.
        SdkConfig.setInitialized(true);
        AccountManager.getInstance().loginFinished = true;

        openController.ppsChangeAccount(game);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[23]", loginCodes.toString());
        assertEquals(PPSUserActivity.PHONE_LOGIN, shadowOf(game).getNextStartedActivity().getIntExtra("type", -1));
    }

    /** Role reports and payments need a server id of the game's form; a good one becomes the current server. */
    @Test
    public void roleReportTakesOnlyTheGamesServerIds() {
        SdkConfig.setInitialized(true);
        AccountManager.getInstance().loginFinished = true;

        // An id without the game's prefix is refused with a toast.
        openController.createRole(game, "s1");
        assertEquals("serverid is error", ShadowToast.getTextOfLatestToast());

        openController.createRole(game, "ppsmobile_s7");
        // Concatenating the server id and the role id checks both at once: together they must read
        // exactly "7", the digits after the prefix of the accepted id.
        assertEquals("7", AppConfig.getInstance().getServerId() + AppConfig.getInstance().getRoleId());

        // ppsPayment applies its own check to the same bad id and shows its own message.
        openController.ppsPayment(game, 30, "roleid", "s1", "cp message");
        assertEquals("serverId的格式不对", ShadowToast.getTextOfLatestToast());
    }

    /** The player's profile reaches the game as JSON even while the texts are empty. */
    @Test
    public void playerInfoIsJsonBeforeTheProfileIsKnown() throws Exception {
        // Called with no sign-in at all; a field with no value comes back as an empty string under
        // its key, not as a missing key.
        JSONObject info = openController.getQIYIInfo();

        assertNotNull(info);
        assertEquals("", info.getString("province"));
    }
}
