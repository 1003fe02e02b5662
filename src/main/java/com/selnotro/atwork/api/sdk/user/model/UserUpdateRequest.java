package com.selnotro.atwork.api.sdk.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * The login user's fields to change; those left null stay as they are.
 */
public class UserUpdateRequest {

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String tel;

    @SerializedName("email")
    public String email;

    @SerializedName("birthday")
    public Long birthday;

    @SerializedName("gender")
    public String gender;

    /** The media id of the new avatar. */
    @SerializedName("avatar")
    public String avatar;
}
