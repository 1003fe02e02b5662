package com.selnotro.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 at the
 * address the app's assets/config.properties names, with in-memory data seeded from seed.json.
 * Each endpoint the app calls computes its reply from the request and the data.
 */
public class StubServer {

    static final String CONFIG = "src/main/assets/config.properties";
    static final String SEED = "stubs/server/seed.json";

    /** Each area's endpoints; the first that answers a request replies. */
    static final EndpointGroup[] ENDPOINTS = {
            new Endpoints(),
            new MediaEndpoints(),
            new AppEndpoints(),
            WalletEndpoints.INSTANCE,
            new ContactEndpoints(),
            new ChatEndpoints(),
            new IntegrationEndpoints(),
            new LoginEndpoints(),
            new SettingEndpoints(),
            VpnEndpoints.INSTANCE,
            new DiscussionEndpoints(),
            new DropboxEndpoints(),
            new DiscussionCategoryEndpoints(),
            new BingEndpoints(),
            new AppMessageEndpoints(),
            new DelingEndpoints(),
    };

    /** Error status of a request without a valid access token. */
    public static final int TOKEN_INVALID = 201002;

    private static StubServer sRunning;

    final Gson gson = new Gson();
    final StubData data;
    private final HttpServer server;

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StubServer start() throws IOException {
        if (null == sRunning) {
            sRunning = new StubServer();
        }
        return sRunning;
    }

    private StubServer() throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(CONFIG)) {
            config.load(in);
        }
        URI api = URI.create(config.getProperty("api_url"));
        data = new StubData(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", api.getPort()), 0);
        server.createContext("/", this::dispatch);
        // a long poll waits for messages while other requests are answered
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public StubData data() {
        return data;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        request.userId = data.userOfToken(request.query.get("access_token"));
        Object reply = null;
        try {
            for (EndpointGroup group : ENDPOINTS) {
                synchronized (data) {
                    reply = group.handle(data, request);
                }
                if (null != reply) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e);
        }
        if (null == reply && null == request.userId) {
            reply = error(TOKEN_INVALID, "access token invalid");
        }
        if (null == reply) {
            send(exchange, 404, error(404, "no such endpoint: " + request.method + " " + request.path));
            return;
        }
        send(exchange, 200, reply);
    }

    private void send(HttpExchange exchange, int code, Object reply) throws IOException {
        boolean raw = reply instanceof Raw;
        byte[] body = raw ? ((Raw) reply).bytes : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw ? ((Raw) reply).contentType : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonObject ok(Object result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", "ok");
        if (null != result) {
            reply.add("result", new Gson().toJsonTree(result));
        }
        return reply;
    }

    static JsonObject error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /** A reply that is not JSON (an image). */
    static class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One area's endpoints: the reply to a request, or null when none of them is asked for. */
    interface EndpointGroup {
        Object handle(StubData data, Request request);
    }

    /** One request: method, path, query parameters, the JSON body, if any, and the user its access token belongs to. */
    static class Request {
        String userId;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final JsonElement body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            path = uri.getPath();
            String raw = uri.getRawQuery();
            if (null != raw) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            String text = out.toString("UTF-8");
            body = text.isEmpty() ? null : JsonParser.parseString(text);
        }

        String[] segments() {
            return path.replaceAll("^/+|/+$", "").split("/");
        }
    }
}
