/*
 * Prepares and starts an OpenVPN connection that carries only this app's traffic, stops it again,
 * and reports the tunnel state to callers. connectWithListener and disconnect first call
 * onVpnQueryStatus, which reads VpnStatus.isConnected on the shared thread pool and passes the
 * answer to a follow-up step on the main thread. When no tunnel is up, a connect shows a loading
 * dialog and registers a VpnStatusListener around the action callback from VpnConnectorBase. It
 * then runs prepareProfile off the main thread, which finds or downloads the .ovpn profile and
 * starts the LaunchVPN activity. A disconnect stops the service through a one-shot binding only
 * when the query reported a live tunnel.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.callback.VpnActionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.callback.VpnStatusQueryCallback;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.vpn.helper.OpenVpnProfileLoader;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.modules.vpn.listener.VpnConnectListener;
import com.selnotro.atwork.modules.vpn.listener.VpnDisconnectListener;
import com.selnotro.atwork.modules.vpn.listener.VpnStatusListener;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;

import java.util.UUID;

public class OpenVpnConnector extends VpnConnectorBase {


    /**
     * Creates a library StatusListener and initialises it with the given context; this class keeps
     * no reference to the instance.
     */
    public static void init(Context context) {
        new StatusListener().init(context);
    }


    /**
     * prepareProfile may download a file and build a profile, so it runs in doInBackground on the
     * shared executor, and onPostExecute reports on the main thread. Here onSuccess means only
     * that the launch activity was started, not that the tunnel is up.
     */
    @SuppressLint("StaticFieldLeak")
    public static void connect(Context context, VpnActionCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return prepareProfile(context);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    callback.onSuccess();
                } else {
                    callback.onError("openVpn init fail");
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * Returns false when there are no VPN settings, when the type is not OPENVPN, when the
     * download fails or when no profile is built. Otherwise it starts the launch activity and
     * returns true.
     */
    private static boolean prepareProfile(Context context) {
        VpnSettings vpnSettings = VpnCheckHelper.getVpnSettings();
        if(null == vpnSettings) {
            return false;
        }
        if (VpnType.OPENVPN.toString().equalsIgnoreCase(vpnSettings.mType)) {
            // A non-null result skips the file steps below; on null the profile is built from a
            // local .ovpn file named after the media id.
            VpnProfile openVpnProfile = ProfileManager.cG(context, vpnSettings.mediaInfo.mMediaId);
            if (null == openVpnProfile) {
                //file process begin
                String organization = AgreementSettings.getInstance().getCurrentOrg(context);
                // For media id m1 the path is the current organisation's VPN directory followed by
                // m1.ovpn, so each organisation's directory holds its own copy.
                String mediaPath = FileConfigHelper.getInstance().getVpnDirectory(context, organization) + vpnSettings.mediaInfo.mMediaId + ".ovpn";
                if (!FileUtils.exists(mediaPath)) {
                    // The URL template from ApiConfig is filled with the media id first and the
                    // access token second; a file already on disk is reused and not downloaded
                    // again.
                    String downloadUrl = String.format(ApiConfig.getInstance().getVpnDownloadUrl(), vpnSettings.mediaInfo.mMediaId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
                    // A random UUID is used as the download id, and the result is checked at once;
                    // an unsuccessful download ends the attempt with false.
                    if (!MediaCenterHttpURLConnectionUtil.getInstance().download(UUID.randomUUID().toString(), downloadUrl, null, mediaPath, false).isSuccess()) {
                        return false;
                    }
                }

                OpenVpnProfileLoader loader = new OpenVpnProfileLoader();
                loader.setSource(mediaPath, vpnSettings.mediaInfo.mMediaId);
                openVpnProfile = loader.build();
            }

            if(null == openVpnProfile) {
                return false;
            }

            //route only this app through the VPN
            openVpnProfile.mAllowedAppsVpnAreDisallowed = false;
            openVpnProfile.mAllowedAppsVpn.add(context.getPackageName());

            launchProfile(context, openVpnProfile);
            return true;
        } else {
            return false;
        }
    }


    /**
     * logout binds to the service, and it runs only when the status query reports a tunnel; the
     * session update and the listener callback happen either way.
     */
    public static void disconnect(final String userId, VpnDisconnectListener listener) {
        onVpnQueryStatus(AtworkApplication.baseContext, isConnected -> finishDisconnect(userId, listener, isConnected));
    }

    private static void finishDisconnect(final String userId, VpnDisconnectListener listener, boolean isConnected) {
        if (isConnected) {
            logout(AtworkApplication.baseContext);
        }

        SessionManager.getInstance().updateSession(AtworkApplication.baseContext, userId, true);

        listener.onFinished();
    }

    public static void connectWithListener(final Context context, final VpnConnectListener listener) {
        onVpnQueryStatus(context, isConnected -> startConnect(listener, context, isConnected));
    }

    private static void startConnect(VpnConnectListener listener, Context context, boolean isConnected) {
        // An existing tunnel counts as success at once, with no dialog and no new status listener.
        if (isConnected) {
            notifyFinished(listener);
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show(false);
        VpnActionCallback actionCallback = createActionCallback(context, loadingDialog, listener);
        VpnReLoginListener statusListener = createStatusListener();
        // A new VpnStatusListener is added on every connect that finds no tunnel, and it carries
        // the same actionCallback that connect is given.
        VpnStatus.addStateListener(new VpnStatusListener(actionCallback, statusListener));

        connect(context, actionCallback);
    }

    public static void logout(Context context) {
        Intent serviceIntent = new Intent(context, OpenVPNService.class);
        serviceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if it is not running; stopVPN is called only once
        // the binder arrives in onServiceConnected.
        context.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                IOpenVPNServiceInternal ovpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
                if(null != ovpnService) {
                    try {
                        ovpnService.stopVPN(false);
                    } catch (RemoteException e) {
                        // The exception is passed to VpnStatus.logException and not rethrown, so the unbind
                        // below still happens.
                        VpnStatus.logException(e);
                    }

                }
                // Unbinding inside the callback makes the binding one-shot, and it happens even
                // when the binder could not be converted.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, Context.BIND_AUTO_CREATE);

    }


    /**
     * LaunchVPN receives the profile by its UUID string together with the flag that hides the log
     * window, and the activity is started with the caller's context.
     */
    private static void launchProfile(Context context, VpnProfile selectedProfile) {
        Intent intent = new Intent(context, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", selectedProfile.getUUID().toString());
        intent.putExtra("de.blinkt.openvpn.showNoLogWindow", true);
        intent.setAction(Intent.ACTION_MAIN);

        context.startActivity(intent);
    }


    /**
     * The callback always runs in onPostExecute, so it runs on the main thread even though the
     * status read happens on the executor.
     */
    @SuppressLint("StaticFieldLeak")
    public static void onVpnQueryStatus(Context context, VpnStatusQueryCallback isRunningCallback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return VpnStatus.isConnected();
            }

            @Override
            protected void onPostExecute(Boolean vpnIsConnected) {
                isRunningCallback.onVpnStatusCallback(vpnIsConnected);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }
}
