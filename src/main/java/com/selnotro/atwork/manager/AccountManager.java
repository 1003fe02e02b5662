package com.selnotro.atwork.manager;

import android.content.Context;

/**
 * The identity (single sign-on) accounts of the device. The sign-on service is not part of this
 * build: no identity is stored, so the account login screen is used.
 */
public class AccountManager {

    private static final AccountManager sInstance = new AccountManager();

    public static AccountManager getInstance() {
        return sInstance;
    }

    /** The stored sign-on identity, or null when none is stored. */
    public String getLoginIdentity(Context context) {
        return null;
    }
}
