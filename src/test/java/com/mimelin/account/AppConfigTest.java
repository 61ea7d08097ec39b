/*
 * Exercises AppConfig's two network calls, the game-info fetch and the booking query, against
 * LocalServer handlers built per test. start sets the test host property and reruns SdkConfig.init
 * so the calls go to that server; tearDown closes it and restores the hosts. queryBooking and
 * fetch pass a SuccessCallback that stores the value in result or the error in failure, then wait
 * until either is set, so the asserts run only after the callback. AppConfig is a singleton, so
 * the game id, booking state and limits it holds carry over between tests unless a test sets them.
 */
package com.mimelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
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
    /**
     * Boxed so that null means no answer yet; JUnit makes a new instance per test, so both fields
     * start null.
     */
    private Boolean result;
    private ApiExceptions.ApiException failure;

    @After
    public void tearDown() {
        server.close();
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        SdkConfig.init();
    }

    /** Starts a server with that handler and points SdkConfig's hosts at it. */
    private void start(LocalServer.Handler handler) throws Exception {
        server = new LocalServer(handler);
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        SdkConfig.init();
    }

    /** Points SdkConfig's hosts at a server that answers game.info for the game asked for. */
    private void startGameServer(final String needAuth) throws Exception {
        start(request -> {
            // Any other path gets ret 404, which a fetch turns into a false result rather than a
            // failure.
            if (!request.path.equals("/ver2/production/game.info")) {
                return new JSONObject().put("ret", "404");
            }
            String id = request.fields.get("id");
            // Fields are derived from the id asked for, so a test can tell which id the client
            // sent: id 1001 gives game_name "Game 1001" and qipu_id "q1001". try_play_type 2 and
            // try_play_time 30 are the limits gameInfoCarriesTrialLimits expects back.
            return new JSONObject().put("ret", "200").put("data", new JSONObject()
                    .put("game_name", "Game " + id).put("qipu_id", "q" + id).put("game_type", "1")
                    .put("op_mode", "0").put("op_group", "0").put("need_auth", needAuth)
                    .put("is_try_play", "1").put("try_play_type", "2").put("try_play_time", "30"));
        });
    }

    /** Answers the booking query when its signature is right: booked users get num 1. */
    private void startBookingServer() throws Exception {
        start(request -> {
            java.util.Map<String, String> f = request.fields;
            // The handler recomputes the signature from fr, game_id, ifname and user_id joined
            // with "|", with the booking key appended last; any difference, in a value or in
            // order, gets ret 403.
            String expected = SignUtil.sign(f.get("fr") + "|" + f.get("game_id") + "|" + f.get("ifname")
                    + "|" + f.get("user_id") + "|" + SdkConfig.BOOKING_SIGN_KEY);
            if (!expected.equals(f.get("sign"))) {
                return new JSONObject().put("ret", "403");
            }
            // Only the user id "booked" counts as booked; every other id gets num 0.
            String num = f.get("user_id").equals("booked") ? "1" : "0";
            return new JSONObject().put("ret", "200").put("data", new JSONObject()
                    .put("info", new org.json.JSONArray().put(new JSONObject().put("num", num))));
        });
    }

    private void queryBooking(String userId) throws Exception {
        AppConfig.getInstance().queryBookingStatus(userId, new SuccessCallback<Boolean>() {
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
    public void bookingQueryIsSignedAndItsNumberKept() throws Exception {
        startBookingServer();
        AppConfig.getInstance().setGameId("1001");
        queryBooking("booked");

        assertEquals(Boolean.TRUE, result);
        // The first and only request is the booking call, posted to /ver2/common/ with ifname
        // naming the operation.
        LocalServer.Request request = server.requests.get(0);
        assertEquals("/ver2/common/", request.path);
        assertEquals("checkUserBooked", request.fields.get("ifname"));
        assertEquals("1001", request.fields.get("game_id"));
        // The num 1 from the server is also kept in AppConfig as hasBooked "1".
        assertEquals("1", AppConfig.getInstance().getHasBooked());
    }

    @Test
    public void failedBookingQueryReachesOnFailureAndMarksNotKnown() throws Exception {
        start(request -> {
            // The handler throws, so the client gets no usable answer; the query then calls
            // onFailure and hasBooked becomes "2", which differs from booked "1".
            throw new IllegalStateException("server down");
        });
        queryBooking("booked");

        assertNotNull(failure);
        assertEquals("2", AppConfig.getInstance().getHasBooked());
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
        // The fetch sends the game id as the id field.
        assertEquals("1001", server.requests.get(0).fields.get("id"));
        AppConfig config = AppConfig.getInstance();
        assertEquals("Game 1001", config.getGameName());
        // With need_auth "1" the limit mode becomes 1, and try_play_type and try_play_time give
        // limit type 2 and 30 minutes.
        assertEquals(Integer.valueOf(1), config.getLimitMode());
        assertEquals(Integer.valueOf(2), config.getLimitType());
        assertEquals(Integer.valueOf(30), config.getLimitMinutes());
    }

    @Test
    public void trialLimitsStayWhenTheGameNeedsNoAuth() throws Exception {
        // The try-play flag is set to 0 first because the singleton may hold a value from an
        // earlier test; with need_auth "0" the limit mode then reads 0.
        AppConfig.getInstance().setTryPlayFlag(0);
        startGameServer("0");
        fetch("1002");

        assertEquals(Boolean.TRUE, result);
        assertEquals(Integer.valueOf(0), AppConfig.getInstance().getLimitMode());
    }

    @Test
    public void gameTheServerDoesNotKnowAnswersFalse() throws Exception {
        // Every path answers ret 404, so the fetch completes with false instead of calling
        // onFailure.
        start(request -> new JSONObject().put("ret", "404"));
        fetch("9999");

        assertEquals(Boolean.FALSE, result);
    }

    @Test
    public void unreachableServerReachesOnFailure() throws Exception {
        startGameServer("1");
        // Closing the server before the fetch leaves its URL with nothing behind it, so the
        // request fails and onFailure is reached.
        server.close();
        fetch("1003");

        assertNotNull(failure);
    }
}
