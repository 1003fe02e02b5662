package com.selnotro.atwork.infrastructure.model.advertisement;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.advertisement.adEnum.AdvertisementType;

/**
 * One advertisement of a domain: its media (image or video), when it runs and where it links.
 */
public class AdvertisementConfig {

    @SerializedName("id")
    public String mId;

    @SerializedName("name")
    public String mName;

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("type")
    public AdvertisementType mType;

    @SerializedName("media_id")
    public String mMediaId;

    /** ms since the epoch */
    @SerializedName("begin_time")
    public long mBeginTime;

    /** ms since the epoch; after it the advertisement is no longer shown */
    @SerializedName("end_time")
    public long mEndTime;

    /** The media may only be fetched while a network is connected. */
    @SerializedName("require_network")
    public boolean mRequireNetwork;

    @SerializedName("link_url")
    public String mLinkUrl;
}
