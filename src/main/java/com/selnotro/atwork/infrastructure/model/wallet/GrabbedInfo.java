package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * One share taken from a red envelope: who took it, when, and how much (cents).
 */
public class GrabbedInfo {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("name")
    public String name;

    @SerializedName("grabbed_money")
    public long grabbedMoney;

    @SerializedName("grabbed_time")
    public long grabbedTime;
}
