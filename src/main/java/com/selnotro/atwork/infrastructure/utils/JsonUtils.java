/*
 * Serializes objects to JSON text through one shared Gson instance reused across calls.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.google.gson.Gson;

/**
 * JSON helpers for request bodies.
 */
public class JsonUtils {

    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
}
