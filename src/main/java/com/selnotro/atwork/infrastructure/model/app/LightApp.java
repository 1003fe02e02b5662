package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.modules.common.notice.NoticeSource;
import com.selnotro.atwork.modules.main.helper.MainTabHelper;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A web app: its page opens in WebViewActivity. Its badge (the notice its data carries) counts on
 * its tile (TabNoticeCache under the domain id) and on the apps tab.
 */
public class LightApp extends App implements NoticeSource {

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
    public Map<String, String> extras;

    /** The badge the app's data carries, if any. */
    @SerializedName("notice")
    public LightNoticeData mNotice;

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public List<String> getTabIds() {
        return Arrays.asList(mDomainId, MainTabHelper.TAB_APP);
    }
}
