package com.selnotro.atwork.modules.vpn.util;

/**
 * The VPN a page needs is up (or none is needed): what waited for the check goes on.
 */
public interface VpnCheckCallback {

    void onSuccess();
}
