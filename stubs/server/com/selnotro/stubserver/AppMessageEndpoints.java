package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A service app's messages to the users of its organization (seed "app_messages" by app id: a text's
 * "content", or the "body" of an image or file message), paged oldest first: GET apps/{app id}/messages?org_code&skip&limit.
 */
class AppMessageEndpoints implements StubServer.EndpointGroup {

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (null == request.userId || !"GET".equals(request.method) || s.length != 3 || !"apps".equals(s[0]) || !"messages".equals(s[2])) {
            return null;
        }
        JsonObject app = null;
        for (JsonElement element : data.seed.getAsJsonArray("apps")) {
            if (s[1].equals(element.getAsJsonObject().get("app_id").getAsString())) {
                app = element.getAsJsonObject();
            }
        }
        if (null == app) {
            return StubServer.error(404, "no such app: " + s[1]);
        }
        JsonArray userOrgs = data.usersById.get(request.userId).getAsJsonArray("orgs");
        if (!userOrgs.contains(app.get("org_code"))) {
            return StubServer.error(403, "not an app of your organizations");
        }
        JsonObject all = data.seed.getAsJsonObject("app_messages");
        JsonArray sent = null == all || !all.has(s[1]) ? new JsonArray() : all.getAsJsonArray(s[1]);
        int skip = Integer.parseInt(request.query.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "10"));
        JsonArray messages = new JsonArray();
        for (int i = skip; i < Math.min(sent.size(), skip + limit); i++) {
            JsonObject stored = sent.get(i).getAsJsonObject();
            JsonObject message = new JsonObject();
            message.add("id", stored.get("id"));
            message.add("type", stored.get("type"));
            message.addProperty("from", s[1]);
            message.addProperty("from_type", "APP");
            message.add("from_name", app.get("name"));
            message.addProperty("to", request.userId);
            message.add("delivery_time", stored.get("delivery_time"));
            JsonObject body = stored.has("body") ? stored.getAsJsonObject("body") : new JsonObject();
            if (stored.has("content")) {
                body.add("content", stored.get("content"));
            }
            message.add("body", body);
            messages.add(message);
        }
        JsonObject result = new JsonObject();
        result.add("messages", messages);
        result.addProperty("total", sent.size());
        return StubServer.ok(result);
    }
}
