/*
 * Connects and disconnects the SANGFOR-type VPN through the SxfVPNManager singleton and keeps the
 * should-open flag in LoginUserInfo in step with the result. Both public entry points ask
 * SxfVPNManager for the current status and then continue in a private step. A connect sets the
 * callbacks from VpnConnectorBase on the manager and then passes it account data built from the
 * VPN settings. If that setup fails, the user gets either a permission dialog or a toast.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.Manifest;
import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.modules.vpn.listener.VpnConnectListener;
import com.selnotro.atwork.modules.vpn.listener.VpnDisconnectListener;
import com.selnotro.atwork.modules.vpn.model.VpnProfileBuilder;
import com.selnotro.atwork.utils.DeviceUtils;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

public class SangforVpnConnector extends VpnConnectorBase {

    /**
     * Returns false without touching SxfVPNManager when the settings are missing or of another
     * type. Otherwise it returns the result of initVpn, which is called after initSxfVpn and
     * initAccountData in that order.
     */
    public static boolean initSangfor(Context context) {
        VpnSettings vpnSettings = VpnCheckHelper.getVpnSettings();
        if(null == vpnSettings) {
            return false;
        }

        if (VpnType.SANGFOR.toString().equalsIgnoreCase(vpnSettings.mType)) {
            VpnProfileBuilder vpnProfileBuilder = VpnCheckHelper.buildProfile(vpnSettings);

            SxfVPNManager.getInstance().initSxfVpn(context);

            // The username, password, realm and port all come from the profile that VpnCheckHelper
            // builds from the settings.
            SxfVPNManager.getInstance().initAccountData(vpnProfileBuilder.mUsername, vpnProfileBuilder.mPassword, vpnProfileBuilder.realm, vpnProfileBuilder.port);
            return SxfVPNManager.getInstance().initVpn();
        } else {
            return false;
        }
    }


    public static void disconnect(final String userId, VpnDisconnectListener listener) {
        Context context = AtworkApplication.baseContext;
        SxfVPNManager.getInstance().onVpnQueryStatus(context, isConnected -> finishDisconnect(context, userId, listener, isConnected));
    }

    private static void finishDisconnect(Context context, final String userId, VpnDisconnectListener listener, boolean isConnected) {
        // When no tunnel is reported, a stored should-open flag of true still triggers logout, so
        // a flag left true by an earlier failed logout is tried again here.
        if (isConnected) {
            logout(context);
        } else {
            //not connect, but VpnShouldOpen is true
            if (true == LoginUserInfo.getInstance().getVpnShouldOpen(context)) {
                logout(context);
            }
        }
        SessionManager.getInstance().updateSession(context, userId, true);

        listener.onFinished();
    }

    private static void logout(Context context) {
        // A failed loginOut keeps the flag true, so the next disconnect calls logout again even if
        // the status query reports no connection.
        if (SxfVPNManager.getInstance().loginOut()) {
            LoginUserInfo.getInstance().setVpnShouldOpen(context, false);
        } else {
            ToastUtil.showToast(context.getString(R.string.vpn_logout_fail));

            LoginUserInfo.getInstance().setVpnShouldOpen(context, true);
        }
    }


    public static void connectWithListener(final Context context, final VpnConnectListener listener) {

        SxfVPNManager.getInstance().onVpnQueryStatus(context, isConnected -> startConnect(listener, context, isConnected));
    }

    private static void startConnect(VpnConnectListener listener, Context context, boolean isConnected) {
        if (isConnected) {
            notifyFinished(listener);
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show(false);

        // Both listeners are set before initSangfor runs; when it succeeds, the caller learns the
        // outcome only through these callbacks.
        SxfVPNManager.getInstance().setOnVpnStatusChangeListener(createActionCallback(context, loadingDialog, listener));
        SxfVPNManager.getInstance().setOnVpnReLoginListener(createStatusListener());

        if (!initSangfor(AtworkApplication.baseContext)) {
            // When READ_PHONE_STATE is not granted, the failure leads to the permission dialog;
            // when it is granted, a generic toast is shown. In both cases the loading dialog is
            // closed and notifyFinished resets VpnCheckHelper.isConnecting.
            if(!CacheStore.getInstance().hasPermission(AtworkApplication.baseContext, Manifest.permission.READ_PHONE_STATE)) {
                showAuthDialog(context);
            } else {
                ToastUtil.showToast(AtworkApplication.baseContext.getString(R.string.vpn_auth_error_by_others));

            }

            dismissDelayed(loadingDialog);

            notifyFinished(listener);
        }
    }

    public static void showAuthDialog(Context context) {
        AtworkAlertDialog alertDialog = KeyboardUtils.createPermissionDialog(context, Manifest.permission.READ_PHONE_STATE);
        alertDialog.setNotCancelable();
        // The message is filled with the app name, the permission's display name and the device
        // name, in that order. The dialog is set not cancelable, and confirm opens the permission
        // settings screen.
        alertDialog.setMessage(context.getString(R.string.require_auth_content_need_reload, context.getString(R.string.app_name), context.getString(R.string.auth_phone_state_name), DeviceUtils.getDeviceName(context)));

        alertDialog.setOnConfirmListener(alertClick -> {

            onAuthDialogConfirm(context, alertClick);
        });
        alertDialog.show();
    }


    private static void onAuthDialogConfirm(Context context, AlertDialogListener alertClick) {
        FileOpenUtils.openPermissionSettings(context);
    }

}
