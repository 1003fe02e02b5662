/*
 * Holds the static helpers that both connector classes share: the callbacks that follow a connect
 * attempt, recording of the outcome, and explaining a failure to the user. The action callback
 * moves each event to the main thread and writes the should-open flag in LoginUserInfo. It closes
 * the loading dialog after a short delay, refreshes the profile VPN state and then tells the
 * VpnConnectListener. notifyFinished and notifyFailed also reset VpnCheckHelper.isConnecting.
 * handleError maps a raw error message through parseError to a dialog or a toast.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.callback.VpnActionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.aboutme.profile.ProfileHelper;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.modules.vpn.listener.VpnConnectListener;
import com.selnotro.atwork.modules.vpn.model.VpnConnectError;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ToastUtil;

public abstract class VpnConnectorBase {

    /**
     * refreshVpnState gets true only when a relogin starts and false once it ends; a successful
     * relogin stores should-open as true and a failed one stores false.
     */
    protected static VpnReLoginListener createStatusListener() {
        return new VpnReLoginListener() {
            @Override
            public void onReLoginStart() {
                ProfileHelper.refreshVpnState(true);
            }

            @Override
            public void onReLoginSuccess() {
                LoginUserInfo.getInstance().setVpnShouldOpen(AtworkApplication.baseContext, true);
                ProfileHelper.refreshVpnState(false);
            }

            @Override
            public void onReLoginFailed() {
                LoginUserInfo.getInstance().setVpnShouldOpen(AtworkApplication.baseContext, false);
                ProfileHelper.refreshVpnState(false);
            }

        };
    }

    /**
     * Every event is posted to the main looper, so the dialog and the listener are handled on the
     * main thread whichever thread the VPN layer reports from. onError and onAuthFailed behave the
     * same. onDismiss and onCancel clear the flag and close the dialog without calling the
     * listener, so VpnCheckHelper.isConnecting is left unchanged.
     */
    @NonNull
    protected static VpnActionCallback createActionCallback(Context context, LoadingDialog loadingDialog, VpnConnectListener listener) {
        return new VpnActionCallback() {
            @Override
            public void onError(String msg) {
                new Handler(Looper.getMainLooper()).post(() -> {setShouldOpenAndDismiss(false, loadingDialog);

                    notifyFailed(context, msg, listener);});

            }

            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    //do nothing
                });
            }

            @Override
            public void onAuthFailed(String msg) {
                new Handler(Looper.getMainLooper()).post(() -> {setShouldOpenAndDismiss(false, loadingDialog);
                    notifyFailed(context, msg, listener);});
            }

            @Override
            public void onFinishedAndOpen() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The listener hears of success before the flag is stored as true and the
                    // dialog is dismissed.
                    notifyFinished(listener);

                    setShouldOpenAndDismiss(true, loadingDialog);
                });

            }

            @Override
            public void onDismiss() {
                new Handler(Looper.getMainLooper()).post(() ->
                        setShouldOpenAndDismiss(false, loadingDialog));
            }

            @Override
            public void onCancel() {
                new Handler(Looper.getMainLooper()).post(() ->
                        setShouldOpenAndDismiss(false, loadingDialog));
            }
        };
    }

    public static void setShouldOpenAndDismiss(boolean shouldOpen, LoadingDialog loadingDialog) {
        LoginUserInfo.getInstance().setVpnShouldOpen(AtworkApplication.baseContext, shouldOpen);

        dismissDelayed(loadingDialog);

        ProfileHelper.refreshVpnState(false);
    }


    public static void notifyFinished(VpnConnectListener listener) {
        // The flag is reset before the listener runs; with a null listener only the flag changes.
        VpnCheckHelper.isConnecting = false;

        if(null != listener) {
            listener.onSuccess();
        }
    }

    public static void notifyFailed(Context context, String errorMsg, VpnConnectListener listener) {
        VpnCheckHelper.isConnecting = false;

        if(null != listener) {
            listener.onFailed(context, errorMsg);
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so the dismiss runs 200 ms later on that
     * same thread; a null dialog is ignored when it fires.
     */
    public static void dismissDelayed(LoadingDialog loadingDialog) {
        (new Handler()).postDelayed(() -> dismissDialog(loadingDialog), 200);
    }

    private static void dismissDialog(LoadingDialog loadingDialog) {
        if(null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only SANGFOR errors are classified, by substring checks in a fixed order; any other type or
     * a null message gives UNKNOWN. For example, "Login failed: Invalid username or password" maps
     * to USERNAME_OR_PWD_WRONG under SANGFOR but to UNKNOWN under OPENVPN.
     */
    public static VpnConnectError parseError(String errorMsg) {
        if (VpnType.SANGFOR == VpnCheckHelper.getCurrentVpnType() && null != errorMsg) {
            if (errorMsg.contains("Invalid username or password")) {
                return VpnConnectError.USERNAME_OR_PWD_WRONG;
            } else if (errorMsg.contains("用户名或者密码错误")) {
                return VpnConnectError.USERNAME_OR_PWD_WRONG;
            } else if (errorMsg.contains("You are trying brute-force login on this IP address. Word verification is enabled!")) {
                return VpnConnectError.TOO_FREQUENT;
            }
        }

        return VpnConnectError.UNKNOWN;
    }

    public static void handleError(Context context, String msg) {
        VpnConnectError vpnConnectError = parseError(msg);

        switch (vpnConnectError) {
            case USERNAME_OR_PWD_WRONG:
                String usernameOrPwdNotValidTip = context.getString(R.string.vpn_username_or_pwd_not_valid);
                // An empty resource string falls back to the dialog with the settings button
                // instead of showing an empty message.
                if (StringUtils.isEmpty(usernameOrPwdNotValidTip)) {
                    showAuthWrongDialog(context);
                } else {
                    showErrorDialog(context, usernameOrPwdNotValidTip);
                }
                break;

            case TOO_FREQUENT:
                // With a positive interval such as 60000, the toast includes that interval
                // formatted by DateFormatUtils; zero or a negative interval uses the generic
                // too-frequent text.
                if (0 < AppConfig.tooFrequentConfig.getInterval()) {
                    ToastUtil.showToast(R.string.vpn_too_frequent, DateFormatUtils.formatDuration(AppConfig.tooFrequentConfig.getInterval()));
                } else {
                    ToastUtil.showToast(R.string.handle_too_frequent);
                }
                break;

            case UNKNOWN:
            default:
                showAuthWrongDialog(context);
                break;
        }
    }


    private static void showErrorDialog(Context context, String message) {
        AtworkAlertDialog alertDialog = new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE);
        alertDialog.setMessage(message).setNotCancelable().show();
    }


    private static void showAuthWrongDialog(Context context) {
        String message = context.getString(R.string.vpn_auth_wrong_alert);
        final VpnSettings vpnSettings = VpnCheckHelper.getVpnSettings();
        // Without VPN settings there is no screen to send the user to, so no dialog is shown at
        // all.
        if(null != vpnSettings) {
            AtworkAlertDialog alertDialog = new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE).setMessage(message);
            alertDialog.setPositiveText(R.string.i_known).setPositiveTextColor(Color.parseColor("#ff616161")).setNegativeText(R.string.vpn_goto_settings).setNegativeTextColor(Color.parseColor("#ff0091ff"));
            // The go-to-settings (negative) button leads to a settings screen; "I know" and back
            // only close the dialog.
            alertDialog.setDismissCallback(alertClick -> gotoSettings(vpnSettings, context, alertClick));


            alertDialog.show();
        }
    }

    private static void gotoSettings(VpnSettings vpnSettings, Context context, AlertDialogListener alertClick) {
        // Modifiable settings open their edit screen with the settings passed in; otherwise the
        // VPN list opens. alertClick is not examined here.
        if (vpnSettings.isModifiable()) {
            context.startActivity(ModifyVpnSettingActivity.createIntent(context, vpnSettings));
        } else {
            context.startActivity(VpnListActivity.createIntent(context));
        }
    }
}
