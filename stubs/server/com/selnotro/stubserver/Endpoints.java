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
        data.punches.add(body);
        // minutes until the next check-in is due
        return StubServer.ok(30);
    }
}
