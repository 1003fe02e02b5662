package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Apache Cordova's PluginResult: a status and the message handed to the page.
 */
public class PluginResult {

    public enum Status {
        NO_RESULT,
        OK,
        ERROR
    }

    private final Status mStatus;
    private final String mMessage;
    private boolean mKeepCallback;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, String message) {
        mStatus = status;
        mMessage = message;
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, null == message ? null : message.toString());
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, null == message ? null : message.toString());
    }

    public Status getStatus() {
        return mStatus;
    }

    /** The result as the page receives it: a string, or JSON text. */
    public String getMessage() {
        return mMessage;
    }

    public void setKeepCallback(boolean keepCallback) {
        mKeepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return mKeepCallback;
    }
}
