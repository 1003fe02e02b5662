/*
 * Exposes four door-lock actions to Cordova JavaScript. Each action first waits for fine and then
 * coarse location permission, and runs its work only when both are granted. The work parses the
 * raw JSON argument into a request model, passes it to DelingService with the application context,
 * and finishes the Cordova callback from a listener. Success and failure results both go through
 * DelingAdapter before reaching JavaScript. A failed parse or a denied permission ends the call
 * with a bare error.
 */
package com.selnotro.atwork.cordova.plugin

import android.Manifest

import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.util.ResponseParser
import com.selnotro.atwork.infrastructure.permission.CacheStore
import com.selnotro.atwork.infrastructure.permission.PermissionCallback
import com.selnotro.atwork.infrastructure.model.deling.DelingDeleteRecordsRequest
import com.selnotro.atwork.infrastructure.model.deling.DelingOpenDoorAction
import com.selnotro.atwork.infrastructure.model.deling.DelingReadRecordsAction
import com.selnotro.atwork.infrastructure.plugin.deling.DelingDeleteRecordsListener
import com.selnotro.atwork.infrastructure.plugin.deling.DelingReadRecordsListener
import com.selnotro.atwork.modules.deling.DelingService
import com.selnotro.atwork.utils.KeyboardUtils

import org.apache.cordova.CallbackContext

class CedarPlugin : ContactPlugin() {

    /**
     * Returns true as soon as an action is matched, before any permission or service result
     * arrives, so the callback context is always completed later and asynchronously.
     */
    override fun execute(action: String, rawArgs: String, callbackContext: CallbackContext): Boolean {
        when (action) {
            "openDoor" -> {
                openDoor(rawArgs, callbackContext)
                return true
            }
            "getDeviceIds" -> {
                getDeviceIds(callbackContext)
                return true
            }
            "getLockRecord" -> {
                getLockRecord(rawArgs, callbackContext)
                return true
            }
            "deleteLockRecord" -> {
                deleteLockRecord(rawArgs, callbackContext)
                return true
            }
        }
        // An unmatched action name returns false, which tells Cordova the action is unknown, and
        // the callback context is never touched.
        return false
    }

    private fun deleteLockRecord(data: String, context: CallbackContext) {
        // The argument is parsed only inside the permission block, so a denied permission reports
        // an error without ever reading the JSON.
        requestLocationPermission(context) {
            val request: DelingDeleteRecordsRequest? = ResponseParser.fromJson(data, DelingDeleteRecordsRequest::class.java)
            if (request == null) {
                context.error()
                // This labelled return leaves only the lambda, so the service is not called for an
                // unparsed request.
                return@requestLocationPermission
            }
            DelingService.deleteRecords(AtworkApplication.baseContext, request, object : DelingDeleteRecordsListener {
                override fun onSuccess(response: Unit) {
                    // The delete result is Unit, yet it still goes through the adapter so that
                    // JavaScript gets a converted success value.
                    val cordovaCallback = DelingAdapter.translateToCordovaResponse(response)
                    context.success(cordovaCallback)
                }

                // Any error code and its optional message from the service become the error
                // payload.
                override fun onFail(errorCode: Int, errMessage: String?) {
                    val cordovaCallback = DelingAdapter.translateToCordovaResponse(errorCode, errMessage)
                    context.error(cordovaCallback)
                }
            })
        }
    }

    private fun getLockRecord(param: String, context: CallbackContext) {
        requestLocationPermission(context) {
            val action: DelingReadRecordsAction? = ResponseParser.fromJson(param, DelingReadRecordsAction::class.java)


            if (action == null) {
                context.error()
                return@requestLocationPermission
            }

            DelingService.readRecords(AtworkApplication.baseContext, action, object : DelingReadRecordsListener {
                override fun onSuccess(response: DelingReadRecordsResponse?) {
                    val data = DelingAdapter.translateToCordovaResponse(response)
                    context.success(data)


                }

                override fun onFail(errorCode: Int, errMessage: String?) {
                    val data = DelingAdapter.translateToCordovaResponse(errorCode, errMessage)
                    context.error(data)

                }
            })
        }
    }

    private fun getDeviceIds(context: CallbackContext) {
        requestLocationPermission(context) {
            // No argument is read here, and the listener is given the callback context, so the
            // listener alone completes the JavaScript call.
            DelingService.subscribe(AtworkApplication.baseContext, GetDeviceIdsListener(context))
        }
    }

    private fun openDoor(data: String, context: CallbackContext) {
        requestLocationPermission(context) {

            val action: DelingOpenDoorAction? = ResponseParser.fromJson(data, DelingOpenDoorAction::class.java)

            if (action == null) {
                context.error()
                return@requestLocationPermission
            }

            // OpenDoorCallback holds the callback context and is responsible for completing it.
            DelingService.openDoor(AtworkApplication.baseContext, action, OpenDoorCallback(context))
        }
    }

    // Asks for fine and then coarse location permission before running the action
    private fun requestLocationPermission(context: CallbackContext, action: () -> Unit) {
        // The coarse request is made only from the fine request's onGranted, so the two prompts
        // run one after the other and never side by side.
        CacheStore.getInstance().requestPermissions(cordova.activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionCallback {
            override fun onGranted() {

                CacheStore.getInstance().requestPermissions(cordova.activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), object : PermissionCallback {
                    override fun onGranted() {
                        action()
                    }

                    // On denial a notice is shown and the callback context gets an error.
                    override fun onDenied(permission: String) {
                        KeyboardUtils.showPermissionDenied(cordova.activity, permission)
                        context.error()
                    }
                })
            }

            // If fine location is denied, the coarse request is skipped and the action never runs.
            override fun onDenied(permission: String) {
                KeyboardUtils.showPermissionDenied(cordova.activity, permission)
                context.error()
            }
        })

    }
}
