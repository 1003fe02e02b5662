package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Reply to a verified SMS code: the mobile it was sent to.
 */
public class VerifyWalletMobileSecureCodeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("mobile")
        public String mobile;
    }
}
