package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Stand-in for the OpenVPN for Android library's LaunchVPN activity (not served by any
 * registry): starts the tunnel of the profile whose UUID the intent names, then closes.
 */
public class LaunchVPN extends Activity {

    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = ProfileManager.get(getIntent().getStringExtra(EXTRA_KEY));
        if (null != profile) {
            OpenVPNService.startTunnel(profile);
        }
        finish();
    }
}
