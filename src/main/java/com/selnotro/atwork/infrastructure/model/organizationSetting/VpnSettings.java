package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One VPN an organization offers: its kind, the gateway address, the user's VPN account and, for
 * OpenVPN, the media id of the profile (.ovpn) file.
 */
public class VpnSettings implements Serializable {

    @SerializedName("id")
    public String mId;

    @SerializedName("name")
    public String mName;

    /** A VpnType name. */
    @SerializedName("type")
    public String mType;

    @SerializedName("host")
    public String mHost;

    @SerializedName("port")
    public int mPort;

    @SerializedName("username")
    public String mUsername;

    @SerializedName("password")
    public String mPassword;

    /** Whether the user may change the account. */
    @SerializedName("modifiable")
    public boolean mModifiable;

    @SerializedName("media")
    public MediaInfo mediaInfo;

    public boolean isModifiable() {
        return mModifiable;
    }

    public static class MediaInfo implements Serializable {

        @SerializedName("media_id")
        public String mMediaId;
    }
}
