package com.selnotro.stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The media center's uploads: POST medias?type= takes {name, content: base64} from a logged-in
 * user and keeps the bytes under a new id; GET medias/{id} serves them back. Seeded media are
 * AppEndpoints' (this group answers only for what was uploaded).
 */
public class MediaEndpoints implements StubServer.EndpointGroup {

    static final int EMPTY_MEDIA = 203001;

    private final Map<String, byte[]> medias = java.util.Collections.synchronizedMap(new LinkedHashMap<>());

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
            String id = request.query.getOrDefault("type", "FILE").toLowerCase() + "-" + UUID.randomUUID();
            medias.put(id, content);
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            result.addProperty("size", content.length);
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

    /** Keeps bytes under id as if uploaded (a test's own call, e.g. another user's image). */
    public static void put(String id, byte[] content) {
        sInstance.medias.put(id, content);
    }
}
