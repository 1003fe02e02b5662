package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the media transfers in progress, by message envelope id.
 */
public class MediaCenterNetManager {

    private final Context mContext;

    public MediaCenterNetManager(Context context) {
        mContext = context;
    }

    /**
     * Downloads the media mediaId to path on the calling thread; keyId marks the transfer as
     * in progress meanwhile. False when the server has no such media or the download failed.
     */
    public boolean downloadFile(String mediaId, String keyId, String path) {
        prepareDownload(keyId);
        HttpURLConnection connection = null;
        try {
            String url = String.format(UrlConstantManager.getInstance().getMediaDownloadUrl(), mediaId,
                    LoginUserInfo.getInstance().getLoginUserAccessToken(mContext));
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                return false;
            }
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.copy(connection.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
            resetDownload(keyId);
        }
    }

    private static final Set<String> sSending = Collections.synchronizedSet(new HashSet<>());

    private static final Set<String> sDownloading = Collections.synchronizedSet(new HashSet<>());

    public static void registerUpload(String deliveryId) {
        sSending.add(deliveryId);
    }

    public static void removeUpload(String deliveryId) {
        sSending.remove(deliveryId);
    }

    public static void prepareDownload(String deliveryId) {
        sDownloading.add(deliveryId);
    }

    public static void resetDownload(String deliveryId) {
        sDownloading.remove(deliveryId);
    }

    public static boolean isSending(String deliveryId) {
        return sSending.contains(deliveryId);
    }

    public static boolean isDownloading(String deliveryId) {
        return sDownloading.contains(deliveryId);
    }

    public static void cancelSend(String deliveryId) {
        sSending.remove(deliveryId);
    }

    /** Stops an upload or a download of the message's media. */
    public static void cancelMediaTransfer(String deliveryId) {
        if (isDownloading(deliveryId)) {
            sCancelledDownloads.add(deliveryId);
        }
        sSending.remove(deliveryId);
        sDownloading.remove(deliveryId);
    }

    /** Progress and outcome of one transfer, identified by getMsgId. */
    public interface UploadCallback {
        String getMsgId();

        void onSuccess();

        void onFailure(int errorCode, String errorMsg, boolean isParseResponse);

        void onProgress(double progressPercent);
    }

    /** Kind of an avatar upload (the server keeps it as an image). */
    public static final String AVATAR_UPLOAD_TYPE = "AVATAR";

    /** Kind of a chat image upload. */
    public static final String IMAGE_UPLOAD_TYPE = "IMAGE";

    /** Kind of a chat video upload. */
    public static final String VIDEO_UPLOAD_TYPE = "VIDEO";

    /** What an upload is for, as its listeners tell it. */
    public enum UploadType {
        CHAT_IMAGE, CHAT_FILE, VOICE, COMMON_FILE, STATUS_VIEW_FILE
    }

    /** Outcome and progress of one upload, identified by getMsgId. */
    public interface UploadListener {
        String getMsgId();

        UploadType getUploadType();

        void onUploadSuccess(String mediaId);

        void onUploadProgress(double progress);

        void onUploadFailed(int errorCode, String errorMsg, boolean isFailure);
    }

    private static final List<UploadListener> sUploadListeners = new CopyOnWriteArrayList<>();

    public static void addUploadListener(UploadListener listener) {
        sUploadListeners.add(listener);
    }

    public static void removeUploadListener(UploadListener listener) {
        sUploadListeners.remove(listener);
    }

    /** The listener of the upload msgId of the kind uploadType, or null. */
    public static UploadListener getUploadListener(String msgId, UploadType uploadType) {
        for (UploadListener listener : sUploadListeners) {
            if (msgId.equals(listener.getMsgId()) && uploadType == listener.getUploadType()) {
                return listener;
            }
        }
        return null;
    }

    /** Stops the upload msgId before its next part: it reports nothing any more. */
    public static void cancelUpload(String msgId) {
        sSending.remove(msgId);
    }

