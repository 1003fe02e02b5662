package com.selnotro.atwork.infrastructure.model.app.appEnum;

import com.google.gson.annotations.SerializedName;

/**
 * How an organization gives an app to its members: Enforce apps are always there and can't be
 * removed; Optional apps each user installs or removes.
 */
public enum DistributeMode {
    @SerializedName("ENFORCE")
    Enforce,

    @SerializedName("OPTIONAL")
    Optional
}
