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
        com.selnotro.atwork.utils.K9MailHelper.initK9(this);
        // one receiver for the process: the broadcast manager outlives an application instance
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(sTokenExpireReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(sTokenExpireReceiver, new android.content.IntentFilter(ACTION_TOKEN_EXPIRE));
    }

    /** Sent when a web page finds the access token overdue (UserAuthPlugin_Old); the token is cleared. */
    public static final String ACTION_TOKEN_EXPIRE = "TOKEN_EXPIRE";

    /** An overdue token logs out as the settings' log-out does and opens the login screen. */
    private static final android.content.BroadcastReceiver sTokenExpireReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            clearData();
            sApp.startActivity(com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity.newIntent(sApp)
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK));
            com.selnotro.atwork.services.ImSocketService.closeConnection();
        }
    };

    /** Logs out on this device: the login, the cached sessions. */
    public static void clearData() {
        com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().clear(baseContext);
        com.selnotro.atwork.manager.SessionCacheManager.getInstance().clear();
        com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager.INSTANCE.clear();
    }

    /** The login user as messages name one. */
    public static com.selnotro.atwork.infrastructure.model.user.UserHandle getLoginUserHandleInfo(android.content.Context context) {
        com.selnotro.atwork.infrastructure.shared.LoginUserInfo info = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance();
        return new com.selnotro.atwork.infrastructure.model.user.UserHandle(info.getLoginUserId(context), info.getLoginUserDomainId(context));
    }

    /**
     * Posts this device's settings (push notice, sound, vibration, message details, language) to
     * the server, off the main thread; the server pushes to the device as they say.
     */
    public static void modifyDeviceSettings() {
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.infrastructure.shared.LoginUserInfo info = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance();
            com.selnotro.atwork.infrastructure.shared.AgreementSettings settings = com.selnotro.atwork.infrastructure.shared.AgreementSettings.getInstance();
            com.google.gson.JsonObject body = new com.google.gson.JsonObject();
            body.addProperty("notice_enabled", settings.isNoticeEnabled(baseContext));
            body.addProperty("voice_enabled", settings.isVoiceEnabled(baseContext));
            body.addProperty("shake_enabled", settings.isShakeEnabled(baseContext));
            body.addProperty("details_enabled", settings.isDetailsEnabled(baseContext));
            body.addProperty("language", com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil.getCurrentLocale(baseContext).toLanguageTag());
            String url = String.format(com.selnotro.atwork.api.sdk.UrlConstantManager.getInstance().getDeviceSettingsUrl(), info.getLoginUserId(baseContext), AppConfig.getDeviceId(), info.getLoginUserAccessToken(baseContext));
            com.selnotro.atwork.api.sdk.net.HttpRequester.getInstance().post(url, body.toString());
        });
    }

    /** Fetches the login user; the callback runs on the main thread. */
    public static void getLoginUser(com.selnotro.atwork.api.sdk.user.UserApi.UserCallback callback) {
        com.selnotro.atwork.manager.UserManager.getInstance().fetchLoginUser(baseContext, callback);
    }

    /** The domain's settings, or null before they were loaded. */
    public static com.selnotro.atwork.infrastructure.model.domain.DomainSettings getDomainSetting() {
        return com.selnotro.atwork.infrastructure.manager.DomainSettingsManager.getInstance().getDomainSettings();
    }

    /** The login user as kept on the device (from the user cache, else from the login record). */
    public static com.selnotro.atwork.infrastructure.model.user.User getLoginUserSync() {
        com.selnotro.atwork.infrastructure.model.user.User user = com.selnotro.atwork.manager.UserManager.getInstance().getLoginUser(baseContext);
        if (null == user) {
            com.selnotro.atwork.infrastructure.shared.LoginUserInfo info = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance();
            user = new com.selnotro.atwork.infrastructure.model.user.User();
            user.mUserId = info.getLoginUserId(baseContext);
            user.mDomainId = info.getLoginUserDomainId(baseContext);
            user.mName = info.getLoginUserShowName(baseContext);
            user.mAvatar = info.getLoginUserAvatar(baseContext);
        }
        return user;
    }
}
