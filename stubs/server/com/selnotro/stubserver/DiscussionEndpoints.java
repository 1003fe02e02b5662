package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Discussions (seed "discussions", kept in the seed array): the login user's list, one
 * discussion with its members, the group QR code (a join token that expires after
 * QR_LIFETIME_MS), what a scanned token names, and joining with it.
 */
public class DiscussionEndpoints implements StubServer.EndpointGroup {

    static final int NOT_FOUND = 204003;
    static final int QR_EXPIRED = 204020;
    static final int ALREADY_MEMBER = 204021;
    static final long QR_LIFETIME_MS = 7L * 24 * 3600 * 1000;
    /** What a group QR code holds before its token. */
    static final String QR_PREFIX = "atwork://discussion/join?token=";

    /** Issued join tokens: discussion id and expiry time. */
    private final Map<String, Object[]> mTokens = new java.util.concurrent.ConcurrentHashMap<>();

    private static DiscussionEndpoints sInstance;

    DiscussionEndpoints() {
        sInstance = this;
    }

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String userId = request.userId;
        if (null == userId) {
            return null;
        }
        String[] s = request.segments();
        if (!"discussions".equals(s[0]) && !"qrcodes".equals(s[0])) {
            return null;
        }
        if ("qrcodes".equals(s[0]) && s.length == 2 && "GET".equals(request.method)) {
            return scanned(data, s[1]);
        }
        if (s.length == 1 && "GET".equals(request.method)) {
            return mine(data, userId);
        }
        JsonObject discussion = s.length >= 2 ? find(data, s[1]) : null;
        if (null == discussion) {
            return s.length >= 2 ? StubServer.error(NOT_FOUND, "no such discussion") : null;
        }
        if (s.length == 2 && "GET".equals(request.method)) {
            return isMember(discussion, userId) ? StubServer.ok(reply(data, discussion, true)) : StubServer.error(NOT_FOUND, "not a member");
        }
        if (s.length == 3 && "qrcode".equals(s[2]) && "GET".equals(request.method)) {
            if (!isMember(discussion, userId)) {
                return StubServer.error(NOT_FOUND, "not a member");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            long expire = System.currentTimeMillis() + QR_LIFETIME_MS;
            mTokens.put(token, new Object[]{discussion.get("discussion_id").getAsString(), expire});
            JsonObject result = new JsonObject();
            result.addProperty("content", QR_PREFIX + token);
            result.addProperty("expire_time", expire);
            return StubServer.ok(result);
        }
        if (s.length == 4 && "members".equals(s[2]) && "qrcode".equals(s[3]) && "POST".equals(request.method)) {
            String token = request.query.get("token");
            Object[] issued = null == token ? null : mTokens.get(token);
            if (null == issued || !issued[0].equals(discussion.get("discussion_id").getAsString())) {
                return StubServer.error(NOT_FOUND, "no such code");
            }
            if ((Long) issued[1] < System.currentTimeMillis()) {
                return StubServer.error(QR_EXPIRED, "the code has expired");
            }
            if (isMember(discussion, userId)) {
                return StubServer.error(ALREADY_MEMBER, "already a member");
            }
            discussion.getAsJsonArray("members").add(userId);
            return StubServer.ok(reply(data, discussion, true));
        }
        return null;
    }

    /** Makes every code issued so far expire (a test's call). */
    public static void expireCodes() {
        for (Object[] issued : sInstance.mTokens.values()) {
            issued[1] = 0L;
        }
    }

    private Object scanned(StubData data, String token) {
        Object[] issued = mTokens.get(token);
        JsonObject discussion = null == issued ? null : find(data, (String) issued[0]);
        if (null == discussion) {
            return StubServer.error(NOT_FOUND, "no such code");
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", "discussion");
        result.addProperty("token", token);
        result.add("discussion_id", discussion.get("discussion_id"));
        result.addProperty("domain_id", null == discussion.get("domain_id") ? "atwork" : discussion.get("domain_id").getAsString());
        result.add("name", discussion.get("name"));
        result.add("avatar", discussion.get("avatar"));
        result.addProperty("expire_time", (Long) issued[1]);
        return StubServer.ok(result);
    }

    private Object mine(StubData data, String userId) {
        JsonArray mine = new JsonArray();
        for (JsonElement element : all(data)) {
            if (isMember(element.getAsJsonObject(), userId)) {
                mine.add(reply(data, element.getAsJsonObject(), false));
            }
        }
        return StubServer.ok(mine);
    }

    private static JsonArray all(StubData data) {
        JsonArray all = data.seed.getAsJsonArray("discussions");
        if (null == all) {
            all = new JsonArray();
            data.seed.add("discussions", all);
        }
        return all;
    }

    static JsonObject find(StubData data, String discussionId) {
        for (JsonElement element : all(data)) {
            if (discussionId.equals(element.getAsJsonObject().get("discussion_id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean isMember(JsonObject discussion, String userId) {
        for (JsonElement member : discussion.getAsJsonArray("members")) {
            if (userId.equals(member.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The discussion as the app reads it: the owner as a user, the member ids when asked. */
    private static JsonObject reply(StubData data, JsonObject discussion, boolean withMembers) {
        JsonObject reply = discussion.deepCopy();
        reply.remove("members");
        JsonObject owner = data.usersById.get(discussion.get("owner_id").getAsString());
        if (null != owner) {
            JsonObject ownerReply = new JsonObject();
            ownerReply.add("user_id", owner.get("user_id"));
            ownerReply.add("name", owner.get("name"));
            reply.add("owner", ownerReply);
        }
        if (withMembers) {
            reply.add("members", discussion.getAsJsonArray("members").deepCopy());
        }
        return reply;
    }
}
