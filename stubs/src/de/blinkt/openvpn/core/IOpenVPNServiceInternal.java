package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the OpenVPN for Android library's IOpenVPNServiceInternal (not served by any
 * registry): what the tunnel service offers a bound client.
 */
public interface IOpenVPNServiceInternal {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    /** The binder side. */
    abstract class Stub extends Binder implements IOpenVPNServiceInternal {

        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }
    }
}
