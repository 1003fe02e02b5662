package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

/**
 * The door locks the door-lock plugin's stand-in (stubs/src com.workplus.deling.plugin) works on
 * (seed "door_locks"): a lock belongs to an organization and its members may open it.
 * GET deling/locks (the ids of the locks the user may open), POST deling/locks/{id}/open (adds an
 * open record of the user), GET deling/locks/{id}/records, POST deling/locks/{id}/records/delete
 * with {"record_ids": [...]} (the count deleted).
 */
class DelingEndpoints implements StubServer.EndpointGroup {

    static final int NO_SUCH_LOCK = 404;
    static final int NOT_ALLOWED = 403;

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (null == request.userId || s.length < 2 || !"deling".equals(s[0]) || !"locks".equals(s[1])) {
            return null;
        }
        JsonArray locks = data.seed.getAsJsonArray("door_locks");
        JsonArray userOrgs = data.usersById.get(request.userId).getAsJsonArray("orgs");
        if (s.length == 2 && "GET".equals(request.method)) {
            JsonArray ids = new JsonArray();
            for (JsonElement lock : locks) {
                if (userOrgs.contains(lock.getAsJsonObject().get("org_code"))) {
                    ids.add(lock.getAsJsonObject().get("device_id"));
                }
            }
            return StubServer.ok(ids);
        }
        JsonObject lock = null;
        for (JsonElement element : locks) {
            if (s[2].equals(element.getAsJsonObject().get("device_id").getAsString())) {
                lock = element.getAsJsonObject();
            }
        }
        if (null == lock) {
            return StubServer.error(NO_SUCH_LOCK, "no such lock");
        }
        if (!userOrgs.contains(lock.get("org_code"))) {
            return StubServer.error(NOT_ALLOWED, "not a lock of your organizations");
        }
        String route = request.method + " " + String.join("/", Arrays.copyOfRange(s, 3, s.length));
        JsonArray records = lock.getAsJsonArray("records");
        if ("POST open".equals(route)) {
            JsonObject record = new JsonObject();
            record.addProperty("record_id", lock.get("device_id").getAsString() + "-" + UUID.randomUUID());
            record.addProperty("user_id", request.userId);
            record.addProperty("time", System.currentTimeMillis());
            records.add(record);
            return StubServer.ok(record.get("record_id"));
        }
        if ("GET records".equals(route)) {
            JsonObject result = new JsonObject();
            result.add("records", records.deepCopy());
            return StubServer.ok(result);
        }
        if ("POST records/delete".equals(route)) {
            JsonArray ids = request.body.getAsJsonObject().getAsJsonArray("record_ids");
            int deleted = 0;
            for (Iterator<JsonElement> it = records.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getAsJsonObject().get("record_id"))) {
                    it.remove();
                    deleted++;
                }
            }
            return StubServer.ok(deleted);
        }
        return null;
    }
}
