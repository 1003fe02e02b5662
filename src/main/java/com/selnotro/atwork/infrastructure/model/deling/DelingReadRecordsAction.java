package com.selnotro.atwork.infrastructure.model.deling;

import com.google.gson.annotations.SerializedName;

/** A page's request for one lock's open records. */
public class DelingReadRecordsAction {

    @SerializedName("device_id")
    public String mDeviceId;
}
