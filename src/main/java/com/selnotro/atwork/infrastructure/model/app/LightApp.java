package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * A web app: its page opens in WebViewActivity.
 */
public class LightApp extends App {

    @SerializedName("url")
    public String mRouteUrl;

    /** The page comes from a downloaded package instead of the network. */
    @SerializedName("offline_enabled")
    public boolean mOfflineEnabled;

    public boolean isOfflineEnabled() {
        return mOfflineEnabled;
    }

    /** The media of the offline package. */
    @SerializedName("offline_media_id")
    public String mOfflineMediaId;
    /** Extra addresses of the app by platform, e.g. "MOBILE". */
    @SerializedName("extras")
    public java.util.Map<String, String> extras;
}
