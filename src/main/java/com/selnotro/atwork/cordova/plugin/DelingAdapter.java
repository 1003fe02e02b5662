/*
 * Each overload of translateToCordovaResponse reduces its input to a code, a message and an
 * optional JSON string, and build assembles the reply object from them. The success overloads all
 * use code 0 with an empty message.
 */
package com.selnotro.atwork.cordova.plugin;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.List;

import kotlin.Unit;

/**
 * Turns the door-lock plugin's answers into what the page receives: {"code", "message"} and, on
 * success, "result".
 */
public class DelingAdapter {

    public static final int CODE_SUCCESS = 0;

    /**
     * The Unit carries no data, so the reply has no result key.
     */
    public static JSONObject translateToCordovaResponse(Unit response) {
        return build(CODE_SUCCESS, "", null);
    }

    /**
     * A null response gives a success reply without a result key; otherwise Gson's JSON of the
     * records becomes result.
     */
    public static JSONObject translateToCordovaResponse(DelingReadRecordsResponse response) {
        return build(CODE_SUCCESS, "", null == response ? null : new Gson().toJson(response));
    }

    public static JSONObject translateToCordovaResponse(List<String> deviceIds) {
        return build(CODE_SUCCESS, "", new Gson().toJson(deviceIds));
    }

    public static JSONObject translateToCordovaResponse(int errorCode, String errMessage) {
        return build(errorCode, errMessage, null);
    }

    /**
     * resultJson is parsed back with JSONTokener, so result holds a nested object or array rather
     * than a quoted string; a null message becomes an empty string.
     */
    private static JSONObject build(int code, String message, String resultJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", null == message ? "" : message);
            if (null != resultJson) {
                json.put("result", new JSONTokener(resultJson).nextValue());
            }
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so the overloads declare no checked
            // exception.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
