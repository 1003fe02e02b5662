package com.selnotro.atwork.api.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns reply bodies into model objects; a body that is not the expected JSON gives null.
 */
public class ResponseParser {

    private static final Gson sGson = new Gson();

    public static <T> T parse(String json, Class<T> type) {
        if (null == json) {
            return null;
        }
        try {
            return sGson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return parse(json, type);
    }
}
