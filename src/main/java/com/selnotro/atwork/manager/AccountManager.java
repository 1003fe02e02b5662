package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.IES;

/**
 * The identity (single sign-on) accounts of the device. The sign-on services are not part of this
 * build: no identity is stored, so the account login screen is used; the IES service is a plain
 * stand-in that answers but hands out no account until one is put in with setIes.
 */
public class AccountManager {

    private static final AccountManager sInstance = new AccountManager();

    private IES mIes;

    public static AccountManager getInstance() {
        return sInstance;
    }

    /** The stored sign-on identity, or null when none is stored. */
    public String getLoginIdentity(Context context) {
        return null;
    }

    /** Connects to the IES service; true when it is ready. */
    public boolean initIes(Context context) {
        return true;
    }

    /** Asks the IES service for the signed-in account; 0 when the request went through. */
    public int requestIesLogin(Context context) {
        return 0;
    }

    /** The account the IES service handed out, or null. */
    public IES getIes(Context context) {
        return mIes;
    }

    /** What the IES service hands out. */
    public void setIes(IES ies) {
        mIes = ies;
    }
}
