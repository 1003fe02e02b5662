/*
 * Bridges the lock plugin's open-door listener to a Cordova call: success resolves the call with
 * code 0, and failure rejects it with the plugin's code and message.
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.infrastructure.plugin.deling.DelingOpenDoorListener;

import org.apache.cordova.CallbackContext;

import kotlin.Unit;

/** Hands the result of opening a lock to the page's call. */
public class OpenDoorCallback implements DelingOpenDoorListener {

    private final CallbackContext mCallbackContext;

    public OpenDoorCallback(CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
    }

    @Override
    public void onSuccess() {
        // Unit.INSTANCE only selects the no-result overload, so the page gets code 0, an empty
        // message and no result key.
        mCallbackContext.success(DelingAdapter.translateToCordovaResponse(Unit.INSTANCE));
    }

    @Override
    public void onFail(int errorCode, String errMessage) {
        mCallbackContext.error(DelingAdapter.translateToCordovaResponse(errorCode, errMessage));
    }
}
