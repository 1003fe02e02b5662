package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OpenVPN for Android library's VpnStatus (not served by any registry): the
 * tunnel's current state and the listeners told of each change. States: CONNECTING, CONNECTED,
 * RECONNECTING, AUTH_FAILED, NOCONNECT (gateway not reached), EXITING (stopped), NOPROCESS.
 */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage);
    }

    private static final List<StateListener> sListeners = new ArrayList<>();

    private static String sState = "NOPROCESS";

    public static synchronized void addStateListener(StateListener listener) {
        sListeners.add(listener);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        sListeners.remove(listener);
    }

    public static synchronized boolean isConnected() {
        return "CONNECTED".equals(sState);
    }

    public static void logException(Exception e) {
        e.printStackTrace();
    }

    public static void updateState(String state, String logmessage) {
        List<StateListener> listeners;
        synchronized (VpnStatus.class) {
            sState = state;
            listeners = new ArrayList<>(sListeners);
        }
        for (StateListener listener : listeners) {
            listener.updateState(state, logmessage);
        }
    }
}
