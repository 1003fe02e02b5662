package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.UUID;

/**
 * Stand-in for the OpenVPN for Android library's VpnProfile (not served by any registry): one
 * tunnel profile, as read from an .ovpn file.
 */
public class VpnProfile {

    private final UUID mUuid = UUID.randomUUID();

    public String mName;

    public String mServerName;

    public String mServerPort = "1194";

    /** false: only the apps in mAllowedAppsVpn use the tunnel. */
    public boolean mAllowedAppsVpnAreDisallowed = true;

    public HashSet<String> mAllowedAppsVpn = new HashSet<>();

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
