/*
 * Implements the call hooks from PhoneCallStateReceiver. Each hook logs and maps to a calling
 * flag: call starts give true, and ends or missed calls give false. updateCallState passes that
 * flag to PhotoStateManager only while VoipUtils reports a VoIP call in progress and the network
 * is available.
 */
package com.selnotro.atwork.broadcast;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.modules.voip.util.VoipUtils;

public class WorkPlusPhoneCallStateReceiver extends PhoneCallStateReceiver {


    @Override
    protected void onMissedCall(Context context, String number, long start) {
        Logger.e("photo_state", "photo_state -> onMissedCall");
        // A missed call counts as not calling, the same as an ended call.
        updateCallState(context, false);
    }

    @Override
    protected void onIncomingCallStarted(Context context, String number, long start) {
        Logger.e("photo_state", "photo_state -> onIncomingCallStarted");
        updateCallState(context, true);
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, long start) {
        Logger.e("photo_state", "photo_state -> onOutgoingCallStarted");
        updateCallState(context, true);
    }

    @Override
    protected void onIncomingCallEnded(Context context, String number, long start, long end) {
        Logger.e("photo_state", "photo_state -> onIncomingCallEnded");
        updateCallState(context, false);
    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number, long start, long end) {
        Logger.e("photo_state", "photo_state -> onOutgoingCallEnded");
        updateCallState(context, false);
    }

    private void updateCallState(Context context, boolean inCall) {
        // If no VoIP call is in progress or the network is down, the change is dropped, not
        // queued, and a later broadcast does not replay it.
        if (VoipUtils.isHandlingVoipCall()) {
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(context);
            Logger.e("photo_state", "networkAvailable -> " + networkAvailable);
            if (networkAvailable) {
                PhotoStateManager.getInstance().setPhoneCalling(inCall);
            }
        }
    }
}
