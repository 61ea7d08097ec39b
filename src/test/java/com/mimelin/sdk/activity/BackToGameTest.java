/*
 * Checks that the launcher starts the launch check screen again when it comes back to the front
 * with a player signed in. The test starts a StandInSession, builds TestActivity and waits for
 * SdkConfig to initialise. It signs in by phone with a callback that ignores its result and waits
 * until AccountManager reports the session as signed in. It then cycles the launcher through its
 * lifecycle and waits for the type of the latest started screen to be
 * PPSUserActivity.VIP_LAUNCH_CHECK_RESULT.
 */
package com.mimelin.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackToGameTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /** When the launcher comes back to the front with a player signed in, the launch check runs again. */
    @Test
    public void launcherBackInFrontChecksTheLaunchAgain() throws Exception {
        standIn = new StandInSession();
        ActivityController<TestActivity> launcher = Robolectric.buildActivity(TestActivity.class).setup();
        LocalServer.await(SdkConfig::isInitialized);
        // the try-play sign-in; the passport then reports the session as signed in
        AccountManager.getInstance().loginByPhone(launcher.get(), "5", "23", new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
        LocalServer.await(() -> AccountManager.getInstance().isLoggedIn());

        // The full pause, stop, restart and resume cycle is what brings the launcher back to the
        // front.
        launcher.pause().stop().restart().resume();
        LocalServer.await(() -> lastStartedType(launcher.get()) == PPSUserActivity.VIP_LAUNCH_CHECK_RESULT);
    }

    /**
     * Kept across calls, so when no new screen has started since the last poll the earlier type is
     * returned; it is -1 before any screen starts or when an intent has no type extra.
     */
    private int lastType = -1;

    /** The type of the latest screen the launcher started (earlier ones are passed over). */
    private int lastStartedType(TestActivity launcher) {
        // Drains every started intent and keeps the last one's type.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            lastType = next.getIntExtra("type", -1);
        }
        return lastType;
    }
}
