package com.sangfor.ssl;

/**
 * Stand-in for the Sangfor SSL VPN SDK's IVpnDelegate (not served by any registry): the SDK's
 * results. vpnCallback results: 1 init ok, -2 init failed, 2 auth step ok (authType 17: all
 * done), -1 auth failed, 3 logged out.
 */
public interface IVpnDelegate {

    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] data);

    void reloginCallback(int step, int result);
}
