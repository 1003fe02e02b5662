package com.selnotro.atwork.modules.aboutme.profile;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;

/**
 * Tells the "me" tab to redraw its VPN row.
 */
public class ProfileHelper {

    public static final String ACTION_REFRESH_VPN_STATE = "ACTION_REFRESH_VPN_STATE";
    public static final String DATA_VPN_OPERATING = "DATA_VPN_OPERATING";

    /** operating: a connect or re-login is running, so the switch shows progress. */
    public static void refreshVpnState(boolean operating) {
        Intent intent = new Intent(ACTION_REFRESH_VPN_STATE).putExtra(DATA_VPN_OPERATING, operating);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }
}
