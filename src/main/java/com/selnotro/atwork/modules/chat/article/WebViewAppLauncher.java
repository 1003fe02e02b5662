/*
 * Opens a light app in WebViewActivity, either looked up from a session or passed in directly.
 * When the app supports offline mode but its package is not on disk, the package is downloaded
 * first behind a loading dialog. The activity starts only after the download succeeds. On failure,
 * an alert offers a retry that restarts the download.
 */
package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.OfflinePackageManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

/**
 * 根据对应的 app 数据打开 WebViewActivity
 *
 */
public class WebViewAppLauncher {

  public static void openAppFromSession(Context context, Session session, WebViewControlAction action) {

    // Only a LightApp result opens anything; other app kinds and lookup failures do nothing.
    AppManager.getInstance().queryApp(context, session.identifier, session.orgId, new AppManager.AppCallback() {
      @Override
      public void onSuccess(@NonNull App app) {
        if (app instanceof LightApp) {
          openLightApp(context, (LightApp) app, action);

        }
      }

      @Override
      public void onFail(int errorCode, String errorMsg) {

      }
    });

  }

  public static void openLightApp(final Context context, final LightApp lightApp, final WebViewControlAction action) {
    // The app is set on the action before the intent is built from that action.
    action.setLightApp(lightApp);
    final Intent intent = WebViewActivity.getIntent(context, action);

    // Online apps, and offline apps whose package path already exists, start at once.
    if(lightApp.isOfflineEnabled() && !FileUtils.exists(OfflinePackageUtil.getOfflinePackagePath(context, lightApp))) {
      startLightAppWhenOnline(context, lightApp, intent);
    } else {
      context.startActivity(intent);
    }
  }

  public static void startLightAppWhenOnline(final Context context, LightApp lightApp, final Intent intent) {

    final LoadingDialog loadingDialog = new LoadingDialog(context);
    // Each retry from the alert calls this method again, so every attempt creates a new loading
    // dialog and a new download.
    OfflinePackageManager.downloadOfflinePackage(context, lightApp, new OfflinePackageManager.OnDownloadListener() {
      @Override
      public void onStart() {
        loadingDialog.show(false);
      }

      @Override
      public void onSuccess() {
        loadingDialog.dismiss();
        context.startActivity(intent);
      }

      @Override
      public void onError() {
        loadingDialog.dismiss();

        // The alert's confirm button runs retryStart, which repeats the whole download path with
        // the same intent.
        new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE)
            .setContent(R.string.offline_failed)
            .setPositiveText(R.string.retry)
            .setOnConfirmListener(listener -> retryStart(context, lightApp, intent, listener))
            .show();
      }

      private void retryStart(Context context, LightApp lightApp, Intent intent, AlertDialogListener listener) {
        startLightAppWhenOnline(context, lightApp, intent);
      }
    });
  }
}
