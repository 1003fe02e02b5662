package com.selnotro.atwork.infrastructure.model.deling;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page's request to delete open records of one lock. */
public class DelingDeleteRecordsRequest {

    @SerializedName("device_id")
    public String mDeviceId;

    @SerializedName("record_ids")
    public List<String> mRecordIds;
}
