package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Discussions (seed "discussions", kept in the seed array): the login user's list, one
 * discussion with its members, create, rename (name, avatar, description), add/remove members,
 * leave, dismiss, hand on or claim the owner, the owner's settings (sync_wechat, watermark_enable,
 * only_owner_add), the group QR code (a join token that expires after
 * QR_LIFETIME_MS), what a scanned token names, and joining with it. A member the owner removes,
 * and every member of a dismissed group, is told over the message connection (DISCUSSION_NOTICE).
 */
public class DiscussionEndpoints implements StubServer.EndpointGroup {

    static final int NOT_FOUND = 204003;
    static final int QR_EXPIRED = 204020;
    static final int ALREADY_MEMBER = 204021;
    static final int OWNER_CANNOT_LEAVE = 204022;
    static final int TOO_FEW_MEMBERS = 204023;
    static final int FORBIDDEN = 403;
    static final int NO_SUCH_USER = 404;
    static final long QR_LIFETIME_MS = 7L * 24 * 3600 * 1000;
    /** What a group QR code holds before its token. */
    static final String QR_PREFIX = "atwork://discussion/join?token=";

    /** Issued join tokens: discussion id and expiry time. */
    private final Map<String, Object[]> mTokens = new ConcurrentHashMap<>();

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
        if (s.length == 1 && "POST".equals(request.method)) {
            return create(data, userId, request.body.getAsJsonObject());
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
        if (!isMember(discussion, userId)) {
            return StubServer.error(NOT_FOUND, "not a member");
        }
        boolean owner = discussion.has("owner_id") && userId.equals(discussion.get("owner_id").getAsString());
        String route = request.method + " " + String.join("/", Arrays.copyOfRange(s, 2, s.length));
        if ("PUT ".equals(route)) {
            JsonObject change = request.body.getAsJsonObject();
            for (String field : new String[]{"name", "avatar", "description"}) {
                if (change.has(field) && !change.get(field).isJsonNull()) {
                    discussion.add(field, change.get(field));
                }
            }
            return StubServer.ok(reply(data, discussion, true));
        }
        if ("DELETE ".equals(route)) {
            if (!owner) {
                return StubServer.error(FORBIDDEN, "only the owner may dismiss the group");
            }
            all(data).remove(discussion);
            for (JsonElement member : discussion.getAsJsonArray("members")) {
                if (!userId.equals(member.getAsString())) {
                    notice(data, userId, member.getAsString(), discussion, "DISMISSED");
                }
            }
            return StubServer.ok(null);
        }
        if ("POST members".equals(route)) {
            if (!owner && settings(discussion).get("only_owner_add").getAsBoolean()) {
                return StubServer.error(FORBIDDEN, "only the owner may add members");
            }
            for (JsonElement id : request.body.getAsJsonObject().getAsJsonArray("members")) {
                if (!data.usersById.containsKey(id.getAsString())) {
                    return StubServer.error(NO_SUCH_USER, "no such user: " + id.getAsString());
                }
            }
            for (JsonElement id : request.body.getAsJsonObject().getAsJsonArray("members")) {
                if (!isMember(discussion, id.getAsString())) {
                    discussion.getAsJsonArray("members").add(id.getAsString());
                }
            }
            return StubServer.ok(reply(data, discussion, true));
        }
        if ("DELETE members".equals(route.replaceAll("/[^/]+$", "")) && s.length == 4) {
            String removed = s[3];
            if (!isMember(discussion, removed)) {
                return StubServer.error(NOT_FOUND, "not a member");
            }
            if (!userId.equals(removed) && !owner) {
                return StubServer.error(FORBIDDEN, "only the owner may remove members");
            }
            if (discussion.has("owner_id") && removed.equals(discussion.get("owner_id").getAsString())) {
                return StubServer.error(OWNER_CANNOT_LEAVE, "the owner can't be removed");
            }
            discussion.getAsJsonArray("members").remove(new JsonPrimitive(removed));
            if (!userId.equals(removed)) {
                notice(data, userId, removed, discussion, "REMOVED");
            }
            return StubServer.ok(null);
        }
        if ("POST owner".equals(route)) {
            String newOwner = request.body.getAsJsonObject().get("user_id").getAsString();
            boolean claim = !discussion.has("owner_id") || discussion.get("owner_id").isJsonNull();
            if (claim ? !newOwner.equals(userId) : !owner) {
                return StubServer.error(FORBIDDEN, "only the owner may hand the group on");
            }
            if (!isMember(discussion, newOwner)) {
                return StubServer.error(NOT_FOUND, "not a member");
            }
            discussion.addProperty("owner_id", newOwner);
            return StubServer.ok(reply(data, discussion, true));
        }
        if ("GET settings".equals(route)) {
            return StubServer.ok(settings(discussion));
        }
        if ("POST settings".equals(route)) {
            if (!owner) {
                return StubServer.error(FORBIDDEN, "only the owner may change the group settings");
            }
            for (Map.Entry<String, JsonElement> field : request.body.getAsJsonObject().entrySet()) {
                if (settings(discussion).has(field.getKey())) {
                    settings(discussion).add(field.getKey(), field.getValue());
                }
            }
            return StubServer.ok(settings(discussion));
        }
        return null;
    }

