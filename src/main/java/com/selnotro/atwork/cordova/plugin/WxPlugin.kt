/*
 * Keeps a callback context and app id in a companion object, shared by every subclass instance;
 * release() clears both.
 */
package com.selnotro.atwork.cordova.plugin

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin

abstract class WxPlugin : CordovaPlugin() {

    companion object {

        var callbackContext: CallbackContext? = null

        var appId: String? = null

        fun release() {
            callbackContext = null
            appId = null
        }
    }

}
