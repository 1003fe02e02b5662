package com.selnotro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Settings area: each device's settings of a user (push notice, sound, vibration, message
 * details, language). A save replaces the keys it names; a read returns what the device saved.
 */
public class SettingEndpoints implements StubServer.EndpointGroup {

    static final int FORBIDDEN = 403;

    /** Per user id, per device id: the saved settings. */
    private final Map<String, Map<String, JsonObject>> mDeviceSettings = new ConcurrentHashMap<>();

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (null == request.userId || s.length != 5 || !"users".equals(s[0]) || !"devices".equals(s[2]) || !"settings".equals(s[4])) {
            return null;
        }
        if (!request.userId.equals(s[1])) {
            return StubServer.error(FORBIDDEN, "not your device");
        }
        Map<String, JsonObject> devices = mDeviceSettings.computeIfAbsent(s[1], k -> new ConcurrentHashMap<>());
        JsonObject saved = devices.computeIfAbsent(s[3], k -> new JsonObject());
        if ("POST".equals(request.method)) {
            for (Map.Entry<String, JsonElement> entry : request.body.getAsJsonObject().entrySet()) {
                saved.add(entry.getKey(), entry.getValue());
            }
        }
        return StubServer.ok(saved);
    }

    /** What a user's device saved last, as the server keeps it (null when nothing was saved). */
    public static JsonObject settingsOf(String userId, String deviceId) {
        for (StubServer.EndpointGroup group : StubServer.ENDPOINTS) {
            if (group instanceof SettingEndpoints) {
                return ((SettingEndpoints) group).mDeviceSettings.getOrDefault(userId, new HashMap<>()).get(deviceId);
            }
        }
        return null;
    }
}
