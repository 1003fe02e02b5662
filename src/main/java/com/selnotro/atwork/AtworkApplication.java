package com.selnotro.atwork;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.modules.vpn.connect.OpenVpnConnector;

/**
 * The application named in the manifest.
 */
public class AtworkApplication extends BaseApplication {

    public static AtworkApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        OpenVpnConnector.init(this);
    }
}
