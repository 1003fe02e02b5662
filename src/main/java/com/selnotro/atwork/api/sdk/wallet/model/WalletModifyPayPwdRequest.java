/*
 * Body for WalletRequest.modifyPayPassword: the current and new pay password, sent as
 * original_password and new_password and filled through chained setters after newInstance().
 */
package com.selnotro.atwork.api.sdk.wallet.model;

import com.google.gson.annotations.SerializedName;

/**
 * Change of the pay password: the current one and the new one.
 */
public class WalletModifyPayPwdRequest {

    @SerializedName("original_password")
    public String mOriginalPassword;

    @SerializedName("new_password")
    public String mNewPassword;

    public static WalletModifyPayPwdRequest newInstance() {
        return new WalletModifyPayPwdRequest();
    }

    /**
     * Each setter returns this, so the whole request builds in one expression.
     */
    public WalletModifyPayPwdRequest setOriginalPassword(String originalPassword) {
        mOriginalPassword = originalPassword;
        return this;
    }

    public WalletModifyPayPwdRequest setNewPassword(String newPassword) {
        mNewPassword = newPassword;
        return this;
    }
}
