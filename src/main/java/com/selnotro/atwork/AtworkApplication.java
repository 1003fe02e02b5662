package com.selnotro.atwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandle;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;
import com.selnotro.atwork.manager.AnalyticsManager;
import com.selnotro.atwork.manager.SessionCacheManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager;
import com.selnotro.atwork.modules.deling.DelingDataManager;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.velbevan.workplus.app.PushInitializer;
import com.selnotro.atwork.modules.vpn.connect.OpenVpnConnector;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnConnector;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.utils.K9MailHelper;
import com.velbevan.threadpool.ThreadPoolHolder;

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
        K9MailHelper.initK9(this);
        // one receiver for the process: the broadcast manager outlives an application instance
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sTokenExpireReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(sTokenExpireReceiver, new IntentFilter(ACTION_TOKEN_EXPIRE));
    }

    /** Sent when a web page finds the access token overdue (UserAuthPlugin_Old); the token is cleared. */
    public static final String ACTION_TOKEN_EXPIRE = "TOKEN_EXPIRE";

    /** An overdue token logs out as the settings' log-out does and opens the login screen. */
    private static final BroadcastReceiver sTokenExpireReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearData();
            sApp.startActivity(LoginWithAccountActivity.newIntent(sApp)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            ImSocketService.closeConnection();
        }
    };

    /** Logs out on this device: the login user's VPN, the login, the cached sessions. */
    public static void clearData() {
        String userId = LoginUserInfo.getInstance().getLoginUserId(baseContext);
        VpnType vpnType = VpnCheckHelper.getCurrentVpnType();
        if (VpnType.OPENVPN == vpnType) {
            OpenVpnConnector.disconnect(userId, () -> { });
        } else if (VpnType.SANGFOR == vpnType) {
            SangforVpnConnector.disconnect(userId, () -> { });
        }
        LoginUserInfo.getInstance().clear(baseContext);
        SessionCacheManager.getInstance().clear();
        ConfigSettingManager.INSTANCE.clear();
    }

    /** The login user as messages name one. */
    public static UserHandle getLoginUserHandleInfo(Context context) {
        LoginUserInfo info = LoginUserInfo.getInstance();
        return new UserHandle(info.getLoginUserId(context), info.getLoginUserDomainId(context));
    }

    /**
     * Posts this device's settings (push notice, sound, vibration, message details, language) to
     * the server, off the main thread; the server pushes to the device as they say.
     */
    public static void modifyDeviceSettings() {
        ThreadPoolHolder.getExecutor().execute(() -> {
            LoginUserInfo info = LoginUserInfo.getInstance();
            AgreementSettings settings = AgreementSettings.getInstance();
            JsonObject body = new JsonObject();
            body.addProperty("notice_enabled", settings.isNoticeEnabled(baseContext));
            body.addProperty("voice_enabled", settings.isVoiceEnabled(baseContext));
            body.addProperty("shake_enabled", settings.isShakeEnabled(baseContext));
            body.addProperty("details_enabled", settings.isDetailsEnabled(baseContext));
            body.addProperty("language", LocaleUtil.getCurrentLocale(baseContext).toLanguageTag());
            String url = String.format(UrlConstantManager.getInstance().getDeviceSettingsUrl(), info.getLoginUserId(baseContext), AppConfig.getDeviceId(), info.getLoginUserAccessToken(baseContext));
            HttpRequester.getInstance().post(url, body.toString());
        });
    }

    /** Fetches the login user; the callback runs on the main thread. */
    public static void getLoginUser(UserApi.UserCallback callback) {
        UserManager.getInstance().fetchLoginUser(baseContext, callback);
    }

    /** The domain's settings, or null before they were loaded. */
    public static DomainSettings getDomainSetting() {
        return DomainSettingsManager.getInstance().getDomainSettings();
    }

    /** The login user as kept on the device (from the user cache, else from the login record). */
    public static User getLoginUserSync() {
        User user = UserManager.getInstance().getLoginUser(baseContext);
        if (null == user) {
            LoginUserInfo info = LoginUserInfo.getInstance();
            user = new User();
            user.mUserId = info.getLoginUserId(baseContext);
            user.mDomainId = info.getLoginUserDomainId(baseContext);
            user.mName = info.getLoginUserShowName(baseContext);
            user.mAvatar = info.getLoginUserAvatar(baseContext);
        }
        return user;
    }
}
