package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Discussion categories, per user: GET lists them (each user starts with the inherent default
 * category); POST saves the whole list in its order (status 400 over MAX_CATEGORIES); POST with
 * ops=ADD appends the posted ones (201141 name taken, 201142 name too long, 201143 no room left).
 * Every success answers the user's whole list.
 */
public class DiscussionCategoryEndpoints implements StubServer.EndpointGroup {

    static final int NAME_TAKEN = 201141;
    static final int NAME_TOO_LONG = 201142;
    static final int TOO_MANY = 201143;
    static final int MAX_CATEGORIES = 100;
    static final int MAX_NAME_LENGTH = 20;
    /** Name of the inherent category each user has, as the app names its own default. */
    static final String DEFAULT_NAME = "默认";

    /** Categories by user id, in the user's order. */
    private final Map<String, List<JsonObject>> mCategories = new HashMap<>();

    private int mNextId = 1;

    private static DiscussionCategoryEndpoints sInstance;

    DiscussionCategoryEndpoints() {
        sInstance = this;
    }

    /** Forgets a user's categories (a test's call); the next request starts from the default one. */
    public static void clear(String userId) {
        synchronized (sInstance) {
            sInstance.mCategories.remove(userId);
        }
    }

    @Override
    public synchronized Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (1 != s.length || !"discussion-categories".equals(s[0]) || null == request.userId) {
            return null;
        }
        List<JsonObject> mine = categoriesOf(request.userId);
        if ("GET".equals(request.method)) {
            return StubServer.ok(reply(mine));
        }
        if (!"POST".equals(request.method) || null == request.body || !request.body.isJsonArray()) {
            return StubServer.error(400, "a list of categories is expected");
        }
        JsonArray posted = request.body.getAsJsonArray();
        return "ADD".equals(request.query.get("ops")) ? add(request.userId, mine, posted) : save(request.userId, mine, posted);
    }

    private Object add(String userId, List<JsonObject> mine, JsonArray posted) {
        if (mine.size() + posted.size() > MAX_CATEGORIES) {
            return StubServer.error(TOO_MANY, "There can be at most " + MAX_CATEGORIES + " categories");
        }
        Set<String> names = new HashSet<>();
        for (JsonObject category : mine) {
            names.add(category.get("name").getAsString());
        }
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement element : posted) {
            String name = nameOf(element.getAsJsonObject());
            if (name.length() > MAX_NAME_LENGTH) {
                return StubServer.error(NAME_TOO_LONG, "A category name has at most " + MAX_NAME_LENGTH + " characters");
            }
            if (name.isEmpty() || !names.add(name)) {
                return StubServer.error(NAME_TAKEN, "A category named " + name + " already exists");
            }
            added.add(category(userId, newId(), name, false, idsOf(element.getAsJsonObject())));
        }
        mine.addAll(added);
        return StubServer.ok(reply(mine));
    }

    private Object save(String userId, List<JsonObject> mine, JsonArray posted) {
        if (posted.size() > MAX_CATEGORIES) {
            return StubServer.error(400, "There can be at most " + MAX_CATEGORIES + " categories");
        }
        Map<String, JsonObject> byId = new HashMap<>();
        JsonObject inherent = null;
        for (JsonObject category : mine) {
            byId.put(category.get("id").getAsString(), category);
            if (category.get("inherent").getAsBoolean()) {
                inherent = category;
            }
        }
        List<JsonObject> saved = new ArrayList<>();
        Set<String> names = new HashSet<>();
        Set<String> placed = new HashSet<>();
        for (JsonElement element : posted) {
            JsonObject item = element.getAsJsonObject();
            String id = null == item.get("id") ? "" : item.get("id").getAsString();
            JsonObject known = byId.get(id);
            boolean isInherent = null != known ? known.get("inherent").getAsBoolean()
                    : null != item.get("inherent") && item.get("inherent").getAsBoolean();
            if (isInherent) {
                // the inherent category keeps its name and holds the discussions no other one has
                if (null != inherent && !saved.contains(inherent)) {
                    saved.add(inherent);
                    names.add(inherent.get("name").getAsString());
                }
                continue;
            }
            String name = nameOf(item);
            if (name.length() > MAX_NAME_LENGTH) {
                return StubServer.error(NAME_TOO_LONG, "A category name has at most " + MAX_NAME_LENGTH + " characters");
            }
            if (name.isEmpty() || !names.add(name)) {
                return StubServer.error(NAME_TAKEN, "A category named " + name + " already exists");
            }
            JsonArray ids = new JsonArray();
            for (JsonElement discussionId : idsOf(item)) {
                if (placed.add(discussionId.getAsString())) {
                    ids.add(discussionId);
                }
            }
            saved.add(category(userId, null != known ? id : newId(), name, false, ids));
        }
        if (null != inherent && !saved.contains(inherent)) {
            if (names.contains(inherent.get("name").getAsString())) {
                return StubServer.error(NAME_TAKEN, "A category named " + inherent.get("name").getAsString() + " already exists");
            }
            saved.add(0, inherent);
        }
        mine.clear();
        mine.addAll(saved);
        return StubServer.ok(reply(mine));
    }

    private List<JsonObject> categoriesOf(String userId) {
        List<JsonObject> mine = mCategories.get(userId);
        if (null == mine) {
            mine = new ArrayList<>();
            mine.add(category(userId, newId(), DEFAULT_NAME, true, new JsonArray()));
            mCategories.put(userId, mine);
        }
        return mine;
    }

    private String newId() {
        return "category-" + (mNextId++);
    }

    private static String nameOf(JsonObject item) {
        return null == item.get("name") || item.get("name").isJsonNull() ? "" : item.get("name").getAsString().trim();
    }

    private static JsonArray idsOf(JsonObject item) {
        JsonElement ids = item.get("discussion_ids");
        return null != ids && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject category(String userId, String id, String name, boolean inherent, JsonArray discussionIds) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("name", name);
        category.addProperty("inherent", inherent);
        category.add("discussion_ids", discussionIds);
        category.addProperty("owner_id", userId);
        category.addProperty("domain_id", "atwork");
        return category;
    }

    /** The list with each category's place as its sort. */
    private static JsonArray reply(List<JsonObject> mine) {
        JsonArray result = new JsonArray();
        for (int i = 0; i < mine.size(); i++) {
            JsonObject category = mine.get(i).deepCopy();
            category.addProperty("sort", i);
            result.add(category);
        }
        return result;
    }
}
