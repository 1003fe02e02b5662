/*
 * Reports the start at once on the calling thread and downloads the light app's offline media to
 * its package path on a pool thread. It then reports exactly one of success or error on the main
 * thread.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Downloads a light app's offline package (its media on the server) to where
 * OfflinePackageUtil keeps it.
 */
public class OfflinePackageManager {

    public static void downloadOfflinePackage(Context context, LightApp lightApp, OnDownloadListener listener) {
        listener.onStart();
        String path = OfflinePackageUtil.getOfflinePackagePath(context, lightApp);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // A missing media id fails without any request; the download is tagged "offline-"
                // plus the app id, e.g. "offline-42".
                return null != lightApp.mOfflineMediaId
                        && new MediaCenterNetManager(context.getApplicationContext()).downloadFile(lightApp.mOfflineMediaId, "offline-" + lightApp.mAppId, path);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // doInBackground always yields true or false here, so the unboxing picks one
                // listener call.
                if (done) {
                    listener.onSuccess();
                } else {
                    listener.onError();
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnDownloadListener {
        void onStart();

        void onSuccess();

        void onError();
    }
}
