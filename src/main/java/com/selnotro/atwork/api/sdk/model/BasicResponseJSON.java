package com.selnotro.atwork.api.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope every server reply shares: status 0 means success, any other is an error code.
 */
public class BasicResponseJSON {

    @SerializedName("status")
    public int status = -1;

    @SerializedName("message")
    public String message;
}
