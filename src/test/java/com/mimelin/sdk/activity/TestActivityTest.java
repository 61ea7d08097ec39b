/*
 * Smoke test for the launcher. A LocalServer answers game.info requests with game data built from
 * the requested id and every other request with code E00000, and SdkConfig's hosts are pointed at
 * it. TestActivity is then built and the main looper run, after which the test checks that the
 * login button exists and waits for SdkConfig to report that it is initialised.
 */
package com.mimelin.sdk.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.close();
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
    }

    /** The launcher starts, shows its buttons and initialises the SDK for its game. */
    @Test
    public void launcherStartsAndInitialisesTheSdk() throws Exception {
        server = new LocalServer(request -> {
            // Matching on the end of the path accepts game.info under any prefix.
            if (request.path.endsWith("game.info")) {
                return new JSONObject().put("ret", "200").put("data", new JSONObject()
                        .put("game_name", "Game " + request.fields.get("id")).put("qipu_id", "1")
                        .put("game_type", "1").put("op_mode", "0").put("op_group", "0")
                        .put("need_auth", "0"));
            }
            // Every other request gets code E00000.
            return new JSONObject().put("code", "E00000");
        });
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        SdkConfig.init();
        // As on a device: unbinding does not report the service as disconnected.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Running the main looper lets work posted during setup take place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.button_login));
        LocalServer.await(SdkConfig::isInitialized);
        assertTrue(SdkConfig.isInitialized());
    }
}
