package com.selnotro.atwork.infrastructure.model.deling;

import com.google.gson.annotations.SerializedName;

/** A page's request to open one lock. */
public class DelingOpenDoorAction {

    @SerializedName("device_id")
    public String mDeviceId;
}
