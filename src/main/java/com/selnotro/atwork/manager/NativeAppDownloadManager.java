/*
 * Keeps each native app's download state (activity, app, status, percent) in a concurrent map
 * keyed by app id. refreshState renders that state onto a grid cell's overlay, and updateProgress
 * writes a percent and status into the map for it to read. startDownload runs the APK download on
 * a pool thread into the file named by getApkPath and reports through the caller's UploadCallback
 * on the main thread.
 */
package com.selnotro.atwork.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads native apps' APKs into the user's download folder (as "<app name>.apk") and shows each
 * app's state over its grid cell: not installed, downloading (with percent), downloaded.
 */
public class NativeAppDownloadManager {

    private static final NativeAppDownloadManager sInstance = new NativeAppDownloadManager();

    /** The download state of each native app, by app id. */
    public final Map<String, DownloadAppInfo> downloadAppInfoMap = new ConcurrentHashMap<>();

    public static NativeAppDownloadManager getInstance() {
        return sInstance;
    }

    public enum DownLoadStatus {
        STATUS_NOT_INSTALL, STATUS_DOWNLOADING, STATUS_DOWNLOADED_NOT_INSTALL
    }

    public static class DownloadAppInfo {
        public final Activity activity;
        public final NativeApp app;
        /**
         * A new entry starts as not installed at 0 percent; in the code shown here, status changes
         * only through updateProgress.
         */
        public DownLoadStatus status = DownLoadStatus.STATUS_NOT_INSTALL;
        public long progress;

        public DownloadAppInfo(Activity activity, NativeApp app) {
            this.activity = activity;
            this.app = app;
        }
    }

    /** Where the app's APK is kept. */
    public static String getApkPath(Context context, NativeApp app) {
        // E.g. user name u1 and app name Notes give "<u1's download folder>/Notes.apk"; two apps
        // with the same name share one file.
        return FileConfigHelper.getInstance().getUserDownloadPath(LoginUserInfo.getInstance().getLoginUserUserName(context)) + "/" + app.mAppName + ".apk";
    }

    /** Shows the app's state over its cell; an installed app shows none. */
    public void refreshState(Context context, NativeApp app, RelativeLayout appContainer, RelativeLayout backgroundLayout, TextView statusView, TextView progressView) {
        // An installed package hides the overlay whatever state the map still holds for it.
        if (AtworkApplication.getInstalledApps().contains(app.mPackageName)) {
            backgroundLayout.setVisibility(View.GONE);
            return;
        }
        DownloadAppInfo info = downloadAppInfoMap.get(app.mAppId);
        // With no entry the default branch runs, so info is dereferenced only in the downloading
        // case, where it is known to be non-null.
        DownLoadStatus status = null == info ? DownLoadStatus.STATUS_NOT_INSTALL : info.status;
        backgroundLayout.setVisibility(View.VISIBLE);
        switch (status) {
            case STATUS_DOWNLOADING:
                statusView.setText(R.string.native_app_downloading);
                progressView.setVisibility(View.VISIBLE);
                // A progress of 42 shows as "42%".
                progressView.setText(info.progress + "%");
                break;
            case STATUS_DOWNLOADED_NOT_INSTALL:
                statusView.setText(R.string.native_app_downloaded);
                progressView.setVisibility(View.GONE);
                break;
            default:
                statusView.setText(R.string.native_app_not_installed);
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /** Shows a running download's percent, if the view still shows that app. */
    public void updateProgress(String appId, TextView progressView, long progress, DownLoadStatus status) {
        DownloadAppInfo info = downloadAppInfoMap.get(appId);
        // An app without an entry still gets its view text updated; only the map write is skipped.
        if (null != info) {
            info.progress = progress;
            info.status = status;
        }
        progressView.setText(progress + "%");
    }

    /** Downloads the APK (a server path is taken relative to the API address); the callback hears on the main thread. */
    public void startDownload(Context context, NativeApp app, DownloadAppInfo info, MediaCenterNetManager.UploadCallback callback) {
        // A full http or https address is used as is. Anything else is appended to the API address
        // with the login user's token, e.g. "/apps/notes.apk" becomes "<api
        // url>/apps/notes.apk?access_token=<token>".
        String url = app.mDownloadUrl.startsWith("http://") || app.mDownloadUrl.startsWith("https://")
                ? app.mDownloadUrl
                : UrlConstantManager.getInstance().getApiUrl() + app.mDownloadUrl + "?access_token=" + LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String path = getApkPath(context, app);
        new AsyncTask<Void, Double, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return MediaCenterHttpURLConnectionUtil.getInstance().download(callback.getMsgId(), url, (done, total) -> {
                    // An unknown or zero total publishes nothing, which also keeps the division
                    // off zero; 512 of 2048 bytes publishes 25.
                    if (total > 0) {
                        publishProgress(done * 100 / total);
                    }
                }, path, AppConfig.DOWNLOAD_OPTION);
            }

            @Override
            protected void onProgressUpdate(Double... values) {
                // Runs on the main thread, so the callback may touch views.
                callback.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    // Success sets only the percent in the entry; its status is left as it was.
                    info.progress = 100;
                    callback.onSuccess();
                } else {
                    callback.onFailure(httpResult.statusCode, httpResult.error, false);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }
}
