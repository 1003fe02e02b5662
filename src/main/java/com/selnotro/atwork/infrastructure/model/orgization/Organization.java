package com.selnotro.atwork.infrastructure.model.orgization;

import com.google.gson.annotations.SerializedName;

/**
 * An organization the user belongs to.
 */
public class Organization {

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("name")
    public String mName;
}
