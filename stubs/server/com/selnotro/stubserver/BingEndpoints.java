package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Bing endpoints: post a bing to receivers (with links and attachments), pages of the bings a user
 * sent or received, replies in a bing, confirm, favour (star), recall a reply and the receipts
 * (who confirmed). New bings, replies, confirmations and recalls reach the other members through
 * the chat queues (ChatEndpoints.deliver), as the long poll hands them on; a new bing reaches its
 * sender's queue too.
 */
class BingEndpoints implements StubServer.EndpointGroup {

    static final int NO_SUCH_BING = 404;
    static final int FORBIDDEN = 403;
    static final int NO_RECEIVERS = 400;
    /** A reply page holds at most this many items. */
    static final int REPLY_PAGE = 100;

    /** One bing: the post as stored, its members, who confirmed, who starred it, its replies and events. */
    private static class Bing {
        JsonObject post;
        String creator;
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, Long> confirmed = new LinkedHashMap<>();
        final Set<String> favorites = new HashSet<>();
        /** Replies, confirm notices and recall events, in delivery order. */
        final List<JsonObject> items = new ArrayList<>();
    }

    private final Map<String, Bing> mBings = new LinkedHashMap<>();
    private long mLastTime = 0;
    private boolean mSeeded = false;
    private final long mStartTime = System.currentTimeMillis();

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String userId = request.userId;
        String[] s = request.segments();
        if (null == userId || !"bings".equals(s[0])) {
            return null;
        }
        seed(data);
        if (1 == s.length) {
            return "POST".equals(request.method) ? post(data, userId, request.body.getAsJsonObject())
                    : page(userId, request.query);
        }
        Bing bing = mBings.get(s[1]);
        if (null == bing) {
            return StubServer.error(NO_SUCH_BING, "no such bing: " + s[1]);
        }
        if (!bing.creator.equals(userId) && !bing.members.contains(userId)) {
            return StubServer.error(FORBIDDEN, "not a member of the bing");
        }
        String route = request.method + " " + (s.length > 2 ? s[2] : "");
        if (3 == s.length && "GET replies".equals(route)) {
            return replies(bing, Long.parseLong(request.query.getOrDefault("start_time", "-1")));
        }
        if (3 == s.length && "POST replies".equals(route)) {
            return reply(data, userId, bing, request.body.getAsJsonObject());
        }
        if (5 == s.length && "POST replies".equals(route) && "undo".equals(s[4])) {
            return undo(data, userId, bing, s[3]);
        }
        if (3 == s.length && "POST confirm".equals(route)) {
            return confirm(data, userId, bing);
        }
        if (3 == s.length && "POST favor".equals(route)) {
            return favor(userId, bing, request.body.getAsJsonObject().get("favorite").getAsBoolean());
        }
        if (3 == s.length && "GET receipts".equals(route)) {
            return receipts(bing);
        }
        return null;
    }

    /** A rising time, so items posted in one millisecond still page apart. */
    private long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    private void deliverToOthers(StubData data, Bing bing, String sender, JsonObject item) {
        Set<String> receivers = new LinkedHashSet<>(bing.members);
        receivers.add(bing.creator);
        receivers.remove(sender);
        for (String receiver : receivers) {
            ChatEndpoints.instance().deliver(data, receiver, item);
        }
    }

    private Object post(StubData data, String userId, JsonObject request) {
        Bing bing = create(data, userId, UUID.randomUUID().toString(), request);
        if (null == bing) {
            return StubServer.error(NO_RECEIVERS, "a bing needs receivers");
        }
        JsonObject post = bing.post;
        deliverToOthers(data, bing, userId, post);
        // the sender's own phone gets the new bing too (one sent from a group chat shows in that chat)
        ChatEndpoints.instance().deliver(data, userId, post);
        JsonObject result = new JsonObject();
        result.addProperty("bing_id", post.getAsJsonObject("body").get("bing_id").getAsString());
        result.addProperty("delivery_id", post.get("id").getAsString());
        result.addProperty("delivery_time", post.get("delivery_time").getAsLong());
        return StubServer.ok(result);
    }

    /** The seed's bings (seed "bings": the sender "from", a "bing_id" and the post), sent before the server started: in no queue. */
    private void seed(StubData data) {
        if (!mSeeded && data.seed.has("bings")) {
            for (JsonElement element : data.seed.getAsJsonArray("bings")) {
                JsonObject request = element.getAsJsonObject();
                create(data, request.get("from").getAsString(), request.get("bing_id").getAsString(), request)
                        .post.addProperty("delivery_time", mStartTime - 1);
            }
        }
        mSeeded = true;
    }

    /** The bing the user posts, stored; null when it names no receivers. */
    private Bing create(StubData data, String userId, String bingId, JsonObject request) {
        Bing bing = new Bing();
        bing.creator = userId;
        for (JsonElement participant : request.getAsJsonArray("participants")) {
            String memberId = participant.getAsString();
            if (!memberId.equals(userId) && data.usersById.containsKey(memberId)) {
                bing.members.add(memberId);
            }
        }
        if (bing.members.isEmpty()) {
            return null;
        }
        JsonObject body = request.has("body") ? request.getAsJsonObject("body").deepCopy() : new JsonObject();
        body.addProperty("bing_id", bingId);
        body.addProperty("bing_type", request.get("bing_type").getAsString());
        JsonArray members = new JsonArray();
        for (String memberId : bing.members) {
            JsonObject user = data.usersById.get(memberId);
            JsonObject member = new JsonObject();
            member.addProperty("user_id", memberId);
            member.addProperty("domain_id", user.get("domain_id").getAsString());
            member.addProperty("name", user.get("name").getAsString());
            members.add(member);
        }
        body.add("members", members);
        body.add("hyperlinks", request.has("hyperlinks") ? request.get("hyperlinks") : new JsonArray());
        body.add("attachments", request.has("attachments") ? request.get("attachments") : new JsonArray());
        JsonObject post = new JsonObject();
        post.addProperty("id", UUID.randomUUID().toString());
        post.addProperty("type", "BING");
        post.addProperty("from", userId);
        post.addProperty("from_type", "USER");
        post.addProperty("from_domain", data.usersById.get(userId).get("domain_id").getAsString());
        post.addProperty("from_name", data.usersById.get(userId).get("name").getAsString());
        boolean discussion = "DISCUSSION".equals(request.has("source_type") ? request.get("source_type").getAsString() : null);
        post.addProperty("to", discussion ? request.get("source_id").getAsString() : bingId);
        post.addProperty("to_type", discussion ? "DISCUSSION" : "USER");
        if (discussion) {
            // named as the chat's other messages are
            post.addProperty("to_name", DiscussionEndpoints.find(data, request.get("source_id").getAsString()).get("name").getAsString());
        }
        post.addProperty("delivery_time", now());
        post.add("body", body);
        bing.post = post;
        mBings.put(bingId, bing);
        return bing;
    }

    /** The user's bings delivered in [start_time, end_time), newest first, at most size of them. */
    private Object page(String userId, Map<String, String> query) {
        long start = Long.parseLong(query.getOrDefault("start_time", "-1"));
        long end = Long.parseLong(query.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE)));
        int size = Integer.parseInt(query.getOrDefault("size", "10"));
        List<JsonObject> found = new ArrayList<>();
        for (Bing bing : mBings.values()) {
            long time = bing.post.get("delivery_time").getAsLong();
            if ((bing.creator.equals(userId) || bing.members.contains(userId)) && time < end && (-1 == start || time >= start)) {
                found.add(0, view(userId, bing));
            }
        }
        return messages(found.subList(0, Math.min(size, found.size())));
    }

    /** The post as the user sees it: with the members' confirmations and the user's star. */
    private JsonObject view(String userId, Bing bing) {
        JsonObject post = bing.post.deepCopy();
        JsonObject body = post.getAsJsonObject("body");
        JsonArray confirmed = new JsonArray();
        for (String memberId : bing.confirmed.keySet()) {
            confirmed.add(memberId);
        }
        body.add("confirmed", confirmed);
        body.addProperty("favorite", bing.favorites.contains(userId));
        return post;
    }

    private Object replies(Bing bing, long startTime) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : bing.items) {
            if (item.get("delivery_time").getAsLong() > startTime && found.size() < REPLY_PAGE) {
                found.add(item);
            }
        }
        return messages(found);
    }

    private Object messages(List<JsonObject> found) {
        JsonObject result = new JsonObject();
        JsonArray messages = new JsonArray();
        found.forEach(messages::add);
        result.add("messages", messages);
        result.addProperty("total_count", found.size());
        return StubServer.ok(result);
    }

    private Object reply(StubData data, String userId, Bing bing, JsonObject message) {
        if (!message.has("id")) {
            return StubServer.error(400, "message id missing");
        }
        for (JsonObject item : bing.items) {
            if (item.get("id").getAsString().equals(message.get("id").getAsString())) {
                return StubServer.error(400, "message id used");
            }
        }
        message.addProperty("from", userId);
        message.addProperty("from_type", "USER");
        message.addProperty("from_name", data.usersById.get(userId).get("name").getAsString());
        message.addProperty("to", bing.post.getAsJsonObject("body").get("bing_id").getAsString());
        message.addProperty("to_type", "BING");
        message.addProperty("delivery_time", now());
        bing.items.add(message);
        deliverToOthers(data, bing, userId, message);
        JsonObject result = new JsonObject();
        result.addProperty("delivery_time", message.get("delivery_time").getAsLong());
        return StubServer.ok(result);
    }

    private Object undo(StubData data, String userId, Bing bing, String deliveryId) {
        for (JsonObject item : bing.items) {
            if (item.get("id").getAsString().equals(deliveryId)) {
                if (!userId.equals(item.get("from").getAsString())) {
                    return StubServer.error(FORBIDDEN, "only the sender recalls a reply");
                }
                item.addProperty("undo", true);
                JsonObject event = event(bing, userId, "BING_UNDO");
                JsonArray ids = new JsonArray();
                ids.add(deliveryId);
                event.getAsJsonObject("body").add("envelope_ids", ids);
                bing.items.add(event);
                deliverToOthers(data, bing, userId, event);
                return StubServer.ok(null);
            }
        }
        return StubServer.error(NO_SUCH_BING, "no such reply: " + deliveryId);
    }

    private JsonObject event(Bing bing, String userId, String type) {
        JsonObject event = new JsonObject();
        event.addProperty("id", UUID.randomUUID().toString());
        event.addProperty("type", type);
        event.addProperty("from", userId);
        event.addProperty("to", bing.post.getAsJsonObject("body").get("bing_id").getAsString());
        event.addProperty("to_type", "BING");
        event.addProperty("delivery_time", now());
        JsonObject body = new JsonObject();
        body.addProperty("bing_id", bing.post.getAsJsonObject("body").get("bing_id").getAsString());
        event.add("body", body);
        return event;
    }

    private Object confirm(StubData data, String userId, Bing bing) {
        if (!bing.members.contains(userId)) {
            return StubServer.error(FORBIDDEN, "only a receiver confirms");
        }
        if (!bing.confirmed.containsKey(userId)) {
            JsonObject notice = event(bing, userId, "BING_CONFIRM");
            bing.confirmed.put(userId, notice.get("delivery_time").getAsLong());
            notice.getAsJsonObject("body").addProperty("operator", userId);
            bing.items.add(notice);
            deliverToOthers(data, bing, userId, notice);
        }
        return StubServer.ok(null);
    }

    private Object favor(String userId, Bing bing, boolean favorite) {
        if (favorite) {
            bing.favorites.add(userId);
        } else {
            bing.favorites.remove(userId);
        }
        JsonObject result = new JsonObject();
        result.addProperty("favorite", bing.favorites.contains(userId));
        return StubServer.ok(result);
    }

    /** One row per receiver: whether and when they confirmed. */
    private Object receipts(Bing bing) {
        JsonArray receipts = new JsonArray();
        for (String memberId : bing.members) {
            JsonObject receipt = new JsonObject();
            receipt.addProperty("user_id", memberId);
            receipt.addProperty("confirmed", bing.confirmed.containsKey(memberId));
            receipt.addProperty("time", bing.confirmed.getOrDefault(memberId, 0L));
            receipts.add(receipt);
        }
        return StubServer.ok(receipts);
    }
}
