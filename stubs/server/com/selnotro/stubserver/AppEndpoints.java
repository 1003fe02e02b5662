/*
 * Answers app, advertisement, media, feedback, invite-link and app-install requests from state it
 * holds in memory, loaded once in the constructor from the JSON file at StubServer.SEED. handle
 * builds a route from the request method and first path segment, checks the segment count and
 * later segments, and returns null when the request has no user or matches no route. Installs and
 * feedback change only the in-memory maps and lists. The constructor stores the instance in
 * sInstance, so the static feedbacks() needs an instance built first and reads the latest one
 * under its lock.
 */
package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Apps, advertisements and their media, feedback and the organization invite link. Its data is
 * seeded from seed.json's "apps", "app_installs", "advertisements" and "medias". (The domain
 * settings, qr_code_url among them, are ChatEndpoints' GET domain/settings.)
 */
public class AppEndpoints implements StubServer.EndpointGroup {

    /** An app the organization enforces can't be removed. */
    static final int APP_ENFORCED = 202001;
    /** Feedback must be 1 to 1000 characters. */
    static final int FEEDBACK_LENGTH = 202101;
    static final int NOT_FOUND = 404;
    static final int NOT_MEMBER = 403;

    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, Set<String>> installs = new LinkedHashMap<>();
    private final List<JsonObject> advertisements = new ArrayList<>();
    private final Map<String, byte[]> medias = new LinkedHashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();

    private static AppEndpoints sInstance;

    AppEndpoints() {
        sInstance = this;
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement app : seed.getAsJsonArray("apps")) {
            apps.put(app.getAsJsonObject().get("app_id").getAsString(), app.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("app_installs").entrySet()) {
            Set<String> ids = new LinkedHashSet<>();
            entry.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            installs.put(entry.getKey(), ids);
        }
        seed.getAsJsonArray("advertisements").forEach(ad -> advertisements.add(ad.getAsJsonObject()));
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("medias").entrySet()) {
            medias.put(entry.getKey(), Base64.getDecoder().decode(entry.getValue().getAsString()));
        }
    }

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        String route = request.method + " " + s[0];
        String userId = request.userId;
        if (null == userId) {
            return null;
        }
        if ("POST feedbacks".equals(route) && s.length == 1) {
            return feedback(userId, request.body.getAsJsonObject());
        }
        if ("GET organizations".equals(route) && s.length == 3 && "invite-url".equals(s[2])) {
            return inviteUrl(data, userId, s[1]);
        }
        if ("GET domains".equals(route) && s.length == 3 && "advertisements".equals(s[2])) {
            return advertisementsOf(s[1]);
        }
        if ("GET medias".equals(route) && s.length == 2) {
            byte[] media = medias.get(s[1]);
            return null == media ? StubServer.error(NOT_FOUND, "no such media") : new StubServer.Raw("application/octet-stream", media);
        }
        if ("GET users".equals(route) && s.length == 3 && "apps".equals(s[2]) && userId.equals(s[1])) {
            return appsOf(userId);
        }
        if ("POST users".equals(route) && s.length == 4 && "apps".equals(s[2]) && "installation".equals(s[3]) && userId.equals(s[1])) {
            return installOrRemove(userId, request.body.getAsJsonObject());
        }
        if ("GET apps".equals(route) && s.length == 2) {
            JsonObject app = apps.get(s[1]);
            return null == app ? StubServer.error(NOT_FOUND, "no such app") : StubServer.ok(app);
        }
        return null;
    }

    private Object feedback(String userId, JsonObject body) {
        String content = body.has("content") ? body.get("content").getAsString() : "";
        int length = content.codePointCount(0, content.length());
        if (0 == length || 1000 < length) {
            return StubServer.error(FEEDBACK_LENGTH, "feedback must be 1 to 1000 characters");
        }
        JsonObject stored = body.deepCopy();
        stored.addProperty("user_id", userId);
        feedbacks.add(stored);
        return StubServer.ok(feedbacks.size());
    }

    private Object inviteUrl(StubData data, String userId, String orgCode) {
        JsonObject user = data.usersById.get(userId);
        boolean member = false;
        for (JsonElement code : user.getAsJsonArray("orgs")) {
            member |= code.getAsString().equals(orgCode);
        }
        if (!member) {
            return StubServer.error(NOT_MEMBER, "not a member of " + orgCode);
        }
        return StubServer.ok("https://atwork.example/invite?org=" + orgCode + "&inviter=" + userId);
    }

    private Object advertisementsOf(String domainId) {
        JsonArray result = new JsonArray();
        for (JsonObject ad : advertisements) {
            if (domainId.equals(ad.get("domain_id").getAsString())) {
                result.add(ad);
            }
        }
        return StubServer.ok(result);
    }

    /** The user's apps: those the org enforces, then those the user installed. */
    private Object appsOf(String userId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject app : apps.values()) {
            if ("ENFORCE".equals(app.get("distribute_mode").getAsString())) {
                ids.add(app.get("app_id").getAsString());
            }
        }
        ids.addAll(installs.getOrDefault(userId, new LinkedHashSet<>()));
        JsonArray result = new JsonArray();
        ids.forEach(id -> result.add(apps.get(id)));
        return StubServer.ok(result);
    }

    private Object installOrRemove(String userId, JsonObject body) {
        boolean install = body.get("install").getAsBoolean();
        List<String> ids = new ArrayList<>();
        body.getAsJsonArray("app_ids").forEach(id -> ids.add(id.getAsString()));
        for (String id : ids) {
            JsonObject app = apps.get(id);
            if (null == app) {
                return StubServer.error(NOT_FOUND, "no such app: " + id);
            }
            if (!install && "ENFORCE".equals(app.get("distribute_mode").getAsString())) {
                return StubServer.error(APP_ENFORCED, "app is enforced: " + id);
            }
        }
        Set<String> installed = installs.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (install) {
            installed.addAll(ids);
        } else {
            installed.removeAll(ids);
        }
        JsonObject result = new JsonObject();
        JsonArray done = new JsonArray();
        ids.forEach(done::add);
        result.add("app_ids", done);
        result.addProperty("install", install);
        return StubServer.ok(result);
    }

    /** Feedback posted so far, for tests to read. */
    public static List<JsonObject> feedbacks() {
        synchronized (sInstance) {
            return new ArrayList<>(sInstance.feedbacks);
        }
    }
}
