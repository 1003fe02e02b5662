package com.selnotro.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The media center's uploads: POST medias?type= takes {name, content: base64} from a logged-in
 * user and keeps the bytes under a new id (a file in parts: {size} of the whole, then {id} on the
 * next parts); GET medias/{id} serves them back. Seeded media are
 * AppEndpoints' (this group answers only for what was uploaded).
 */
public class MediaEndpoints implements StubServer.EndpointGroup {

    static final int EMPTY_MEDIA = 203001;

    private final Map<String, byte[]> medias = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Uploads whose parts are still coming: the bytes so far, by media id. */
    private final Map<String, ByteArrayOutputStream> unfinished = new HashMap<>();

    private static MediaEndpoints sInstance;

    MediaEndpoints() {
        sInstance = this;
    }

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (null == request.userId || !"medias".equals(s[0])) {
            return null;
        }
        if ("POST".equals(request.method) && s.length == 1) {
            JsonObject body = request.body.getAsJsonObject();
            byte[] content = Base64.getDecoder().decode(body.get("content").getAsString());
            if (0 == content.length) {
                return StubServer.error(EMPTY_MEDIA, "empty media");
            }
            // a file may come in parts: the first makes the media, the next name it (id) and add to
            // it; it is served once the whole file (size) has arrived
            String id = body.has("id") ? body.get("id").getAsString() : request.query.getOrDefault("type", "FILE").toLowerCase() + "-" + UUID.randomUUID();
            ByteArrayOutputStream received = body.has("id") ? unfinished.remove(id) : new ByteArrayOutputStream();
            if (null == received) {
                return StubServer.error(404, "no such upload");
            }
            received.writeBytes(content);
            if (received.size() < (body.has("size") ? body.get("size").getAsInt() : content.length)) {
                unfinished.put(id, received);
            } else {
                medias.put(id, received.toByteArray());
            }
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            result.addProperty("size", received.size());
            return StubServer.ok(result);
        }
        if ("GET".equals(request.method) && s.length == 2 && medias.containsKey(s[1])) {
            return new StubServer.Raw("application/octet-stream", medias.get(s[1]));
        }
        return null;
    }

    /** The bytes uploaded under id, or null (for tests' checks). */
    public static byte[] media(String id) {
        return sInstance.medias.get(id);
    }

    /** How many finished uploads hold these bytes (for tests' checks). */
    public static long count(byte[] content) {
        synchronized (sInstance.medias) {
            return sInstance.medias.values().stream().filter(media -> Arrays.equals(media, content)).count();
        }
    }

    /** Keeps bytes under id as if uploaded (a test's own call, e.g. another user's image). */
    public static void put(String id, byte[] content) {
        sInstance.medias.put(id, content);
    }
}
