package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the OpenVPN for Android library's IOpenVPNServiceInternal (not served by any
 * registry): what the tunnel service offers a bound client.
 */
public interface b {

    /** stopVPN */
    boolean fQ(boolean replaceConnection) throws RemoteException;

    /** The binder side (Stub). */
    abstract class a_2 extends Binder implements b {

        /** asInterface */
        public static b e(IBinder binder) {
            return binder instanceof b ? (b) binder : null;
        }
    }
}
