package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * VPN: an organization's VPN list (with the asking user's VPN account), OpenVPN profile files,
 * and the Sangfor gateway itself (hello, login, logout). Seeded from seed.json's "vpns",
 * "vpn_accounts" and "ovpn_profiles"; a VPN without a host is served by this server.
 */
public class VpnEndpoints implements StubServer.EndpointGroup {

    public static final VpnEndpoints INSTANCE = new VpnEndpoints();

    /** Wrong logins in a row after which the gateway locks the name for LOCK_MILLIS. */
    static final int MAX_FAILURES = 3;
    static final long LOCK_MILLIS = 300_000;

    static final String WRONG_LOGIN = "Invalid username or password";
    static final String BRUTE_FORCE = "You are trying brute-force login on this IP address. Word verification is enabled!";

    private JsonObject seed;
    private int port;
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        load();
        String[] s = request.segments();
        String route = request.method + " " + s[0];
        if ("POST sangfor".equals(route) && s.length == 2) {
            return gateway(s[1], null == request.body ? new JsonObject() : request.body.getAsJsonObject());
        }
        if (null == request.userId) {
            return null;
        }
        if ("GET organizations".equals(route) && s.length == 3 && "vpns".equals(s[2])) {
            return vpnsOf(data, request.userId, s[1]);
        }
        if ("GET vpn".equals(route) && s.length == 3 && "profiles".equals(s[1])) {
            return profile(s[2]);
        }
        return null;
    }

    private void load() {
        if (null != seed) {
            return;
        }
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
            Properties config = new Properties();
            try (InputStream in = new FileInputStream(StubServer.CONFIG)) {
                config.load(in);
            }
            port = URI.create(config.getProperty("api_url")).getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object vpnsOf(StubData data, String userId, String orgCode) {
        JsonObject user = data.usersById.get(userId);
        boolean member = false;
        for (JsonElement code : user.getAsJsonArray("orgs")) {
            member |= code.getAsString().equals(orgCode);
        }
        if (!member) {
            return StubServer.error(403, "not a member of " + orgCode);
        }
        JsonObject account = seed.getAsJsonObject("vpn_accounts").getAsJsonObject(userId);
        JsonArray vpns = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("vpns")) {
            JsonObject vpn = element.getAsJsonObject();
            if (!orgCode.equals(vpn.get("org").getAsString())) {
                continue;
            }
            JsonObject out = vpn.deepCopy();
            out.remove("org");
            if (!out.has("host")) {
                out.addProperty("host", "127.0.0.1");
                out.addProperty("port", port);
            }
            if (null != account) {
                out.add("username", account.get("username"));
                out.add("password", account.get("password"));
            }
            vpns.add(out);
        }
        return StubServer.ok(vpns);
    }

    /** The .ovpn file: the seeded lines and the remote (this server when none is given). */
    private Object profile(String mediaId) {
        JsonObject profile = seed.getAsJsonObject("ovpn_profiles").getAsJsonObject(mediaId);
        if (null == profile) {
            return StubServer.error(404, "no such media");
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement line : profile.getAsJsonArray("lines")) {
            text.append(line.getAsString()).append('\n');
        }
        String remote = profile.has("remote") ? profile.get("remote").getAsString() : "127.0.0.1 " + port;
        text.append("remote ").append(remote).append('\n');
        return new StubServer.Raw("application/octet-stream", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object gateway(String action, JsonObject body) {
        switch (action) {
            case "hello":
                return StubServer.ok(null);
            case "login":
                return login(body.get("name").getAsString(), body.get("password").getAsString());
            case "logout":
                String user = sessions.remove(body.get("session_id").getAsString());
                return null == user ? StubServer.error(404, "no such session") : StubServer.ok(null);
            default:
                return StubServer.error(404, "no such gateway call");
        }
    }

    private Object login(String name, String password) {
        long now = System.currentTimeMillis();
        if (lockedUntil.getOrDefault(name, 0L) > now) {
            return StubServer.error(1, BRUTE_FORCE);
        }
        JsonObject account = null;
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("vpn_accounts").entrySet()) {
            if (name.equals(entry.getValue().getAsJsonObject().get("username").getAsString())) {
                account = entry.getValue().getAsJsonObject();
            }
        }
        if (null == account || !account.get("password").getAsString().equals(password)) {
            int failed = failures.merge(name, 1, Integer::sum);
            if (failed >= MAX_FAILURES) {
                failures.remove(name);
                lockedUntil.put(name, now + LOCK_MILLIS);
            }
            return StubServer.error(1, WRONG_LOGIN);
        }
        failures.remove(name);
        String session = UUID.randomUUID().toString();
        sessions.put(session, name);
        JsonObject result = new JsonObject();
        result.addProperty("session_id", session);
        return StubServer.ok(result);
    }

    /** The VPN administrator sets a user's account password, which lifts a lock on the name (a test's call). */
    public synchronized void setPassword(String userId, String password) {
        load();
        JsonObject account = seed.getAsJsonObject("vpn_accounts").getAsJsonObject(userId);
        account.addProperty("password", password);
        failures.remove(account.get("username").getAsString());
        lockedUntil.remove(account.get("username").getAsString());
    }

    /** Sangfor sessions open now, for tests to read. */
    synchronized int openSessions() {
        return sessions.size();
    }
}
