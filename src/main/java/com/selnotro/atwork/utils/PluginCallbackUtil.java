/*
 * Turns a plugin's result object into a Cordova PluginResult through Gson. Success and sendResult
 * both send it with status OK through toResult. Error sends the text of a string resource as the
 * error message.
 */
package com.selnotro.atwork.utils;

import com.google.gson.Gson;
import com.selnotro.atwork.AtworkApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Hands a plugin's result objects to the page as JSON.
 */
public class PluginCallbackUtil {

    private static final Gson sGson = new Gson();

    public static void success(Object result, CallbackContext callbackContext) {
        callbackContext.sendPluginResult(toResult(PluginResult.Status.OK, result));
    }

    /** Like success, for results that carry their own status code. */
    public static void sendResult(Object result, CallbackContext callbackContext) {
        callbackContext.sendPluginResult(toResult(PluginResult.Status.OK, result));
    }

    public static void error(int messageResId, CallbackContext callbackContext) {
        callbackContext.error(AtworkApplication.getResourceString(messageResId));
    }

    private static PluginResult toResult(PluginResult.Status status, Object result) {
        // The Gson text is parsed again so that an object or array reaches the page as a JSON
        // value: a map becomes a JSONObject and a list becomes a JSONArray.
        String json = sGson.toJson(result);
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                return new PluginResult(status, (JSONObject) value);
            }
            if (value instanceof JSONArray) {
                return new PluginResult(status, (JSONArray) value);
            }
        } catch (JSONException e) {
            // not JSON text: sent as it is
        }
        // Reached for any other result, such as a number, a string or null (which Gson writes as
        // "null"), and when parsing fails; the Gson text itself is then sent as a string.
        return new PluginResult(status, json);
    }
}