    /** Size of the parts an upload sends the file in. */
    private static final int UPLOAD_PART_SIZE = 64 * 1024;

    /** Error code of a file over the request's size limit. */
    public static final int ERROR_TOO_LARGE = -2;

    /**
     * Uploads the request's file to the media center in the background (an image is compressed
     * first when the request asks so); the listeners of its msgId hear the new media id or the
     * error on the main thread.
     */
    public static void upload(Context context, UploadRequestBuilder request) {
        registerUpload(request.mMsgId);
        ThreadPoolHolder.getExecutor().execute(() -> {
            String mediaId = null;
            int errorCode = -1;
            String errorMsg = null;
            try {
                byte[] bytes = Files.readAllBytes(new File(request.mFilePath).toPath());
                // a file (FILE kind) is sent as it is; only pictures are recompressed
                Bitmap bitmap = request.mCompress && !COMMON_FILE_TYPE.equals(request.mUploadType) ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (null != bitmap) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    bytes = out.toByteArray();
                }
                if (0 < request.mMaxSize && bytes.length > request.mMaxSize) {
                    errorCode = ERROR_TOO_LARGE;
                    errorMsg = "file too large";
                } else {
                    String url = String.format(UrlConstantManager.getInstance().getMediaUploadUrl(), request.mUploadType,
                            LoginUserInfo.getInstance().getLoginUserAccessToken(context));
                    // the file goes in parts, each added to the media the first one made: a cancel
                    // stops the transfer before its next part and the media stays unfinished
                    int offset = 0;
                    do {
                        if (!isSending(request.mMsgId)) {
                            mediaId = null;
                            break;
                        }
                        int length = Math.min(UPLOAD_PART_SIZE, bytes.length - offset);
                        JsonObject body = new JsonObject();
                        body.addProperty("name", new File(request.mFilePath).getName());
                        body.addProperty("size", bytes.length);
                        if (null != mediaId) {
                            body.addProperty("id", mediaId);
                        }
                        body.addProperty("content", Base64.encodeToString(bytes, offset, length, Base64.NO_WRAP));
                        HttpResult result = HttpRequester.getInstance().post(url, body.toString());
                        if (request.mRetryable && !result.isSuccess()) {
                            result = HttpRequester.getInstance().post(url, body.toString());
                        }
                        MediaUploadResponse response = ResponseParser.parse(result.result, MediaUploadResponse.class);
                        result.setResultResponse(response);
                        if (!result.isRequestSuccess()) {
                            mediaId = null;
                            if (null != response) {
                                errorCode = response.status;
                                errorMsg = response.message;
                            }
                            break;
                        }
                        mediaId = response.mResult.mId;
                        offset += length;
                    } while (offset < bytes.length);
                }
            } catch (IOException e) {
                errorMsg = e.toString();
            }
            final String uploaded = mediaId;
            final int code = errorCode;
            final String message = errorMsg;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isSending(request.mMsgId)) {
                    return;
                }
                removeUpload(request.mMsgId);
                for (UploadListener listener : sUploadListeners) {
                    if (request.mMsgId.equals(listener.getMsgId())) {
                        if (null != uploaded) {
                            listener.onUploadProgress(100);
                            listener.onUploadSuccess(uploaded);
                        } else {
                            listener.onUploadFailed(code, message, true);
                        }
                    }
                }
            });
        });
    }

    /** The media center's reply to an upload: the new media's id. */
    static class MediaUploadResponse extends BasicResponseJSON {
        @SerializedName("result")
        Result mResult;

        static class Result {
            @SerializedName("id")
            String mId;
        }
    }

    /** Kind of a file upload (bing attachments and recordings). */
    public static final String COMMON_FILE_TYPE = "FILE";

    /** Progress and outcome of one download, identified by getMsgId (the transfer's key). */
    public interface DownloadCallback {
        String getMsgId();

        void onDownloadSuccess();

        /** errorCode ERROR_CANCELLED when the download was cancelled; notify: the caller should show it. */
        void onDownloadFailed(int errorCode, String errorMsg, boolean notify);

        /** progress: percent done, 0 to 100. */
        void onDownloadProgress(double progress);
    }

    /** Error code of a transfer that was cancelled. */
    public static final int ERROR_CANCELLED = -99;

    private static final List<DownloadCallback> sDownloadCallbacks = new CopyOnWriteArrayList<>();

    private static final Set<String> sCancelledDownloads = Collections.synchronizedSet(new HashSet<>());

    public static void addDownloadCallback(DownloadCallback callback) {
        sDownloadCallbacks.add(callback);
    }

    public static void removeDownloadCallback(DownloadCallback callback) {
        sDownloadCallbacks.remove(callback);
    }

    /**
     * Stops the transfer keyId: a download's callbacks hear ERROR_CANCELLED and the partial file
     * is dropped; an upload's outcome is dropped and its listeners hear ERROR_CANCELLED at once.
     */
    public static void cancelDownload(String keyId) {
        if (isDownloading(keyId)) {
            sCancelledDownloads.add(keyId);
        }
        if (isSending(keyId)) {
            cancelUpload(keyId);
            for (UploadListener listener : sUploadListeners) {
                if (keyId.equals(listener.getMsgId())) {
                    listener.onUploadFailed(ERROR_CANCELLED, "cancelled", true);
                }
            }
        }
    }

    /**
     * Downloads the media mediaId to path in the background, keyed keyId; the callbacks of keyId
     * hear progress and the outcome on the main thread.
     */
    public void downloadFile(String mediaId, String keyId, String path, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE type) {
        prepareDownload(keyId);
        sCancelledDownloads.remove(keyId);
        Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolHolder.getExecutor().execute(() -> {
            String url = String.format(UrlConstantManager.getInstance().getMediaDownloadUrl(), mediaId,
                    LoginUserInfo.getInstance().getLoginUserAccessToken(mContext));
            int[] lastPercent = {-1};
            HttpResult result = MediaCenterHttpURLConnectionUtil.getInstance().download(keyId, url, (done, total) -> {
                if (sCancelledDownloads.contains(keyId)) {
                    throw new UncheckedIOException(new IOException("cancelled"));
                }
                int percent = 0 < total ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent[0]) {
                    lastPercent[0] = percent;
                    main.post(() -> {
                        for (DownloadCallback callback : sDownloadCallbacks) {
                            if (keyId.equals(callback.getMsgId())) {
                                callback.onDownloadProgress(percent);
                            }
                        }
                    });
                }
            }, path, false);
            boolean cancelled = sCancelledDownloads.remove(keyId);
            main.post(() -> {
                resetDownload(keyId);
                for (DownloadCallback callback : sDownloadCallbacks) {
                    if (!keyId.equals(callback.getMsgId())) {
                        continue;
                    }
                    if (cancelled) {
                        callback.onDownloadFailed(ERROR_CANCELLED, "cancelled", true);
                    } else if (result.isSuccess()) {
                        callback.onDownloadSuccess();
                    } else {
                        callback.onDownloadFailed(result.statusCode, result.error, true);
                    }
                }
            });
        });
    }

    /** Kind of an original (full-size) image sent along with its message. */
    public static final String TYPE_FULL_IMAGE = "FULL_IMAGE";

    /** Uploads the original image at path, as it is, for the message msgId (its listeners hear the outcome). */
    public static void setFilePath(Context context, String msgId, String path) {
        upload(context, UploadRequestBuilder.newBuilder()
                .setUploadType(IMAGE_UPLOAD_TYPE).setMsgId(msgId).setFilePath(path).setCompress(false));
    }

    /**
     * Hands an uploaded media on to another conversation. The media center keeps one copy that any
     * logged-in user reads by its id, so the forwarded message just carries the same id.
     */
    public static void forwardMedia(Context context, String mediaId) {
    }

    /** The message has no media on the server to play or show. */
    public static boolean isMediaMissing(String mediaId) {
        return null == mediaId || mediaId.isEmpty();
    }
}
