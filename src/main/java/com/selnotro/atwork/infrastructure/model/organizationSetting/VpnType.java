package com.selnotro.atwork.infrastructure.model.organizationSetting;

/**
 * The kinds of VPN an organization can set; VpnSettings.mType holds the name.
 */
public enum VpnType {
    SANGFOR, OPENVPN;

    /** The type a settings' name stands for (any case), or null for an unknown one. */
    public static VpnType fromName(String name) {
        for (VpnType type : values()) {
            if (type.toString().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
