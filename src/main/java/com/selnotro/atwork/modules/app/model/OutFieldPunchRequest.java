/*
 * Gson maps each field to and from the snake_case key in its annotation. Latitude and longitude
 * are primitive doubles, so a request built without them sends 0. String fields left null are left
 * out of the JSON under Gson's default settings.
 */
package com.selnotro.atwork.modules.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a field check-in post.
 */
public class OutFieldPunchRequest {

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("ticket")
    public String mTicket;

    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("latitude")
    public double mLatitude;

    @SerializedName("longitude")
    public double mLongitude;

    @SerializedName("address")
    public String mAddress;

    @SerializedName("name")
    public String mName;

    @SerializedName("type")
    public String mType;
}
