/*
 * A discussion's settings parsed from a server reply; the nested Json type wraps them under
 * "result", beside the shared status and message.
 */
package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * A discussion's settings as the server keeps them.
 */
public class DiscussionSettingsResponse {

    /**
     * This is a primitive boolean, like the two below, so a key missing from the reply reads as
     * false.
     */
    @SerializedName("sync_wechat")
    public boolean syncWechat;

    @SerializedName("watermark_enable")
    public boolean mWatermarkEnable;

    @SerializedName("only_owner_add")
    public boolean onlyOwnerAdd;

    public static class Json extends BasicResponseJSON {
        @SerializedName("result")
        public DiscussionSettingsResponse mResult;
    }
}
