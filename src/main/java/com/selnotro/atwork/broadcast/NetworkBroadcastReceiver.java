/*
 * Turns each connectivity broadcast into a NetWorkType for the listener given to the constructor.
 * getNetWorkType first asks NetworkUtil whether any network is up and answers NONE if not.
 * Otherwise it reads the active network's type: WIFI for a Wi-Fi network, and MOBILE for anything
 * else, including when the manager or its active network can't be read.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnotro.atwork.infrastructure.utils.NetworkUtil;

/**
 * Tells its listener when the connectivity changes (the system's CONNECTIVITY_ACTION).
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public enum NetWorkType {
        NONE, MOBILE, WIFI;

        /**
         * False only for NONE; MOBILE and WIFI both count as connected.
         */
        public boolean hasNetwork() {
            return NONE != this;
        }
    }

    public interface NetworkListener {
        void networkChanged(NetWorkType netType);
    }

    private final NetworkListener mListener;

    public NetworkBroadcastReceiver(NetworkListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The type is worked out afresh on each broadcast rather than read from the intent.
        mListener.networkChanged(getNetWorkType(context));
    }

    @SuppressWarnings("deprecation")
    public static NetWorkType getNetWorkType(Context context) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return NetWorkType.NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        if (null != info && ConnectivityManager.TYPE_WIFI == info.getType()) {
            return NetWorkType.WIFI;
        }
        return NetWorkType.MOBILE;
    }
}
