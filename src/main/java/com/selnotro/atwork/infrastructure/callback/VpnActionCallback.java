package com.selnotro.atwork.infrastructure.callback;

/**
 * What a VPN connect attempt reports. The one VPN callback for both VPN kinds: SxfVPNManager
 * reports the Sangfor SDK's results through it, VpnStatusListener the OpenVPN states.
 */
public interface VpnActionCallback {

    /** Init or the tunnel failed; the message is the SDK's. */
    void onError(String msg);

    /** The attempt was started (init accepted); the outcome comes later. */
    void onSuccess();

    /** The gateway refused the login; the message is the gateway's. */
    void onAuthFailed(String msg);

    /** Logged in and the tunnel is up. */
    void onFinishedAndOpen();

    /** The VPN logged out. */
    void onDismiss();

    /** The tunnel went down without a logout. */
    void onCancel();
}
