/*
 * Fetches a discussion's QR content and encodes it as a bitmap, and routes a scanned code's text
 * to the screen that handles it. Both blocking server calls run in AsyncTasks on the shared thread
 * pool with the application context. Their results are handled in onPostExecute on the main
 * thread, where listeners are called and screens are started.
 */
package com.selnotro.atwork.modules.qrcode.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeApi;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.GroupScanAddActivity;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.qrcode.zxing.encode.ZxingQrCodeLoader;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Fetches a discussion's join code from the server and draws it as a QR code image.
 */
public class QrCodeRequestManager {

    /**
     * Edge length in pixels of the square QR bitmap; it is passed to the encoder as both the width
     * and the height.
     */
    static final int QR_SIZE = 400;

    private static final QrCodeRequestManager sInstance = new QrCodeRequestManager();

    public static QrCodeRequestManager getInstance() {
        return sInstance;
    }

    /** domainId: the discussion's domain (the server knows it by the id). */
    @SuppressLint("StaticFieldLeak")
    public void getDiscussionQrCode(Context context, String discussionId, String domainId, QrCodeApi.OnQrCodeListener listener) {
        Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                HttpResult httpResult = QrCodeApi.getInstance().requestDiscussionQrCodeSync(appContext, discussionId);
                Bitmap bitmap = null;
                if (httpResult.isRequestSuccess()) {
                    bitmap = ZxingQrCodeLoader.encode(((QrCodeApi.QrCodeResponse) httpResult.resultResponse).mQrCode.mContent, QR_SIZE, QR_SIZE);
                }
                // Index 0 always holds the HttpResult and index 1 holds the bitmap, or null when
                // the request failed; onPostExecute reads them by these positions.
                return new Object[]{httpResult, bitmap};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                HttpResult httpResult = (HttpResult) result[0];
                // A bitmap means success, and the expiry time comes from the same response.
                // Otherwise the server's own status and message are reported when it answered, and
                // the HTTP status code and error when it did not.
                if (null != result[1]) {
                    listener.onSuccess((Bitmap) result[1], ((QrCodeApi.QrCodeResponse) httpResult.resultResponse).mQrCode.mExpireTime);
                } else if (null != httpResult.resultResponse) {
                    listener.networkFail(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    listener.networkFail(httpResult.statusCode, httpResult.error);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * Opens what a scanned code names and closes the scan screen: a group's join code (asked of
     * the server) opens joining the group, a web address the web view, any other text the
     * result screen.
     */
    @SuppressLint("StaticFieldLeak")
    public void handleScanResult(Activity activity, String resultContent) {
        Uri uri = Uri.parse(resultContent);
        if (null != uri.getScheme() && !uri.isOpaque() && null != uri.getQueryParameter("token")) {
            Context appContext = activity.getApplicationContext();
            new AsyncTask<Void, Void, HttpResult>() {
                @Override
                protected HttpResult doInBackground(Void... voids) {
                    return QrCodeApi.getInstance().requestQrCodeInfoSync(appContext, resultContent);
                }

                @Override
                protected void onPostExecute(HttpResult httpResult) {
                    // On success the group-join screen opens and the scan screen closes; on
                    // failure a toast or the error handler reports it, and the scan screen stays
                    // open.
                    if (httpResult.isRequestSuccess()) {
                        activity.startActivity(GroupScanAddActivity.getIntent(activity,
                                ((QrCodeApi.QrCodeInfoResponse) httpResult.resultResponse).mInfo));
                        activity.finish();
                    } else if (null != httpResult.resultResponse) {
                        ToastUtil.showToast(httpResult.resultResponse.message);
                    } else {
                        ErrorHandleUtil.handleError(httpResult.statusCode, httpResult.error);
                    }
                }
            }.executeOnExecutor(ThreadPoolHolder.getExecutor());
            return;
        }
        // Plain text such as "hello" has no scheme, and an opaque link such as mailto:x has no
        // query token, so both end on the result screen; the scheme check ignores case.
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            activity.startActivity(WebViewActivity.getIntent(activity,
                    WebViewControlAction.newAction().setUrl(resultContent)));
        } else {
            activity.startActivity(ScanResultActivity.getIntent(activity, resultContent));
        }
        activity.finish();
    }
}
