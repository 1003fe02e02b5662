package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The start's endpoints: log in, tickets, the user's organizations, field check-in. Each area's
 * endpoints are a class like this one, listed in StubServer.ENDPOINTS.
 */
class Endpoints implements StubServer.EndpointGroup {

    /** Wrong username or password. */
    static final int LOGIN_FAILED = 201001;
    /** Too many failed logins: the captcha must be sent too. */
    static final int CAPTCHA_NEEDED = 201009;
    /** Right password, but the account is locked. */
    static final int ACCOUNT_LOCKED = 201032;
    /** Right password, but it has expired. */
    static final int PASSWORD_EXPIRED = 201033;
    /** Failed logins after which a captcha is asked for. */
    static final int CAPTCHA_AFTER = 3;
    /** The access token is unknown or expired. */
    static final int TOKEN_INVALID = StubServer.TOKEN_INVALID;

    private StubData data;

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        this.data = data;
        String[] s = request.segments();
        String route = request.method + " " + s[0];

        if ("POST token".equals(route) && s.length == 1) {
            return login(request.body.getAsJsonObject());
        }
        String userId = request.userId;
        if (null == userId) {
            return null;
        }
        if ("GET tickets".equals(route) && s.length == 1) {
            String ticket = UUID.randomUUID().toString();
            data.tickets.put(ticket, userId);
            return StubServer.ok(ticket);
        }
        if ("GET users".equals(route) && s.length == 3 && "organizations".equals(s[2])) {
            return organizationsOf(s[1]);
        }
        if ("POST out-field".equals(route) && s.length == 2 && "punch".equals(s[1])) {
            return punch(userId, request.body.getAsJsonObject());
        }
        return null;
    }

    /**
     * The app's login: client_id is the username, client_secret the password as PasswordEncryptor
     * makes it (AES-128 keyed by the username's SHA-256 hex, Base64). After CAPTCHA_AFTER failed
     * tries the device must also send the captcha it was shown.
     */
    private Object login(JsonObject body) {
        String username = body.get("client_id").getAsString();
        JsonObject user = data.userByName(username);
        if (null == user) {
            return StubServer.error(LOGIN_FAILED, "wrong username or password");
        }
        String name = user.get("username").getAsString();
        int failures = data.loginFailures.getOrDefault(name, 0);
        if (failures >= CAPTCHA_AFTER) {
            String deviceId = body.has("device_id") ? body.get("device_id").getAsString() : "";
            String expected = data.captchas.remove(deviceId);
            if (null == expected || !body.has("captcha") || !expected.equalsIgnoreCase(body.get("captcha").getAsString())) {
                return StubServer.error(CAPTCHA_NEEDED, "enter the verification code");
            }
        }
        String password = LoginEndpoints.decryptPassword(username, body.get("client_secret").getAsString());
        if (!user.get("password").getAsString().equals(password)) {
            data.loginFailures.put(name, failures + 1);
            return failures + 1 >= CAPTCHA_AFTER
                    ? StubServer.error(CAPTCHA_NEEDED, "enter the verification code")
                    : StubServer.error(LOGIN_FAILED, "wrong username or password");
        }
        data.loginFailures.remove(name);
        String status = user.has("status") ? user.get("status").getAsString() : "";
        if ("locked".equals(status)) {
            return StubServer.error(ACCOUNT_LOCKED, "the account is locked");
        }
        if ("expired".equals(status)) {
            return StubServer.error(PASSWORD_EXPIRED, "the password has expired");
        }
        JsonObject result = new JsonObject();
        String userId = user.get("user_id").getAsString();
        result.addProperty("user_id", userId);
        result.addProperty("access_token", data.issueToken(userId));
        result.addProperty("first_login", user.has("initial_password") && user.get("initial_password").getAsBoolean());
        result.addProperty("agreement_signed", data.agreementSigned(userId));
        return StubServer.ok(result);
    }

    private Object organizationsOf(String userId) {
        JsonObject user = data.usersById.get(userId);
        if (null == user) {
            return StubServer.error(404, "no such user");
        }
        JsonArray orgs = new JsonArray();
        for (JsonElement code : user.getAsJsonArray("orgs")) {
            orgs.add(data.organizations.get(code.getAsString()));
        }
        return StubServer.ok(orgs);
    }

    private Object punch(String userId, JsonObject body) {
        String ticket = body.get("ticket").getAsString();
        // a ticket proves the user once
        if (!userId.equals(data.tickets.remove(ticket))) {
            return StubServer.error(TOKEN_INVALID, "ticket invalid");
        }
        // minutes until the next check-in is due: the organization's check-in interval
        JsonObject org = data.organizations.get(body.get("org_id").getAsString());
        JsonObject settings = null == org ? null : org.getAsJsonObject("settings");
        if (null == settings || !settings.has("out_field_interval")) {
            return StubServer.error(404, "no field check-in in this organization");
        }
        data.punches.add(body);
        return StubServer.ok(settings.get("out_field_interval").getAsInt());
    }
}
