package com.selnotro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's in-memory data, seeded from seed.json.
 */
public class StubData {

    final Map<String, JsonObject> usersById = new LinkedHashMap<>();
    final Map<String, JsonObject> organizations = new LinkedHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, String> tickets = new ConcurrentHashMap<>();
    final List<JsonObject> punches = new ArrayList<>();
    /** The whole seed, for the areas that keep their own data (ContactEndpoints). */
    final JsonObject seed;

    final JsonObject domainSettings;

    StubData(JsonObject seed) {
        this.seed = seed;
        domainSettings = seed.getAsJsonObject("domain_settings");
        for (JsonElement org : seed.getAsJsonArray("organizations")) {
            organizations.put(org.getAsJsonObject().get("org_code").getAsString(), org.getAsJsonObject());
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            usersById.put(user.getAsJsonObject().get("user_id").getAsString(), user.getAsJsonObject());
        }
    }

    synchronized JsonObject userByName(String username) {
        for (JsonObject user : usersById.values()) {
            if (user.get("username").getAsString().equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    /** The user id an access token was issued to, or null. */
    String userOfToken(String token) {
        return null == token ? null : tokens.get(token);
    }

    /** The token expires: later requests with it are refused (a test's call). */
    public void expireToken(String token) {
        tokens.remove(token);
    }

    /** The user is logged out on every device: all the user's tokens expire (a test's call). */
    public void logOutEverywhere(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** Field check-ins posted so far, for tests to read. */
    public synchronized List<JsonObject> punches() {
        return new ArrayList<>(punches);
    }

    /** The domain's settings (message undo time limit, burn after reading). */
    JsonObject domainSettings() {
        return domainSettings;
    }

    // login: failed logins per username, the captcha last shown to each device

    final Map<String, Integer> loginFailures = new ConcurrentHashMap<>();
    final Map<String, String> captchas = new ConcurrentHashMap<>();
    final Map<String, String> captchaStamps = new ConcurrentHashMap<>();

    /** The captcha the device was last shown, or null (what the user reads off the image). */
    public String captchaOf(String deviceId) {
        return captchas.get(deviceId);
    }

    /** Changes one domain setting, as the domain's administrator would. */
    public synchronized void setDomainSetting(String key, String value) {
        domainSettings.addProperty(key, value);
    }

    /** Whether the user has signed the user agreement (seeded users have, unless the seed says not). */
    public synchronized boolean agreementSigned(String userId) {
        JsonObject user = usersById.get(userId);
        return !user.has("agreement_signed") || user.get("agreement_signed").getAsBoolean();
    }
}
