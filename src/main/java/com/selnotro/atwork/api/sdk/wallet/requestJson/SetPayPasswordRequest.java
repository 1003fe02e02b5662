/*
 * Request body for setting the first pay password, built as
 * newInstance().setMobile(m).setPassword(p). Gson writes the two fields under the keys "mobile"
 * and "password".
 */
package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * The first pay password, for the mobile just verified.
 */
public class SetPayPasswordRequest {

    @SerializedName("mobile")
    public String mMobile;

    @SerializedName("password")
    public String mPassword;

    public static SetPayPasswordRequest newInstance() {
        return new SetPayPasswordRequest();
    }

    public SetPayPasswordRequest setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public SetPayPasswordRequest setPassword(String password) {
        mPassword = password;
        return this;
    }
}
