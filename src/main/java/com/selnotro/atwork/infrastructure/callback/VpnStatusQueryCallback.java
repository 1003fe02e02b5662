package com.selnotro.atwork.infrastructure.callback;

/**
 * The answer to "is the VPN connected?", given on the main thread.
 */
public interface VpnStatusQueryCallback {

    void onVpnStatusCallback(boolean isConnected);
}
