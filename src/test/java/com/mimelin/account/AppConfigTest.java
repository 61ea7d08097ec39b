package com.mimelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private LocalServer server;
    private Boolean result;
    private ApiExceptions.ApiException failure;

    @After
    public void tearDown() {
        server.close();
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        SdkConfig.init();
    }

    /** Points SdkConfig's hosts at a server that answers game.info for the game asked for. */
    private void startGameServer(final String needAuth) throws Exception {
        server = new LocalServer(request -> {
            if (!request.path.equals("/ver2/production/game.info")) {
                return new JSONObject().put("ret", "404");
            }
            String id = request.fields.get("id");
            return new JSONObject().put("ret", "200").put("data", new JSONObject()
                    .put("game_name", "Game " + id).put("qipu_id", "q" + id).put("game_type", "1")
                    .put("op_mode", "0").put("op_group", "0").put("need_auth", needAuth)
                    .put("is_try_play", "1").put("try_play_type", "2").put("try_play_time", "30"));
        });
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        SdkConfig.init();
    }

    private void fetch(String gameId) throws Exception {
        AppConfig.getInstance().fetchGameInfo(gameId, new SuccessCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                result = value;
            }

            @Override
            public void onFailure(ApiExceptions.ApiException e) {
                failure = e;
            }
        });
        LocalServer.await(() -> result != null || failure != null);
    }

    @Test
    public void gameInfoCarriesTrialLimits() throws Exception {
        startGameServer("1");
        fetch("1001");

        assertEquals(Boolean.TRUE, result);
        assertEquals("1001", server.requests.get(0).fields.get("id"));
        AppConfig config = AppConfig.getInstance();
        assertEquals("Game 1001", config.getGameName());
        assertEquals(Integer.valueOf(1), config.getLimitMode());
        assertEquals(Integer.valueOf(2), config.getLimitType());
        assertEquals(Integer.valueOf(30), config.getLimitMinutes());
    }

    @Test
    public void trialLimitsStayWhenTheGameNeedsNoAuth() throws Exception {
        AppConfig.getInstance().setTryPlayFlag(0);
        startGameServer("0");
        fetch("1002");

        assertEquals(Boolean.TRUE, result);
        assertEquals(Integer.valueOf(0), AppConfig.getInstance().getLimitMode());
    }

    @Test
    public void unreachableServerReachesOnFailure() throws Exception {
        startGameServer("1");
        server.close();
        fetch("1003");

        assertNotNull(failure);
    }
}
