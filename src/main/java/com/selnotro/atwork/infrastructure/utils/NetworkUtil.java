/*
 * Reports whether the device has a connected active network, by asking the system connectivity
 * service for its active network.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** Whether a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network instead of throwing.
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }
}
