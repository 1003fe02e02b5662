package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The endpoints the app calls. handle returns the reply, or null for an unknown endpoint.
 */
class Endpoints {

    /** Wrong username or password. */
    static final int LOGIN_FAILED = 201001;
    /** The access token is unknown or expired. */
    static final int TOKEN_INVALID = 201002;

    private final StubData data;

    Endpoints(StubData data) {
        this.data = data;
    }

    Object handle(StubServer.Request request) {
        String[] s = request.segments();
        String route = request.method + " " + s[0];

        if ("POST token".equals(route) && s.length == 1) {
            return login(request.body.getAsJsonObject());
        }

        // every other endpoint needs a valid access token
        String userId = data.userOfToken(request.query.get("access_token"));
        if (null == userId) {
            return StubServer.error(TOKEN_INVALID, "access token invalid");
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

    private Object login(JsonObject body) {
        JsonObject user = data.userByName(body.get("username").getAsString());
        if (null == user || !user.get("password").getAsString().equals(body.get("password").getAsString())) {
            return StubServer.error(LOGIN_FAILED, "wrong username or password");
        }
        JsonObject result = new JsonObject();
        String userId = user.get("user_id").getAsString();
        result.addProperty("user_id", userId);
        result.addProperty("access_token", data.issueToken(userId));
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
        synchronized (data) {
            data.punches.add(body);
        }
        // minutes until the next check-in is due
        return StubServer.ok(30);
    }
}
