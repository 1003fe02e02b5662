package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * A mobile and the SMS code sent to it: verified to bind the wallet, to change its mobile or to
 * reset the pay password.
 */
public class BindMobileRequest {

    @SerializedName("mobile")
    public String mMobile;

    @SerializedName("secure_code")
    public String mSecureCode;

    public static BindMobileRequest newInstance() {
        return new BindMobileRequest();
    }

    public BindMobileRequest setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public BindMobileRequest setSecureCode(String secureCode) {
        mSecureCode = secureCode;
        return this;
    }
}
