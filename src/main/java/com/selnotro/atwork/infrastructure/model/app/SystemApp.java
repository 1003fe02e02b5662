package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * One of this app's own screens offered as an app.
 */
public class SystemApp extends App {

    /** Which screen: INVITE_FRIENDS or FEEDBACK (others open nothing). */
    @SerializedName("system_key")
    public String mSystemKey;
}
