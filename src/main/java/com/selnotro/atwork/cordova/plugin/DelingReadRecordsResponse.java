package com.selnotro.atwork.cordova.plugin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One lock's open records, as the door-lock plugin reads them. */
public class DelingReadRecordsResponse {

    @SerializedName("records")
    public List<Record> mRecords;

    public static class Record {

        @SerializedName("record_id")
        public String mRecordId;

        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("time")
        public long mTime;
    }
}
