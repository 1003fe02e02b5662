package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Apache Cordova's CallbackContext: carries a plugin's results back to the page call
 * with this callback id. The first result without keep-callback finishes the call; later ones are
 * dropped, as Cordova does.
 */
public class CallbackContext {

    /** The page side: where the host delivers a call's results. */
    public interface PageCallback {
        void onResult(String callbackId, PluginResult result);
    }

    private final String mCallbackId;
    private final PageCallback mPage;
    private boolean mFinished;

    public CallbackContext(String callbackId, PageCallback page) {
        mCallbackId = callbackId;
        mPage = page;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mFinished = !pluginResult.getKeepCallback();
        }
        mPage.onResult(mCallbackId, pluginResult);
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error() {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
