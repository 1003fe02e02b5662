package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * A web app: its page opens in WebViewActivity. Its badge (the notice its data carries) counts on
 * its tile (TabNoticeCache under the domain id) and on the apps tab.
 */
public class LightApp extends App implements com.selnotro.atwork.modules.common.notice.NoticeSource {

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

    /** The badge the app's data carries, if any. */
    @SerializedName("notice")
    public com.selnotro.atwork.api.sdk.app.model.LightNoticeData mNotice;

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public java.util.List<String> getTabIds() {
        return java.util.Arrays.asList(mDomainId, com.selnotro.atwork.modules.main.helper.MainTabHelper.TAB_APP);
    }
}
