/*
 * Lets a web page start or join a meeting. The JSON args are parsed into start or join parameters,
 * the meeting is launched on the host activity, and success is reported with a MeetingResult
 * filled by MeetingHelper.buildResult. An unknown action, or args that parse to null, falls
 * through to return false without sending any callback.
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.meeting.JoinMeetingParams;
import com.selnotro.atwork.infrastructure.model.meeting.StartMeetingParams;
import com.selnotro.atwork.modules.meeting.util.MeetingHelper;
import com.selnotro.atwork.utils.PluginCallbackUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class UmeetingPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {

        // Both actions follow the same steps; only the parameter type and the start or join call
        // differ.
        if ("startMeeting".equals(action)) {
            StartMeetingParams params = ResponseParser.parse(args, StartMeetingParams.class);
            // A null parse result skips the callback entirely and ends at the final return false.
            if (params != null) {
                params.start(cordova.getActivity());
                MeetingResult result = new MeetingResult();
                result.mResult = MeetingHelper.buildResult(params);
                PluginCallbackUtil.success(result, callbackContext);
                return true;
            }
        } else if ("joinMeeting".equals(action)) {
            JoinMeetingParams params = ResponseParser.parse(args, JoinMeetingParams.class);
            if (params != null) {
                params.join(cordova.getActivity());
                MeetingResult result = new MeetingResult();
                result.mResult = MeetingHelper.buildResult(params);
                PluginCallbackUtil.success(result, callbackContext);
                return true;
            }
        }

        // Reached for unrecognised actions and for args that parse to null.
        return false;
    }
}
