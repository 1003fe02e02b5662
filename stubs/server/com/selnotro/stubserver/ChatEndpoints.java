package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat endpoints: domain settings, send a message, receive by long poll, read receipts, recall,
 * hide, confirm an
 * emergency message, conversation settings (top, mute) and user settings. Every delivered item
 * goes to its receivers' queues with a rising sequence number; a poll returns the items after the
 * number it names, waiting up to POLL_WAIT_MS for one.
 */
public class ChatEndpoints implements StubServer.EndpointGroup {

    static final long POLL_WAIT_MS = 5000;
    static final int NO_SUCH_USER = 404;
    static final int FORBIDDEN = 403;
    /** The recall came after the domain's undo time limit. */
    static final int UNDO_TIMEOUT = 204010;

    private long mSeq = 0;
    /** Delivered items (messages and notices) per receiver, in sequence order. */
    private final Map<String, List<JsonObject>> mQueues = new HashMap<>();
    /** Every message sent, by envelope id. */
    private final Map<String, JsonObject> mMessages = new LinkedHashMap<>();
    /** Conversation settings per user, by conversation id. */
    private final Map<String, Map<String, JsonObject>> mConversationSettings = new HashMap<>();
    private final Map<String, JsonObject> mUserSettings = new HashMap<>();

    /** The server's message queues, which other endpoints deliver to. */
    static ChatEndpoints instance() {
        for (StubServer.EndpointGroup group : StubServer.ENDPOINTS) {
            if (group instanceof ChatEndpoints) {
                return (ChatEndpoints) group;
            }
        }
        throw new IllegalStateException("no chat endpoints");
    }

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String userId = request.userId;
        String[] s = request.segments();
        if (null == userId) {
            return null;
        }
        String route = request.method + " " + String.join("/", s);
        if ("GET domain/settings".equals(route)) {
            return StubServer.ok(data.domainSettings());
        }
        if ("POST messages".equals(route)) {
            return send(data, userId, request.body.getAsJsonObject());
        }
        if (s.length == 3 && "GET".equals(request.method) && "messages".equals(s[0]) && "reads".equals(s[2])) {
            return reads(userId, s[1], request.query.getOrDefault("type", "Unread"));
        }
        if ("GET messages/history".equals(route)) {
            return history(data, userId, request.query);
        }
        if ("GET messages/poll".equals(route)) {
            return poll(data, userId, Long.parseLong(request.query.getOrDefault("since", "0")));
        }
        if ("POST messages/receipts".equals(route)) {
            return receipt(data, userId, request.body.getAsJsonObject());
        }
        if ("POST messages/emergency/confirm".equals(route)) {
            return confirmEmergency(data, userId, request.body.getAsJsonObject());
        }
        if (s.length == 3 && "POST".equals(request.method) && "messages".equals(s[0]) && "undo".equals(s[2])) {
            return undo(data, userId, s[1]);
        }
        if (s.length == 3 && "POST".equals(request.method) && "messages".equals(s[0]) && "hide".equals(s[2])) {
            return hide(data, userId, s[1]);
        }
        if (s.length == 4 && "users".equals(s[0]) && "conversations".equals(s[2]) && "settings".equals(s[3])) {
            if (!userId.equals(s[1])) {
                return StubServer.error(FORBIDDEN, "not your settings");
            }
            return "GET".equals(request.method) ? conversationSettings(userId) : saveConversationSettings(userId, request.body.getAsJsonArray());
        }
        if (s.length == 3 && "users".equals(s[0]) && "settings".equals(s[2])) {
            if (!userId.equals(s[1])) {
                return StubServer.error(FORBIDDEN, "not your settings");
            }
            return "GET".equals(request.method) ? StubServer.ok(userSettings(userId)) : saveUserSettings(data, userId, request.body.getAsJsonObject());
        }
        return null;
    }

    void deliver(StubData data, String receiver, JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.addProperty("seq", ++mSeq);
        mQueues.computeIfAbsent(receiver, k -> new ArrayList<>()).add(copy);
        data.notifyAll();
    }

    private Object send(StubData data, String userId, JsonObject message) {
        String to = message.get("to").getAsString();
        if ("APP".equals(str(message, "to_type"))) {
            return sendToApp(data, userId, message);
        }

        if (message.has("to_type") && "DISCUSSION".equals(message.get("to_type").getAsString())) {
            return sendToDiscussion(data, userId, message);
        }
        JsonObject receiver = data.usersById.get(to);
        if (null == receiver) {
            return StubServer.error(NO_SUCH_USER, "no such user: " + to);
        }
        if (!message.has("id") || mMessages.containsKey(message.get("id").getAsString())) {
            return StubServer.error(400, "message id missing or used");
        }
        message.addProperty("from", userId);
        message.addProperty("from_type", "USER");
        message.addProperty("from_name", data.usersById.get(userId).get("name").getAsString());
        message.addProperty("to_name", receiver.get("name").getAsString());
        message.addProperty("delivery_time", System.currentTimeMillis());
        mMessages.put(message.get("id").getAsString(), message);
        deliver(data, to, message);
        JsonObject result = new JsonObject();
        result.addProperty("delivery_time", message.get("delivery_time").getAsLong());
        return StubServer.ok(result);
    }

    /** Events (menu clicks) each service app received, by app id. */
    private static final Map<String, List<JsonObject>> sAppEvents = new HashMap<>();

    /** A message to a service app: the app must exist; the app keeps what it received. */
    private Object sendToApp(StubData data, String userId, JsonObject message) {
        String appId = message.get("to").getAsString();
        boolean known = false;
        for (JsonElement app : data.seed.getAsJsonArray("apps")) {
            known |= appId.equals(app.getAsJsonObject().get("app_id").getAsString());
        }
        if (!known) {
            return StubServer.error(NO_SUCH_USER, "no such app: " + appId);
        }
        message.addProperty("from", userId);
        message.addProperty("delivery_time", System.currentTimeMillis());
        mMessages.put(message.get("id").getAsString(), message);
        synchronized (sAppEvents) {
            sAppEvents.computeIfAbsent(appId, k -> new ArrayList<>()).add(message);
        }
        JsonObject result = new JsonObject();
        result.addProperty("delivery_time", message.get("delivery_time").getAsLong());
        return StubServer.ok(result);
    }

    /** What the service app received so far, oldest first. */
    public static List<JsonObject> messagesToApp(String appId) {
        synchronized (sAppEvents) {
            return new ArrayList<>(sAppEvents.getOrDefault(appId, new ArrayList<>()));
        }
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private Object poll(StubData data, String userId, long since) {
        long deadline = System.currentTimeMillis() + POLL_WAIT_MS;
        List<JsonObject> items = itemsAfter(userId, since);
        while (items.isEmpty() && System.currentTimeMillis() < deadline) {
            try {
                data.wait(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
            items = itemsAfter(userId, since);
        }
        JsonObject result = new JsonObject();
        JsonArray messages = new JsonArray();
        long seq = since;
        for (JsonObject item : items) {
            messages.add(item);
            seq = item.get("seq").getAsLong();
        }
        result.add("messages", messages);
        result.addProperty("seq", seq);
        result.addProperty("server_time", System.currentTimeMillis());
        return StubServer.ok(result);
    }

    private List<JsonObject> itemsAfter(String userId, long since) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : mQueues.getOrDefault(userId, new ArrayList<>())) {
            if (item.get("seq").getAsLong() > since) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonObject event(String type, String from, String to, JsonObject body) {
        JsonObject event = new JsonObject();
        event.addProperty("id", UUID.randomUUID().toString());
        event.addProperty("type", type);
        event.addProperty("from", from);
        event.addProperty("to", to);
        event.addProperty("delivery_time", System.currentTimeMillis());
        event.add("body", body);
        return event;
    }

    private Object undo(StubData data, String userId, String deliveryId) {
        JsonObject message = mMessages.get(deliveryId);
        if (null == message) {
            return StubServer.error(404, "no such message");
        }
        if (!userId.equals(message.get("from").getAsString())) {
            return StubServer.error(FORBIDDEN, "only the sender may recall a message");
        }
        long limit = data.domainSettings().get("undo_message_time").getAsLong();
        if (limit > 0 && System.currentTimeMillis() - message.get("delivery_time").getAsLong() > limit) {
            return StubServer.error(UNDO_TIMEOUT, "too late to recall");
        }
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(deliveryId);
        body.add("envelope_ids", ids);
        JsonObject event = event("UNDO", userId, message.get("to").getAsString(), body);
        event.addProperty("from_name", message.get("from_name").getAsString());
        deliver(data, message.get("to").getAsString(), event);
        deliver(data, userId, event);
        message.addProperty("undone", true);
        return StubServer.ok(null);
    }

    /** The reader tells the sender which of the sender's messages it read; the sender gets a RECEIPT. */
    private Object receipt(StubData data, String userId, JsonObject request) {
        String sender = request.get("to").getAsString();
        JsonArray ids = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("msg_ids")) {
            JsonObject message = mMessages.get(id.getAsString());
            if (null != message && message.has("receivers") && partOf(message, userId) && sender.equals(message.get("from").getAsString())) {
                // a discussion message: the reader is noted with the time
                if (!message.has("reads")) {
                    message.add("reads", new JsonObject());
                }
                if (!message.getAsJsonObject("reads").has(userId)) {
                    message.getAsJsonObject("reads").addProperty(userId, System.currentTimeMillis());
                }
                ids.add(id);
                continue;
            }
            if (null == message || !userId.equals(message.get("to").getAsString()) || !sender.equals(message.get("from").getAsString())) {
                return StubServer.error(404, "no such message: " + id.getAsString());
            }
            ids.add(id);
        }
        JsonObject body = new JsonObject();
        body.add("msg_ids", ids);
        deliver(data, sender, event("RECEIPT", userId, sender, body));
        return StubServer.ok(null);
    }

    /** A party of a message hides it for itself; the user's devices get a HIDE event. */
    private Object hide(StubData data, String userId, String deliveryId) {
        JsonObject message = mMessages.get(deliveryId);
        if (null == message || !(userId.equals(message.get("from").getAsString()) || userId.equals(message.get("to").getAsString()))) {
            return StubServer.error(404, "no such message");
        }
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(deliveryId);
        body.add("envelope_ids", ids);
        deliver(data, userId, event("HIDE", userId, userId, body));
        return StubServer.ok(null);
    }

    private Object confirmEmergency(StubData data, String userId, JsonObject request) {
        JsonObject message = mMessages.get(request.get("delivery_id").getAsString());
        if (null == message || !userId.equals(message.get("to").getAsString())) {
            return StubServer.error(404, "no such message");
        }
        JsonObject bodyOfMessage = message.getAsJsonObject("body");
        if (!bodyOfMessage.has("emergency_info")) {
            return StubServer.error(400, "not an emergency message");
        }
        bodyOfMessage.getAsJsonObject("emergency_info").addProperty("confirmed", true);
        JsonObject body = new JsonObject();
        body.addProperty("session_id", message.get("from").getAsString());
        body.addProperty("delivery_id", message.get("id").getAsString());
        deliver(data, userId, event("EMERGENCY_CONFIRMED", userId, userId, body));
        return StubServer.ok(null);
    }

    private Object conversationSettings(String userId) {
        JsonArray conversations = new JsonArray();
        for (JsonObject setting : mConversationSettings.getOrDefault(userId, new HashMap<>()).values()) {
            conversations.add(setting);
        }
        JsonObject result = new JsonObject();
        result.add("conversations", conversations);
        return StubServer.ok(result);
    }

    private Object saveConversationSettings(String userId, JsonArray settings) {
        Map<String, JsonObject> mine = mConversationSettings.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        for (JsonElement element : settings) {
            JsonObject setting = element.getAsJsonObject();
            String clientId = setting.getAsJsonObject("participant").get("client_id").getAsString();
            JsonObject saved = mine.computeIfAbsent(clientId, k -> new JsonObject());
            for (Map.Entry<String, JsonElement> field : setting.entrySet()) {
                saved.add(field.getKey(), field.getValue());
            }
        }
        return StubServer.ok(null);
    }

    private JsonObject userSettings(String userId) {
        return mUserSettings.computeIfAbsent(userId, k -> {
            JsonObject settings = new JsonObject();
            JsonObject chat = new JsonObject();
            chat.addProperty("chat_assistant_enabled", true);
            settings.add("chat_settings", chat);
            settings.addProperty("modify_time", 0);
            return settings;
        });
    }

    /** Saves the user's settings and tells the user's devices by a USER_SETTINGS_CHANGED notice. */
    private Object saveUserSettings(StubData data, String userId, JsonObject settings) {
        JsonObject saved = userSettings(userId);
        for (Map.Entry<String, JsonElement> field : settings.entrySet()) {
            saved.add(field.getKey(), field.getValue());
        }
        saved.addProperty("modify_time", System.currentTimeMillis());
        JsonObject body = new JsonObject();
        body.add("user_settings", saved.deepCopy());
        deliver(data, userId, event("USER_SETTINGS_CHANGED", userId, userId, body));
        return StubServer.ok(null);
    }

    /** A message to a discussion goes to every other member; the sender must be one. */
    private Object sendToDiscussion(StubData data, String userId, JsonObject message) {
        String to = message.get("to").getAsString();
        JsonObject discussion = DiscussionEndpoints.find(data, to);
        if (null == discussion || !DiscussionEndpoints.isMember(discussion, userId)) {
            return StubServer.error(DiscussionEndpoints.NOT_FOUND, "no such discussion: " + to);
        }
        if (!message.has("id") || mMessages.containsKey(message.get("id").getAsString())) {
            return StubServer.error(400, "message id missing or used");
        }
        message.addProperty("from", userId);
        message.addProperty("from_type", "USER");
        message.addProperty("from_name", data.usersById.get(userId).get("name").getAsString());
        message.addProperty("to_name", discussion.get("name").getAsString());
        message.addProperty("delivery_time", System.currentTimeMillis());
        JsonArray receivers = new JsonArray();
        for (JsonElement member : discussion.getAsJsonArray("members")) {
            if (!userId.equals(member.getAsString())) {
                receivers.add(member);
                deliver(data, member.getAsString(), message);
            }
        }
        message.add("receivers", receivers);
        mMessages.put(message.get("id").getAsString(), message);
        JsonObject result = new JsonObject();
        result.addProperty("delivery_time", message.get("delivery_time").getAsLong());
        return StubServer.ok(result);
    }

    /** Whether the user took part in the message: sender, receiver, or member of its discussion. */
    private static boolean partOf(JsonObject message, String userId) {
        if (userId.equals(message.get("from").getAsString()) || userId.equals(message.get("to").getAsString())) {
            return true;
        }
        return message.has("receivers") && message.getAsJsonArray("receivers").contains(new JsonPrimitive(userId));
    }

    /**
     * A conversation's messages the user took part in, delivered after start (and up to end, -1:
     * no end), oldest first for "first_in", else newest first; at most limit.
     */
    private Object history(StubData data, String userId, Map<String, String> query) {
        String type = query.getOrDefault("participant_type", "USER");
        String participant = query.get("participant_id");
        long start = Long.parseLong(query.getOrDefault("start", "0"));
        long end = Long.parseLong(query.getOrDefault("end", "-1"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        if ("DISCUSSION".equals(type)) {
            JsonObject discussion = DiscussionEndpoints.find(data, participant);
            if (null == discussion || !DiscussionEndpoints.isMember(discussion, userId)) {
                return StubServer.error(DiscussionEndpoints.NOT_FOUND, "no such discussion: " + participant);
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : mMessages.values()) {
            boolean inConversation = "DISCUSSION".equals(type)
                    ? participant.equals(message.get("to").getAsString())
                    : (userId.equals(message.get("from").getAsString()) && participant.equals(message.get("to").getAsString()))
                    || (participant.equals(message.get("from").getAsString()) && userId.equals(message.get("to").getAsString()));
            long time = message.get("delivery_time").getAsLong();
            if (inConversation && partOf(message, userId) && !message.has("undone") && time > start && (end < 0 || time <= end)) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("delivery_time").getAsLong(), b.get("delivery_time").getAsLong()));
        if (!"first_in".equals(query.get("order"))) {
            Collections.reverse(found);
        }
        JsonArray messages = new JsonArray();
        for (JsonObject message : found.subList(0, Math.min(limit, found.size()))) {
            JsonObject copy = message.deepCopy();
            copy.remove("receivers");
            messages.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("messages", messages);
        return StubServer.ok(result);
    }

    /**
     * Who of a discussion message's receivers read it (type "Read", with the time) or not yet
     * ("Unread"); asked by a party of the message.
     */
    private Object reads(String userId, String deliveryId, String type) {
        JsonObject message = mMessages.get(deliveryId);
        if (null == message || !message.has("receivers") || !partOf(message, userId)) {
            return StubServer.error(404, "no such message");
        }
        JsonObject reads = message.has("reads") ? message.getAsJsonObject("reads") : new JsonObject();
        JsonArray result = new JsonArray();
        for (JsonElement receiver : message.getAsJsonArray("receivers")) {
            boolean read = reads.has(receiver.getAsString());
            if (read == "Read".equals(type)) {
                JsonObject entry = new JsonObject();
                entry.add("to", receiver);
                if (read) {
                    entry.add("receipt_time", reads.get(receiver.getAsString()));
                }
                result.add(entry);
            }
        }
        return StubServer.ok(result);
    }
}
