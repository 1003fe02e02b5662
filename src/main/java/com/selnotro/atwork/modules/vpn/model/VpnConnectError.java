package com.selnotro.atwork.modules.vpn.model;

/**
 * What a VPN error message means to the user.
 */
public enum VpnConnectError {
    USERNAME_OR_PWD_WRONG, TOO_FREQUENT, UNKNOWN
}
