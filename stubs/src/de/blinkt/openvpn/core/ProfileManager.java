package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the OpenVPN for Android library's ProfileManager (not served by any registry):
 * the profiles imported so far.
 */
public class ProfileManager {

    private static final Map<String, VpnProfile> sProfiles = new LinkedHashMap<>();

    /** The profile of this name, or null. */
    public static synchronized VpnProfile cG(Context context, String name) {
        for (VpnProfile profile : sProfiles.values()) {
            if (profile.mName.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public static synchronized void addProfile(VpnProfile profile) {
        sProfiles.put(profile.getUUID().toString(), profile);
    }

    public static synchronized VpnProfile get(String uuid) {
        return null == uuid ? null : sProfiles.get(uuid);
    }
}
