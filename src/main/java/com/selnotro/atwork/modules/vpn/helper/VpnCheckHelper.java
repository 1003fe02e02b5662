package com.selnotro.atwork.modules.vpn.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.connect.OpenVpnConnector;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnConnector;
import com.selnotro.atwork.modules.vpn.connect.VpnConnectorBase;
import com.selnotro.atwork.modules.vpn.listener.VpnConnectListener;
import com.selnotro.atwork.modules.vpn.model.VpnProfileBuilder;
import com.selnotro.atwork.modules.vpn.util.VpnCheckCallback;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's VPN: the organization's VPN list (from the server) and the VPN chosen from it,
 * kept per user in shared preferences.
 */
public class VpnCheckHelper {

    private static final String SP_NAME = "vpn_settings";
    private static final String KEY_LIST = "list_";
    private static final String KEY_SELECTED = "selected_";

    private static final Gson sGson = new Gson();

    /** A connect attempt is running; the connectors clear it when it ends. */
    public static boolean isConnecting = false;

    private static SharedPreferences sp() {
        return AtworkApplication.baseContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String userId() {
        return LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
    }

    /** The chosen VPN, or null when none is chosen. */
    public static VpnSettings getVpnSettings() {
        return sGson.fromJson(sp().getString(KEY_SELECTED + userId(), null), VpnSettings.class);
    }

    /** The chosen VPN's kind, or null. */
    public static VpnType getCurrentVpnType() {
        VpnSettings vpnSettings = getVpnSettings();
        return null == vpnSettings ? null : VpnType.fromName(vpnSettings.mType);
    }

    /** Chooses a VPN, or saves the chosen one's changed account. */
    public static void saveVpnSettings(VpnSettings vpnSettings) {
        sp().edit().putString(KEY_SELECTED + userId(), sGson.toJson(vpnSettings)).apply();
    }

    /** The organization's VPNs as last loaded. */
    public static List<VpnSettings> getVpnList() {
        VpnListResponse stored = sGson.fromJson(sp().getString(KEY_LIST + userId(), null), VpnListResponse.class);
        return null == stored || null == stored.mVpnList ? new ArrayList<>() : stored.mVpnList;
    }

    public static VpnProfileBuilder buildProfile(VpnSettings vpnSettings) {
        return VpnProfileBuilder.create()
                .setUsername(vpnSettings.mUsername)
                .setPassword(vpnSettings.mPassword)
                .setRealm(vpnSettings.mHost)
                .setPort(vpnSettings.mPort);
    }

    /**
     * Loads the organization's VPN list from the server and stores it. When none is chosen yet,
     * the first is chosen; a chosen one no longer in the list is dropped. The listener gets the
     * list on the main thread, or null when it could not be loaded.
     */
    public static void loadVpnList(Context context, String orgCode, OnVpnListListener listener) {
        String url = String.format(ApiConfig.getInstance().getOrgVpnsUrl(), orgCode,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, List<VpnSettings>>() {
            @Override
            protected List<VpnSettings> doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                VpnListResponse response = httpResult.isSuccess() ? ResponseParser.parse(httpResult.result, VpnListResponse.class) : null;
                if (null == response || 0 != response.status || null == response.mVpnList) {
                    return null;
                }
                sp().edit().putString(KEY_LIST + userId(), sGson.toJson(response)).apply();
                VpnSettings selected = getVpnSettings();
                VpnSettings keep = null;
                for (VpnSettings vpnSettings : response.mVpnList) {
                    if (null != selected && vpnSettings.mId.equals(selected.mId)) {
                        keep = selected;
                    }
                }
                if (null == keep && !response.mVpnList.isEmpty()) {
                    keep = response.mVpnList.get(0);
                }
                if (null == keep) {
                    sp().edit().remove(KEY_SELECTED + userId()).apply();
                } else {
                    saveVpnSettings(keep);
                }
                return response.mVpnList;
            }

            @Override
            protected void onPostExecute(List<VpnSettings> vpnList) {
                listener.onResult(vpnList);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnVpnListListener {
        void onResult(List<VpnSettings> vpnList);
    }

    static class VpnListResponse extends BasicResponseJSON {
        @SerializedName("result")
        List<VpnSettings> mVpnList;
    }

    // me tab

    /** The organization's VPN list has been loaded and holds at least one VPN. */
    public static boolean isVpnListAvailable() {
        return !getVpnList().isEmpty();
    }

    /** What the me tab's VPN settings row opens: the VPN list. */
    public static Intent createSettingsAction() {
        return VpnListActivity.createIntent(AtworkApplication.baseContext).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // article opening

    /**
     * Pages of an organization go through the login user's chosen VPN: with one chosen, its
     * tunnel is connected first (a connected one answers at once) and the callback runs once it
     * is up; a failed connect is reported by the connector and the page stays closed. With none
     * chosen the callback runs at once.
     */
    public static void checkOrgVpn(Context context, String orgId, VpnCheckCallback callback) {
        VpnSettings vpnSettings = getVpnSettings();
        VpnType type = getCurrentVpnType();
        if (null == vpnSettings || null == type) {
            callback.onSuccess();
            return;
        }
        VpnConnectListener listener = new VpnConnectListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailed(Context context, String errorMsg) {
                VpnConnectorBase.handleError(context, errorMsg);
            }
        };
        if (VpnType.OPENVPN == type) {
            OpenVpnConnector.connectWithListener(context, listener);
        } else {
            SangforVpnConnector.connectWithListener(context, listener);
        }
    }

    /**
     * An app's page may open unless a VPN connect is still running (its page would load outside
     * the tunnel): then the user is told to wait and the page stays closed.
     */
    public static void checkAppVpn(Context context, String appId, VpnCheckCallback callback) {
        if (isConnecting) {
            ToastUtil.showToast(context.getString(R.string.vpn_still_connecting));
            return;
        }
        callback.onSuccess();
    }
}