    /** Tells a member over the message connection that the group is gone for them (operation REMOVED or DISMISSED). */
    private static void notice(StubData data, String from, String to, JsonObject discussion, String operation) {
        JsonObject body = new JsonObject();
        body.addProperty("discussion_id", discussion.get("discussion_id").getAsString());
        body.addProperty("operation", operation);
        JsonObject event = new JsonObject();
        event.addProperty("id", UUID.randomUUID().toString());
        event.addProperty("type", "DISCUSSION_NOTICE");
        event.addProperty("from", from);
        event.addProperty("to", to);
        event.addProperty("delivery_time", System.currentTimeMillis());
        event.add("body", body);
        ChatEndpoints.instance().deliver(data, to, event);
    }

    /** Creates a group of the caller and the named users; the caller owns it. */
    private Object create(StubData data, String userId, JsonObject request) {
        JsonArray members = new JsonArray();
        members.add(userId);
        StringBuilder name = new StringBuilder(data.usersById.get(userId).get("name").getAsString());
        for (JsonElement id : request.getAsJsonArray("members")) {
            JsonObject user = data.usersById.get(id.getAsString());
            if (null == user) {
                return StubServer.error(NO_SUCH_USER, "no such user: " + id.getAsString());
            }
            if (!members.contains(id)) {
                members.add(id.getAsString());
                name.append(", ").append(user.get("name").getAsString());
            }
        }
        if (members.size() < 3) {
            return StubServer.error(TOO_FEW_MEMBERS, "a group needs three members");
        }
        JsonObject discussion = new JsonObject();
        discussion.addProperty("discussion_id", "d-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        boolean named = request.has("name") && !request.get("name").isJsonNull() && !request.get("name").getAsString().isEmpty();
        discussion.addProperty("name", named ? request.get("name").getAsString() : name.toString());
        discussion.addProperty("type", "user");
        discussion.addProperty("owner_id", userId);
        discussion.addProperty("create_time", System.currentTimeMillis());
        discussion.add("members", members);
        all(data).add(discussion);
        return StubServer.ok(reply(data, discussion, true));
    }

    /** The group's settings, defaults on first use. */
    private static JsonObject settings(JsonObject discussion) {
        if (!discussion.has("settings")) {
            JsonObject settings = new JsonObject();
            settings.addProperty("sync_wechat", false);
            settings.addProperty("watermark_enable", false);
            settings.addProperty("only_owner_add", false);
            discussion.add("settings", settings);
        }
        return discussion.getAsJsonObject("settings");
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
        reply.remove("settings");
        if (withMembers) {
            JsonArray members = new JsonArray();
            for (JsonElement id : discussion.getAsJsonArray("members")) {
                JsonObject user = data.usersById.get(id.getAsString());
                JsonObject member = new JsonObject();
                member.add("user_id", id);
                member.addProperty("domain_id", null == user ? "atwork" : user.get("domain_id").getAsString());
                if (null != user) {
                    member.add("name", user.get("name"));
                    member.add("avatar", user.get("avatar"));
                    member.add("status", user.get("status"));
                }
                members.add(member);
            }
            reply.add("members", members);
        }
        return reply;
    }
}
