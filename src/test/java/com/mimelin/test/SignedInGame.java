/*
 * Builds a game activity with the SDK initialised and a player signed in. initPlatform runs with
 * game code 10003, and the helper waits until SdkConfig reports itself initialised. Only then does
 * it sign in through the session, store the id-verified flag for that account, and clear the
 * screens started so far.
 */
package com.mimelin.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.mimelin.host.Accounts;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Behind the sign-in: a game whose SDK is initialised against the stand-in, a player signed in. */
public class SignedInGame {

    /** A game that has initialised the SDK, with a player signed in on the stand-in. */
    public static Activity start(StandInSession standIn, OpenController openController, boolean idVerified) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        openController.initPlatform(game, "10003", null);
        // No init listener is passed, so the helper waits on SdkConfig's state instead.
        LocalServer.await(SdkConfig::isInitialized);
        Accounts.Account account = standIn.signIn("13800138000");
        // The flag is keyed by the account's uid, which exists only after the sign-in, so this
        // write comes second.
        PrefsWrapper.getInstance(RuntimeEnvironment.getApplication(), "IDVERIFY").putBoolean(account.uid, idVerified);
        // the screens that init started (the update check) are not the test's
        shadowOf(game).clearNextStartedActivities();
        return game;
    }
}
