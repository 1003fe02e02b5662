package com.workplus.deling.plugin;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingDataPlugin;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the door-lock vendor's data plugin (not served by any registry), which
 * DelingDataManager loads by name at the application's start. It keeps what the lock plugin
 * (DelingPresenter) needs: where the locks are (the door-lock endpoints of the app's server,
 * api_url, stand in for them) and whose they are (the login user's access token).
 */
public class DelingDataPresenter implements IDelingDataPlugin {

    private static Context sContext;

    /** Created by PluginRegistry.isClassLoadable; registers itself under its contract. */
    public DelingDataPresenter() {
        PluginRegistry.register(IDelingDataPlugin.class, this);
    }

    @Override
    public void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The address of the locks' path for the login user, or null before init. */
    static String locksUrl(String path) {
        if (null == sContext) {
            return null;
        }
        try {
            return AppConfig.apiUrl + "deling/locks" + path + "?access_token="
                    + URLEncoder.encode(String.valueOf(LoginUserInfo.getInstance().getLoginUserAccessToken(sContext)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
