package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * The login user's wallet account: the bound mobile and whether a pay password is set.
 */
public class WalletUser {

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("pay_password_set")
    public boolean payPasswordSet;
}
