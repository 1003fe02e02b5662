package com.selnotro.atwork.cordova.plugin;

import com.google.gson.annotations.SerializedName;

/** What a page gets back after starting or joining a meeting. */
public class MeetingResult {

    @SerializedName("result")
    public String mResult;
}
