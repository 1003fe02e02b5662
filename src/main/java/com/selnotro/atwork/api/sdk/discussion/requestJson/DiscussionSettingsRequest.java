package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * A change of a discussion's settings; only the fields set are sent.
 */
public class DiscussionSettingsRequest {

    @SerializedName("sync_wechat")
    public Boolean syncWechat;

    @SerializedName("watermark_enable")
    public Boolean watermarkEnable;

    /** On: only the owner may add members. */
    @SerializedName("only_owner_add")
    public Boolean memberHandle;
}
