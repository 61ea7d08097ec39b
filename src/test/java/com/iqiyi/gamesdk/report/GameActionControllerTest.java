/*
 * Checks that GameActionController's login reports reach the stats ping-back endpoint with the
 * fields expected. setUp starts a LocalServer whose handler answers every request with code A00000
 * and echoes back its yx_func field. It points SdkConfig's hosts at that server through the test
 * host property and resets the shared singletons the reports read: game id and name, user info,
 * login state and PingBackManager.dupLevel. Each test triggers one report, then awaitEvent finds
 * the request on PING_BACK_PATH whose yx_func matches the event code. tearDown closes the server
 * and restores the hosts and dupLevel so the next test starts clean.
 */
package com.iqiyi.gamesdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.stats.PingBackManager;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActionControllerTest {
    private static final String PING_BACK_PATH = "/v5/yx/yxfc";

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /** The stats server: it acknowledges each ping-back with the event code it received. */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer(request -> new JSONObject().put("code", "A00000")
                .put("yx_func", request.fields.containsKey("yx_func") ? request.fields.get("yx_func") : ""));
        // SdkConfig.init comes after the property so the hosts it sets up include the server's
        // URL.
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        SdkConfig.init();

        AppConfig.getInstance().setGameId("1001");
        AppConfig.getInstance().setGameName("demo");
        UserInfo.getInstance().reset();
        AccountManager.getInstance().setLoggedIn(false);
        // dupLevel is static, so a value left by another test would show up in i_n_l_dup; the
        // first test expects "0".
        PingBackManager.dupLevel = 0;
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        SdkConfig.init();
        PingBackManager.dupLevel = 0;
    }

    @Test
    public void loginStartReachesTheStatsServerWithItsFields() throws Exception {
        // The arguments "4" and "23" come back as login_way and l_p_choice; event code 9 is what
        // this report is found by.
        GameActionController.getInstance().reportLoginWay(context, "4", "23");

        LocalServer.Request event = awaitEvent("9");
        assertEquals("4", event.fields.get("login_way"));
        assertEquals("23", event.fields.get("l_p_choice"));
        assertEquals("0", event.fields.get("i_n_l_dup"));
        assertEquals("1001", event.fields.get("game_id2"));
        // qy_gid joins the device's Qiyi id and the game id set in setUp with an underscore, so
        // the game id 1001 gives the id followed by "_1001".
        assertEquals(DeviceInfo.getQiyiId(context) + "_1001", event.fields.get("qy_gid"));
        assertEquals("demo", event.fields.get("game_name"));
        assertEquals("6.5.0", event.fields.get("sdk_ver"));
        assertEquals("1", event.fields.get("terminal"));
    }

    @Test
    public void loginFailureCarriesTheRepeatCountAndOnlyTheDetailItsTypeAllows() throws Exception {
        // two loginkey answers so far, as UserInfo counts them
        PingBackManager.dupLevel++;
        // Two increments from 0 give dupLevel 2, which the failure report carries as i_n_l_dup
        // "2".
        PingBackManager.dupLevel++;

        GameActionController.getInstance().reportLoginFail(context, "4", "23", "2", "timeout", "E1",
                null, null, null, null, null);

        LocalServer.Request event = awaitEvent("12");
        assertEquals("2", event.fields.get("i_n_l_dup"));
        assertEquals("2", event.fields.get("fail_type"));
        // The "timeout" text passed with fail type "2" is left out of the report, and the null
        // detail arguments leave ha_ip out.
        assertFalse(event.fields.containsKey("fail_msg"));
        assertEquals("2", event.fields.get("is_ha"));
        assertFalse(event.fields.containsKey("ha_ip"));
    }

    @Test
    public void loggedInAccountTypeFollowsThePhone() throws Exception {
        AccountManager.getInstance().setLoggedIn(true);
        UserInfo.getInstance().setPhone("13800000001");
        GameActionController.getInstance().reportLoginResult(context, "4", "23", "2", "", "", "", "");
        assertEquals("1", awaitEvent("11").fields.get("account_t"));

        // The first report is still in the list; clearing it makes the next awaitEvent wait for
        // the second report instead of returning the first one at once.
        server.requests.clear();
        UserInfo.getInstance().setPhone("");
        GameActionController.getInstance().reportLoginResult(context, "4", "23", "2", "", "", "", "");
        assertEquals("4", awaitEvent("11").fields.get("account_t"));
    }

    /**
     * Waits until a matching request has arrived, then looks it up again to return it; find
     * returns the first match, so an earlier event with the same code would win.
     */
    private LocalServer.Request awaitEvent(final String yxFunc) throws Exception {
        LocalServer.await(() -> find(yxFunc) != null);
        return find(yxFunc);
    }

    private LocalServer.Request find(String yxFunc) {
        // The walk holds the list's lock, so requests the server adds meanwhile cannot change the
        // list while it is read.
        synchronized (server.requests) {
            for (LocalServer.Request request : server.requests) {
                if (PING_BACK_PATH.equals(request.path) && yxFunc.equals(request.fields.get("yx_func"))) {
                    return request;
                }
            }
        }
        return null;
    }
}
