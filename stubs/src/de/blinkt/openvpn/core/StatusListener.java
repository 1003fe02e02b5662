package de.blinkt.openvpn.core;

import android.content.Context;

/**
 * Stand-in for the OpenVPN for Android library's StatusListener (not served by any registry),
 * which the app starts once so the tunnel service's states reach VpnStatus.
 */
public class StatusListener {

    static Context sContext;

    public void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
