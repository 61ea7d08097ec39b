/*
 * Runs ApiClient against a LocalServer on 127.0.0.1. A GET and a form POST each come back parsed
 * as JSON. A closed port reaches onApiError with code 1002. A reply that is not JSON also reaches
 * onApiError. Each test polls its Result through LocalServer.await, which idles the main looper so
 * the callbacks can run.
 */
package com.iqiyi.gamesdk.net;

import static org.junit.Assert.assertEquals;

import com.mimelin.test.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private LocalServer server;

    /** Answers every request with its method, path, query and body. */
    @Before
    public void startServer() throws Exception {
        // String.valueOf turns a missing query into the text "null". Putting a null into the
        // JSONObject would drop the key instead, and getString("query") would then throw.
        server = new LocalServer(request -> new JSONObject()
                .put("method", request.method)
                .put("path", request.path)
                .put("query", String.valueOf(request.rawQuery))
                .put("body", request.body));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void getAndPostReturnParsedJson() throws Exception {
        ApiClient client = ApiClient.create(server.url()).withService();
        Map<String, String> params = new HashMap<>();
        params.put("game_id", "42");

        Result get = new Result();
        // The relative path "api/info" resolves against server.url(), which ends in "/", so the
        // server sees the path "/api/info".
        client.get("api/info", params, get);
        LocalServer.await(() -> get.json != null);
        assertEquals("GET", get.json.getString("method"));
        assertEquals("/api/info", get.json.getString("path"));
        assertEquals("game_id=42", get.json.getString("query"));

        Result post = new Result();
        client.post("api/order", params, post);
        LocalServer.await(() -> post.json != null);
        assertEquals("POST", post.json.getString("method"));
        // The POST sends its params form-encoded in the body, so "game_id=42" shows up as the body
        // and not as the query.
        assertEquals("game_id=42", post.json.getString("body"));
    }

    @Test
    public void unreachableServerReachesOnApiErrorAsNetworkError() throws Exception {
        String url = server.url();
        // The server is closed before the request, so the port it held refuses the connection and
        // the call fails at the transport level.
        server.close();
        Result result = new Result();
        ApiClient.create(url).withService().get("api/info", result);
        LocalServer.await(() -> result.error != null);
        assertEquals(1002, result.error.code);
    }

    @Test
    public void replyThatIsNoJsonReachesOnApiError() throws Exception {
        try (LocalServer page = new LocalServer(request -> "<html>busy</html>")) {
            Result result = new Result();
            ApiClient.create(page.url()).withService().get("api/info", result);
            // Only the arrival of an error is asserted. If onApiError never fires, await fails
            // with "no reply in time".
            LocalServer.await(() -> result.error != null);
        }
    }

    /**
     * The callback records whichever outcome arrives. The tests read json or error only after
     * await has seen it set.
     */
    private static class Result extends ApiCallback<JSONObject> {
        JSONObject json;
        ApiExceptions.ApiException error;

        @Override
        public void onSuccess(JSONObject jsonObject) {
            json = jsonObject;
        }

        @Override
        public void onApiError(ApiExceptions.ApiException e) {
            error = e;
        }
    }
}
