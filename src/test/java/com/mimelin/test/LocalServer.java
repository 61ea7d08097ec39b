/*
 * An HTTP server for tests, bound to a free local port. Each request is parsed into a Request,
 * with its query and form fields decoded, and added to requests. The Handler then answers it, and
 * any exception becomes a 500 reply. await lets a test wait for replies that the SDK delivers on
 * the Android main looper.
 */
package com.mimelin.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** An HTTP server on 127.0.0.1 for tests: each request is recorded and answered by the handler. */
public class LocalServer implements AutoCloseable {

    public interface Handler {
        /** The reply's body: a JSONObject, or any other text as it is. */
        Object reply(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public String rawQuery;
        public String body;
        /** Query and form fields, decoded. */
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    /**
     * Requests are added on the server's threads while the test reads the list, so the list is
     * synchronized.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpServer server;

    public LocalServer(final Handler handler) throws Exception {
        // Port 0 lets the system choose a free port, so several servers can run at once. url()
        // reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single context "/" receives every path, so one handler answers them all.
        server.createContext("/", exchange -> {
            byte[] out;
            int status = 200;
            try {
                Request request = new Request();
                request.method = exchange.getRequestMethod();
                request.path = exchange.getRequestURI().getPath();
                request.rawQuery = exchange.getRequestURI().getRawQuery();
                request.body = read(exchange.getRequestBody());
                parse(request.rawQuery, request.fields);
                // Body fields are parsed after the query fields. A name present in both keeps the
                // body's value, because put overwrites.
                parse(request.body, request.fields);
                // The request is recorded before the handler runs, so a request whose reply fails
                // is still in requests.
                requests.add(request);
                // A JSONObject is sent as JSON text, and any other object as its toString. A null
                // reply throws here and becomes a 500.
                out = handler.reply(request).toString().getBytes("UTF-8");
            } catch (Exception e) {
                status = 500;
                // The reply body then holds the exception's text, for example
                // "java.lang.NullPointerException".
                out = String.valueOf(e).getBytes("UTF-8");
            }
            // The length is that of the body actually sent. A length of 0 makes HttpServer use
            // chunked encoding instead of an empty fixed-length body.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** With a trailing slash. */
    public String url() {
        // The trailing slash lets relative paths such as "api/info" resolve to "/api/info".
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; replies reach callers on that looper. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The wait is capped at 10 seconds. Every 20 ms the main looper is idled, so callbacks
        // posted to it can run and change the condition.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop. If time ran out and it is still
        // false, the test fails with this message.
        assertTrue("no reply in time", condition.call());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends when read returns -1 at the end of the body; the "> 0" check also treats a
        // read of zero bytes as the end.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void parse(String text, Map<String, String> fields) throws java.io.IOException {
        // Empty text and JSON bodies, those starting with "{", are not parsed as form fields.
        if (text == null || text.isEmpty() || text.startsWith("{")) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // A pair without "=" gives its name with an empty value. For example "a&b=1" yields
            // a="" and b="1".
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder also turns "+" into a space, as form encoding requires.
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
