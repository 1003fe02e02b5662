package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the OpenVPN for Android library's OpenVPNService (not served by any registry).
 * No device tunnel is made: the "tunnel" is a TCP connection to the profile's remote, and its
 * states go to VpnStatus (only once StatusListener.init has been called, as with the library).
 */
public class OpenVPNService extends Service {

    private static Socket sTunnel;

    public static void startTunnel(VpnProfile profile) {
        new Thread(() -> connect(profile)).start();
    }

    private static void connect(VpnProfile profile) {
        report("CONNECTING", profile.mServerName);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), 5000);
        } catch (IOException | RuntimeException e) {
            report("NOCONNECT", "cannot reach " + profile.mServerName + ":" + profile.mServerPort + " (" + e.getMessage() + ")");
            return;
        }
        synchronized (OpenVPNService.class) {
            sTunnel = socket;
        }
        report("CONNECTED", profile.mName);
    }

    private static boolean stop() {
        Socket tunnel;
        synchronized (OpenVPNService.class) {
            tunnel = sTunnel;
            sTunnel = null;
        }
        if (null == tunnel) {
            return false;
        }
        try {
            tunnel.close();
        } catch (IOException e) {
            VpnStatus.logException(e);
        }
        report("EXITING", "stopped");
        return true;
    }

    private static void report(String state, String message) {
        if (null != StatusListener.sContext) {
            VpnStatus.updateState(state, message);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IOpenVPNServiceInternal.Stub() {
            @Override
            public boolean stopVPN(boolean replaceConnection) {
                return stop();
            }
        };
    }
}
