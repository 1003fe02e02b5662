package org.apache.cordova;

import org.json.JSONException;

/**
 * Stand-in for Apache Cordova's CordovaPlugin as this app's plugins extend it: the host hands it
 * the CordovaInterface, then a page's call arrives as execute(action, rawArgs, callbackContext).
 */
public class CordovaPlugin {

    public CordovaInterface cordova;

    public String serviceName;

    public final void privateInitialize(String serviceName, CordovaInterface cordova) {
        this.serviceName = serviceName;
        this.cordova = cordova;
    }

    /**
     * @return false when the action is unknown; the host then reports an error to the page
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
