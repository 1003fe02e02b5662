package com.selnotro.atwork.modules.vpn.helper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Reads an .ovpn file into an OpenVPN profile named after its media id and adds it to the
 * profile list, so the next connect finds it by that name.
 */
public class OpenVpnProfileLoader {

    private String mPath;
    private String mName;

    public void setSource(String path, String name) {
        mPath = path;
        mName = name;
    }

    /** The profile, or null when the file can't be read or names no remote. */
    public VpnProfile build() {
        VpnProfile profile = new VpnProfile(mName);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mPath), StandardCharsets.UTF_8))) {
            for (String line; null != (line = reader.readLine()); ) {
                String[] words = line.trim().split("\\s+");
                if ("remote".equals(words[0]) && 2 <= words.length) {
                    profile.mServerName = words[1];
                    if (3 <= words.length) {
                        profile.mServerPort = words[2];
                    }
                } else if ("port".equals(words[0]) && 2 == words.length) {
                    profile.mServerPort = words[1];
                }
            }
        } catch (IOException e) {
            return null;
        }
        if (null == profile.mServerName) {
            return null;
        }
        ProfileManager.addProfile(profile);
        return profile;
    }
}
