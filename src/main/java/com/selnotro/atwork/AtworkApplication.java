package com.selnotro.atwork;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.AnalyticsManager;
import com.selnotro.atwork.modules.deling.DelingDataManager;
import com.velbevan.workplus.app.PushInitializer;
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
        AnalyticsManager.getInstance().init(AppConfig.analyticsAppKey, AppConfig.analyticsChannel);
        PushInitializer.Companion.getInstance().init(this);
        DelingDataManager.INSTANCE.init(this);
        OpenVpnConnector.init(this);
    }

    /** Logs out on this device: the login, the cached sessions. */
    public static void clearData() {
        com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().clear(baseContext);
        com.selnotro.atwork.manager.SessionCacheManager.getInstance().clear();
    }
}
