package com.selnotro.atwork.modules.vpn.listener;

import android.content.Context;

/**
 * The end of a connect attempt started by a connector's connectWithListener.
 */
public interface VpnConnectListener {

    void onSuccess();

    void onFailed(Context context, String errorMsg);
}
