/*
 * Maps OpenVPN state strings, as delivered to a VpnStatus.StateListener, onto two callbacks:
 * VpnActionCallback for the first connect and how the tunnel ends, and VpnReLoginListener for
 * reconnects. Two flags carry state between calls. mReconnecting is set by RECONNECTING and
 * cleared by the next CONNECTED. mConnected is set by the first CONNECTED and never cleared, and
 * it decides how EXITING is reported.
 */
package com.selnotro.atwork.modules.vpn.listener;

import com.selnotro.atwork.infrastructure.callback.VpnActionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Turns the OpenVPN tunnel's states into the VPN callbacks. It stays registered while the tunnel
 * lives (a reconnect is a re-login) and leaves when the tunnel ends.
 */
public class VpnStatusListener implements VpnStatus.StateListener {

    private final VpnActionCallback mActionCallback;
    private final VpnReLoginListener mReLoginListener;
    private boolean mConnected;
    private boolean mReconnecting;

    public VpnStatusListener(VpnActionCallback actionCallback, VpnReLoginListener reLoginListener) {
        mActionCallback = actionCallback;
        mReLoginListener = reLoginListener;
    }

    @Override
    public void updateState(String state, String logmessage) {
        // Only the five listed state strings are acted on; any other state reaches the default
        // branch and changes nothing.
        switch (state) {
            case "CONNECTED":
                // A CONNECTED that follows RECONNECTING ends a re-login and clears the flag.
                // Otherwise the CONNECTED ends the user's connect action and opens what waited for
                // it.
                if (mReconnecting) {
                    mReconnecting = false;
                    mReLoginListener.onReLoginSuccess();
                } else {
                    mActionCallback.onFinishedAndOpen();
                }
                mConnected = true;
                break;
            case "RECONNECTING":
                mReconnecting = true;
                mReLoginListener.onReLoginStart();
                break;
            case "AUTH_FAILED":
                // Each ending state unregisters this listener before calling back, so no later
                // state of this tunnel reaches these callbacks.
                VpnStatus.removeStateListener(this);
                mActionCallback.onAuthFailed(logmessage);
                break;
            case "NOCONNECT":
                VpnStatus.removeStateListener(this);
                // A NOCONNECT during a reconnect is a failed re-login; one before any reconnect is
                // a connect error carrying the log message.
                if (mReconnecting) {
                    mReLoginListener.onReLoginFailed();
                } else {
                    mActionCallback.onError(logmessage);
                }
                break;
            case "EXITING":
                VpnStatus.removeStateListener(this);
                // An exit after at least one CONNECTED is a dismissal of a working tunnel; an exit
                // before it cancels the attempt.
                if (mConnected) {
                    mActionCallback.onDismiss();
                } else {
                    mActionCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }
}
