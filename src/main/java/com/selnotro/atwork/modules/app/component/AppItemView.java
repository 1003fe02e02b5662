/*
 * Renders one app tile in an app grid and handles taps, long presses and removal for it. bindApp
 * stores the app, its group and the edit-mode flag, and the click handlers read these later; it
 * also sets the name, the remove badge, the notice badge, the native download state and the icon.
 * A tap dispatches on the app's runtime type to open a light, local, native, service or system
 * app. A long press asks the remove listener to toggle remove mode. Removing first asks for
 * confirmation, then either uninstalls an installed native app on the device or asks the server to
 * remove the app, and after AppSearcher finds it, passes the group and app to the listener and
 * deletes the app's session.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.AppService;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DistributeMode;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.AppInfoUtils;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.manager.NativeAppDownloadManager;
import com.selnotro.atwork.modules.app.callback.AppRemoveListener;
import com.selnotro.atwork.modules.app.manager.AppSearcher;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.modules.main.notice.TabNoticeCache;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AppIconHelper;
import com.selnotro.atwork.utils.AppInstallChecker;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppItemView extends RelativeLayout {

    /**
     * Set by bindApp and null until the first bind, which isAppChanged counts as a change; every
     * click path reads it, so a tile must be bound before it is tapped.
     */
    private App app;
    /**
     * Group that the app sits in, handed back to the listener's removeApp once the server removal
     * is confirmed.
     */
    private AppGroup appDataModel;

    private View iconBackgroundView;
    private ImageView appIconView;
    private TextView appNameView;

    private ImageView appRemoveView;
    private RelativeLayout appContainer;

    private RelativeLayout nativeAppBackgroundLayout;
    private TextView nativeAppProgressView;
    private TextView nativeAppStatusView;

    private LightNoticeItemView lightNoticeView;

    private AppRemoveListener appRemoveListener;

    /**
     * When true, taps are ignored and the remove badge is shown; a long press does not flip it
     * here but asks the listener, and the new value only arrives with the next bindApp.
     */
    private boolean editMode;

    private BaseFragment.MailClickListener k9MailListener;

    /**
     * Assigned at the end of the constructor, after the listeners are attached; they only read it
     * when a click arrives, by which time it is set.
     */
    private Activity mActivity;


    public AppItemView(Activity activity) {
        super(activity);
        initView();
        registerListener();
        initData();
        mActivity = activity;
    }

    private void registerListener() {
        appRemoveView.setOnClickListener(this::onRemoveClick);

        setOnLongClickListener(this::onItemLongClick);

        // A tap in edit mode does nothing, and a tap that ClickUtils.isFastClick(500) flags is
        // dropped, so a quick double tap opens the app once.
        setOnClickListener((v) -> {
            if (editMode) {
                return;
            }

            if (ClickUtils.isFastClick(500)) {
                return;
            }

            // Dispatch on the concrete type; an App of any other subtype does nothing on tap.
            if (app instanceof LightApp) {
                FileOpenUtils.openLightApp(mActivity, app);
            }

            else if (app instanceof LocalApp) {
                openLocalApp();

            } else if (app instanceof NativeApp) {
                openNativeApp();

            } else if (app instanceof ServiceApp) {
                openServiceApp();

            } else if(app instanceof SystemApp) {
                openSystemApp();
            }

        });
    }


    private void onRemoveClick(View view) {
        // Enforce-distributed apps can't be removed: only a toast is shown and no dialog opens.
        if (DistributeMode.Enforce.equals(app.mDistributeMode)) {
            ToastUtil.showToast(mActivity.getString(R.string.app_is_enforce));
            return;
        }

        final AtworkAlertDialog dialog = new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.CLASSIC);
        dialog.setTitleText(R.string.remove_app);
        dialog.setSubmitButtonText(R.string.remove_app_submit);
        dialog.setCancelable(true);
        // Dismissing just closes the dialog; only the submit click runs the removal.
        dialog.setDismissCallback(listener -> dismissDialog(dialog, listener));
        dialog.setClickListener(listener -> removeAppFromServer(listener));
        dialog.show();
    }

    private static void dismissDialog(AtworkAlertDialog dialog, AlertDialogListener listener) {
        dialog.dismiss();
    }

    /**
     * An installed native app is uninstalled on the device and the server is not called. It is
     * first put in the listener's map, keyed by mPackageName.
     */
    private void removeAppFromServer(AlertDialogListener listener) {
        // Only an installed native app takes the device path; a native app that is not installed
        // falls through to the server removal below.
        if (app instanceof NativeApp) {
            NativeApp nativeApp = (NativeApp)app;
            if (AppInstallChecker.isAppInstalled(getContext(), nativeApp.mPackageName)) {
                appRemoveListener.getNativeApps().put(nativeApp.mPackageName, nativeApp);
                AppInfoUtils.uninstallApp(mActivity, nativeApp.mPackageName);
                return;
            }
        }

        // The server API takes a list of ids; this tile sends only its own mAppId, with false
        // passed as the install-or-remove flag.
        List<String> appNames = new ArrayList<>();
        appNames.add(this.app.mAppId);
        new AppService(mActivity).installOrRemoveApps(mActivity, AgreementSettings.getInstance().getAccessToken(mActivity), appNames, false, new AppService.InstallCallback() {
            @Override
            public void onSuccess(InstallOrRemoveAppResponseJson json) {
                // Success doesn't update the tile directly; reloadAppState looks the app up first
                // and removes it from there.
                reloadAppState();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Failures go to the shared handler for the App module and the tile stays as it
                // is.
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.App, errorCode, errorMsg);
            }
        });
    }

    /**
     * Requests the opposite of this tile's current editMode. Returning true consumes the long
     * press, so no tap fires after it.
     */
    private boolean onItemLongClick(View view) {
        if (null != appRemoveListener) {
            appRemoveListener.setRemoveMode(!editMode);
        }

        return true;
    }


    private void openSystemApp() {
        SystemApp systemApp = (SystemApp)this.app;

        FileOpenUtils.openSystemApp(getContext(), systemApp);
    }

    private void openServiceApp() {
        // The service session, scoped to the app's org, is saved before the chat screen for mAppId
        // starts.
        SessionBuilder sessionBuilder = SessionBuilder.create(SessionType.Service, app).setOrgId(app.mOrgId);
        SessionManager.getInstance().saveSession(sessionBuilder);

        Intent intent = ChatDetailActivity.getIntent(getContext(), app.mAppId);
        intent.putExtra("return_back", true);
        mActivity.startActivity(intent);
        // The slide transition must follow startActivity directly for the platform to apply it.
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * Four outcomes: no package name gives a toast; not installed and no download URL gives a
     * toast; not installed with a URL installs an already downloaded APK or starts a download;
     * installed launches the app.
     */
    private void openNativeApp() {
        NativeApp nativeApp = (NativeApp) app;
        if (StringUtils.isEmpty(nativeApp.mPackageName)) {
            ToastUtil.showToast("\u4e0d\u6b63\u786e\u7684\u539f\u751f\u5e94\u7528\uff0c\u672a\u6307\u5b9a\u5305\u540d");
            return;
        }

        //无法下载
        if (!AtworkApplication.getInstalledApps().contains(nativeApp.mPackageName) && StringUtils.isEmpty(nativeApp.mDownloadUrl)) {
            ToastUtil.showToast("\u672a\u5b89\u88c5\u4e14\u672a\u6307\u5b9a\u4e0b\u8f7d\u5730\u5740");
            return;
        }

        // Whether the app is installed comes from AtworkApplication's list of installed packages,
        // not from a new package-manager query.
        if (!AtworkApplication.getInstalledApps().contains(nativeApp.mPackageName) && !StringUtils.isEmpty(nativeApp.mDownloadUrl)) {
            String[] downloadedFiles = KeyboardUtils.listDownloadedFiles(mActivity);
            // A finished download is found only by file name, the app name plus .apk; an app named
            // Notes matches Notes.apk in the user's download folder.
            String fileName = nativeApp.mAppName + ".apk";
            //直接打开
            if (null != downloadedFiles && Arrays.asList(downloadedFiles).contains(fileName)) {
                String apkFileName = FileConfigHelper.getInstance().getUserDownloadPath(LoginUserInfo.getInstance().getLoginUserUserName(mActivity))
                        + "/" + fileName;
                FileOpener.getInstance().openFile(apkFileName, false, this::openDownloadedApk);
                return;
            }

            //下载中，退出
            if (((NativeApp)app).mDownloadStatus == 1) {
                return;
            }

            NativeAppDownloadManager nativeAppDownloadManager = NativeAppDownloadManager.getInstance();
            NativeAppDownloadManager.DownloadAppInfo downloadAppInfo = new NativeAppDownloadManager.DownloadAppInfo(mActivity, nativeApp);
            ((NativeApp)app).mDownloadStatus = 1;
            downloadAppInfo.status = NativeAppDownloadManager.DownLoadStatus.STATUS_DOWNLOADING;
            // Stored under mAppId, the same key that the callback returns from getMsgId and passes
            // to updateProgress.
            nativeAppDownloadManager.downloadAppInfoMap.put(nativeApp.mAppId, downloadAppInfo);
            // Redraws the tile in the downloading state before the request goes out.
            nativeAppDownloadManager.refreshState(getContext(), nativeApp, appContainer, nativeAppBackgroundLayout, nativeAppStatusView, nativeAppProgressView);
            nativeAppDownloadManager.startDownload(getContext(), nativeApp, downloadAppInfo, new MediaCenterNetManager.UploadCallback() {
                @Override
                public String getMsgId() {
                    return nativeApp.mAppId;
                }

                @Override
                public void onSuccess() {
                    // Marks the file as downloaded but not installed, then refreshState redraws
                    // the tile.
                    downloadAppInfo.status = NativeAppDownloadManager.DownLoadStatus.STATUS_DOWNLOADED_NOT_INSTALL;

                    nativeAppDownloadManager.refreshState(getContext(), nativeApp, appContainer, nativeAppBackgroundLayout, nativeAppStatusView, nativeAppProgressView);

                }

                @Override
                public void onFailure(int errorCode, String errorMsg, boolean isParseResponse) {

                    // The flag and status are reset before any early return, so a later tap can
                    // start the download again.
                    nativeApp.mDownloadStatus = 0;
                    downloadAppInfo.status = NativeAppDownloadManager.DownLoadStatus.STATUS_NOT_INSTALL;

                    nativeAppDownloadManager.refreshState(getContext(), nativeApp, appContainer, nativeAppBackgroundLayout, nativeAppStatusView, nativeAppProgressView);

                    // A -99 code with a null message ends here without the failure toast.
                    if (errorCode == -99 && null == errorMsg) {
                        return;

                    }

                    ToastUtil.showToast(getContext().getString(R.string.download_native_app_fail));
                }

                @Override
                public void onProgress(double progressPercent) {
                    // The percentage is cut to a whole number, e.g. 42.7 is passed as 42.
                    nativeAppDownloadManager.updateProgress(nativeApp.mAppId, nativeAppProgressView, (long) progressPercent, NativeAppDownloadManager.DownLoadStatus.STATUS_DOWNLOADING);
                }
            });

            return;
        }


        // Installed apps are launched by package name.
        FileOpenUtils.launchNativeApp(getContext(), nativeApp.mPackageName, true, app);

    }

    private void openDownloadedApk(String apkFileName) {
        FileOpenUtils.installApk(getContext(), apkFileName);
    }


    private void openLocalApp() {
        // Without a mail listener a local app tap does nothing. After the listener gets the app,
        // the session found for mAppId, if any, is marked read.
        if(k9MailListener != null) {
            LocalApp localApp = (LocalApp)app;

            k9MailListener.onAppClick(localApp);

            Session session = SessionManager.getInstance().findSession(localApp.mAppId, null);
            if(session != null) {
                SessionManager.getInstance().markSessionRead(session.identifier);

            }
        }
    }

    /**
     * Runs after the server confirms removal; onFound hands the group and app to the listener,
     * onFail only shows a toast.
     */
    public void reloadAppState() {
        AppSearcher.getInstance().searchApp(this.app.mAppId, new AppSearcher.AppSearchCallback() {
            @Override
            public void onFound() {
                // Uses the listener without a null check, so setAppRemoveListener must have been
                // called before a server removal.
                appRemoveListener.removeApp(appDataModel, app);
                // the removed app's session is deleted as well
                SessionManager.getInstance().deleteSession(app.mAppId);
            }

            @Override
            public void onFail() {
                ToastUtil.showToast(getResources().getString(R.string.remove_app_fail));
            }
        });
    }

    private void initData() {

    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as root attaches the layout's views directly under this
        // RelativeLayout.
        View view = inflater.inflate(R.layout.item_grid_apps_child, this);
        iconBackgroundView = view.findViewById(R.id.v_icon_bg);
        appIconView = (ImageView) view.findViewById(R.id.app_icon);
        appNameView = (TextView) view.findViewById(R.id.app_name);
        appRemoveView = (ImageView) view.findViewById(R.id.app_remove);
        appContainer = (RelativeLayout)view.findViewById(R.id.app_container);
        nativeAppBackgroundLayout = (RelativeLayout)view.findViewById(R.id.native_app_background);
        nativeAppProgressView = (TextView)view.findViewById(R.id.native_app_progress);
        nativeAppStatusView = (TextView)view.findViewById(R.id.native_app_status);
        lightNoticeView = (LightNoticeItemView) view.findViewById(R.id.app_item_view);
    }

    public void bindApp(AppGroup appGroup, App app, boolean isEditMode) {

        // Must run before this.app is replaced, since it compares against the previously bound
        // app.
        final boolean isAppChanged = isAppChanged(app);

        this.editMode = isEditMode;
        this.app = app;
        this.appDataModel = appGroup;

        appNameView.setText(app.mAppName);


        if (isEditMode) {
            appRemoveView.setVisibility(View.VISIBLE);

            // In edit mode the notice badge is hidden for every type.
            lightNoticeView.setVisibility(GONE);


        } else {
            appRemoveView.setVisibility(View.GONE);

            // Outside edit mode, non-light apps hide the badge; light apps decide below through
            // updateNotice.
            if (!(app instanceof LightApp)) {
                lightNoticeView.setVisibility(GONE);
            }


        }


        if (app instanceof NativeApp) {
            nativeAppStatusView.setTag(((NativeApp)app).mAppId);

            NativeAppDownloadManager nativeAppDownloadManager = NativeAppDownloadManager.getInstance();

            // Draws the native app's download or install state into the container, overlay, status
            // and progress views.
            nativeAppDownloadManager.refreshState(getContext(), (NativeApp)app, appContainer, nativeAppBackgroundLayout, nativeAppStatusView, nativeAppProgressView);

        } else {
            // Non-native apps never show the download overlay.
            nativeAppBackgroundLayout.setVisibility(GONE);
        }

        if (app instanceof LightApp) {
            // The notice is looked up by the current domain id and the app id; null means there is
            // no notice.
            LightNoticeData lightNoticeData = TabNoticeCache.getInstance().getAppNotice(AppManager.getDomainId(), app.mAppId);
            updateNotice(lightNoticeData);

        }



        // The change flag goes to the icon helper so it knows whether a different app is now
        // bound.
        AppIconHelper.loadAppIcon(getContext(), app, appIconView, isAppChanged);

    }

    /**
     * True on the first bind or when equals reports a different app; binding an equal app again
     * gives false.
     */
    private boolean isAppChanged(App app) {
        if (this.app == null || !this.app.equals(app)) {
            return true;
        }

        return false;
    }


    /**
     * The badge shows only outside edit mode with non-null data; null data hides it and leaves the
     * view's earlier data as it was.
     */
    private void updateNotice(@Nullable LightNoticeData noticeData) {

        if (null != noticeData) {
            lightNoticeView.setNoticeData(noticeData);
        }

        if (!this.editMode && null != noticeData) {
            lightNoticeView.setVisibility(VISIBLE);

        } else {

            lightNoticeView.setVisibility(GONE);
        }


    }

    /**
     * Needed before a native uninstall or server removal, since those paths use the listener
     * without a null check.
     */
    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }

    /**
     * Only local apps use this listener.
     */
    public void setOnK9MailClickListener(BaseFragment.MailClickListener mailClickListener) {
        this.k9MailListener = mailClickListener;
    }
}
