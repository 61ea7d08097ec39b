/*
 * Each request's query and body are decoded into one field map, with body fields overwriting query
 * fields of the same name, and then offered to the areas in order while holding the server's lock,
 * so areas never run at once and the first non-null reply wins. When no area claims the path, the
 * reply is a 404 JSON error. Any exception becomes a 500 JSON error. A byte-array reply is sent
 * raw as an Android package, and other replies are sent as JSON or HTML depending on their first
 * character.
 */
package com.mimelin.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's servers (sign-in, game API, payment, stats), which are a game's servers
 * and can't be had here. One plain HTTP server on 127.0.0.1: every host that SdkConfig names is
 * pointed at it (system property {@code mimelin.sdk.testHost}), so the path tells the calls apart.
 * Each area answers the paths of its servers with the reply shape that the SDK's parsers read,
 * computed from the request and from what earlier requests stored; an unknown path is logged and
 * answered with an error reply.
 */
public class StandInServer implements AutoCloseable {

    /** One server's paths. */
    public interface Area {
        /** The reply (a JSONObject, a JSONArray or a String), or null when the path is not this area's. */
        Object reply(Request request) throws Exception;
    }

    /** What the SDK sent. */
    public static class Request {
        public String method;
        /** Without the leading slash. */
        public String path;
        public String rawQuery;
        public String body;
        /** Query and form fields, and the top-level fields of a JSON body, decoded. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Headers that the area adds to its reply. */
        public final Map<String, String> replyHeaders = new LinkedHashMap<>();

        public String field(String name) {
            return fields.get(name);
        }

        /** The first of these fields that is set and not empty, or "". */
        public String first(String... names) {
            for (String name : names) {
                String value = fields.get(name);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return "";
        }
    }

    public final Accounts accounts = new Accounts();
    private final List<Area> areas = new ArrayList<>();
    private final PrintStream log;
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1 with every area; each request is logged to {@code log}. */
    public StandInServer(PrintStream log) throws IOException {
        this.log = log;
        areas.addAll(Arrays.asList(new PassportArea(this), new GameArea(this), new PayArea(this)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, with a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void log(String line) {
        if (log != null) {
            log.println("server: " + line);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String out;
        byte[] binary = null;
        Request request = new Request();
        try {
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            request.rawQuery = exchange.getRequestURI().getRawQuery();
            request.body = read(exchange.getRequestBody());
            parse(request.rawQuery, request.fields);
            parse(request.body, request.fields);
            Object reply = null;
            synchronized (this) {
                for (Area area : areas) {
                    reply = area.reply(request);
                    if (reply != null) {
                        break;
                    }
                }
            }
            if (reply == null) {
                status = 404;
                reply = new JSONObject().put("code", "E00404").put("status", "404").put("ret", "404")
                        .put("msg", "unknown path " + request.path);
            }
            if (reply instanceof byte[]) {
                binary = (byte[]) reply;
                out = "(" + binary.length + " bytes)";
            } else {
                out = reply.toString();
            }
        } catch (Exception e) {
            status = 500;
            out = "{\"code\":\"E00500\",\"status\":\"500\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        log(request.method + " /" + request.path + " " + request.fields + " -> " + status + " "
                + (out.length() > 400 ? out.substring(0, 400) + "…" : out));
        byte[] bytes = binary != null ? binary : out.getBytes("UTF-8");
        for (Map.Entry<String, String> header : request.replyHeaders.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", binary != null ? "application/vnd.android.package-archive"
                : out.startsWith("{") || out.startsWith("[") ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void parse(String text, Map<String, String> fields) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.optString(key));
            }
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // a body that is no form (a gzip upload): its fields are not read
                return;
            }
        }
    }

    /** CommonUtils2.buildSignedQuery: md5 of k1=v1&k2=v2... in key order. */
    static String signQuery(Map<String, String> sorted) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(e.getValue() == null ? "" : e.getValue());
        }
        return md5(text.toString());
    }

    /** SignUtil.sign: lower-case hex MD5. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
