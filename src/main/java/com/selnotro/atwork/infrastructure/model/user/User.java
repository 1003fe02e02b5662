package com.selnotro.atwork.infrastructure.model.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Provisional copy by wt-3 of wt-4's User: only the fields the login flow reads, with wt-4's
 * names. wt-4's file replaces this one.
 */
public class User {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("username")
    public String mUsername;

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    public String getShowName() {
        return TextUtils.isEmpty(mName) ? mUsername : mName;
    }
}
