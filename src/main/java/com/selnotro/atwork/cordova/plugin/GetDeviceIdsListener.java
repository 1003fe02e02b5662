/*
 * Bridges the lock plugin's device listener to a Cordova call: a list of ids resolves the call
 * with code 0 and the ids as result, and a failure rejects it with the plugin's code and message.
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.infrastructure.plugin.deling.DelingListener;

import org.apache.cordova.CallbackContext;

import java.util.List;

/** Hands the lock devices found, or the failure, to the page's call. */
public class GetDeviceIdsListener implements DelingListener {

    /**
     * The page's call that both outcomes answer.
     */
    private final CallbackContext mCallbackContext;

    public GetDeviceIdsListener(CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
    }

    @Override
    public void onSuccess(List<String> deviceIds) {
        mCallbackContext.success(DelingAdapter.translateToCordovaResponse(deviceIds));
    }

    @Override
    public void onFail(int errorCode, String errMessage) {
        mCallbackContext.error(DelingAdapter.translateToCordovaResponse(errorCode, errMessage));
    }
}
