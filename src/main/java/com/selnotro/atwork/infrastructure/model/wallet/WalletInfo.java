package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * The login user's wallet: balance in cents, plus the account it belongs to.
 */
public class WalletInfo {

    @SerializedName("balance")
    public long balance;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("pay_password_set")
    public boolean payPasswordSet;
}
