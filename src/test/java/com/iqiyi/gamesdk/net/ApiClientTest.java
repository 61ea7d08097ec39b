package com.iqiyi.gamesdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpServer server;
    private String baseUrl;

    /** Answers every request with its method, path, query and body as JSON. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", exchange.getRequestMethod());
                echo.put("path", exchange.getRequestURI().getPath());
                echo.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
                echo.put("body", body.toString("UTF-8"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] out = echo.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostReturnParsedJson() throws Exception {
        ApiClient client = ApiClient.create(baseUrl).withService();
        Map<String, String> params = new HashMap<>();
        params.put("game_id", "42");

        Result get = new Result();
        client.get("api/info", params, get);
        JSONObject got = get.await();
        assertEquals("GET", got.getString("method"));
        assertEquals("/api/info", got.getString("path"));
        assertEquals("game_id=42", got.getString("query"));

        Result post = new Result();
        client.post("api/order", params, post);
        JSONObject posted = post.await();
        assertEquals("POST", posted.getString("method"));
        assertEquals("game_id=42", posted.getString("body"));
    }

    @Test
    public void unreachableServerReachesOnApiErrorAsNetworkError() throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        Result result = new Result();
        ApiClient.create("http://127.0.0.1:" + port + "/").withService().get("api/info", result);
        result.await();
        assertEquals(1002, result.error.code);
    }

    private static class Result extends ApiCallback<JSONObject> {
        JSONObject json;
        ApiExceptions.ApiException error;

        @Override
        public void onNext(JSONObject jsonObject) {
            json = jsonObject;
        }

        @Override
        public void onApiError(ApiExceptions.ApiException e) {
            error = e;
        }

        /** Results come back on the main looper, which the test drives. */
        JSONObject await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (json == null && error == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no reply", json != null || error != null);
            return json;
        }
    }
}
