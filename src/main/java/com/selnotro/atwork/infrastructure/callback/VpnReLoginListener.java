package com.selnotro.atwork.infrastructure.callback;

/**
 * The VPN SDK logging in again on its own after the tunnel dropped.
 */
public interface VpnReLoginListener {

    void onReLoginStart();

    void onReLoginSuccess();

    void onReLoginFailed();
}
