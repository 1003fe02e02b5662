package com.selnotro.atwork.api.sdk.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Picks the "result" part out of a reply body ({"status":0,"message":..,"result":..}).
 */
public class JsonResultUtil {

    /** The reply's result as JSON text, or null when the body has none. */
    public static String getResultJson(String body) {
        if (null == body) {
            return null;
        }
        JsonElement reply;
        try {
            reply = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            return null;
        }
        if (!reply.isJsonObject()) {
            return null;
        }
        JsonObject object = reply.getAsJsonObject();
        return object.has("result") ? object.get("result").toString() : null;
    }
}
