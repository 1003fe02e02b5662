package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Web app plugins and the login-time sync: a user token a web app may use for the login user (a
 * fresh token of the same user; the tickets are Endpoints'), and the discussions the login user
 * is a member of (seed "discussions").
 */
class IntegrationEndpoints implements StubServer.EndpointGroup {

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (null == request.userId || !"GET".equals(request.method)) {
            return null;
        }
        if (s.length == 2 && "tokens".equals(s[0]) && "user".equals(s[1])) {
            return StubServer.ok(data.issueToken(request.userId));
        }
        if (s.length == 1 && "discussions".equals(s[0])) {
            return discussionsOf(data, request.userId);
        }
        return null;
    }

    private Object discussionsOf(StubData data, String userId) {
        JsonArray mine = new JsonArray();
        JsonArray all = data.seed.getAsJsonArray("discussions");
        if (null == all) {
            return StubServer.ok(mine);
        }
        for (JsonElement element : all) {
            JsonObject discussion = element.getAsJsonObject();
            for (JsonElement member : discussion.getAsJsonArray("members")) {
                if (userId.equals(member.getAsString())) {
                    JsonObject reply = discussion.deepCopy();
                    reply.remove("members");
                    JsonObject owner = data.usersById.get(discussion.get("owner_id").getAsString());
                    JsonObject ownerReply = new JsonObject();
                    ownerReply.add("user_id", owner.get("user_id"));
                    ownerReply.add("name", owner.get("name"));
                    reply.add("owner", ownerReply);
                    mine.add(reply);
                    break;
                }
            }
        }
        return StubServer.ok(mine);
    }
}
