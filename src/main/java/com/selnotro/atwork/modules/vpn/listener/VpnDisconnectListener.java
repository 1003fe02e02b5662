package com.selnotro.atwork.modules.vpn.listener;

/**
 * The end of a connector's disconnect.
 */
public interface VpnDisconnectListener {

    void onFinished();
}
