package com.mimelin.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.mimelin.host.Device;
import com.mimelin.host.StandInServer;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackToGameTest {
    private StandInServer server;

    @After
    public void tearDown() {
        server.close();
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
    }

    /** When the launcher comes back to the front with a player signed in, the launch check runs again. */
    @Test
    public void launcherBackInFrontChecksTheLaunchAgain() throws Exception {
        server = new StandInServer(null);
        Device.prepare(server);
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

        launcher.pause().stop().restart().resume();
        LocalServer.await(() -> lastStartedType(launcher.get()) == PPSUserActivity.VIP_LAUNCH_CHECK_RESULT);
    }

    private int lastType = -1;

    /** The type of the latest screen the launcher started (earlier ones are passed over). */
    private int lastStartedType(TestActivity launcher) {
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            lastType = next.getIntExtra("type", -1);
        }
        return lastType;
    }
}
