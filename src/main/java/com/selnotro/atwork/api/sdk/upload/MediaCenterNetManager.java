package com.selnotro.atwork.api.sdk.upload;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the media transfers in progress, by message envelope id.
 */
public class MediaCenterNetManager {

    private final android.content.Context mContext;

    public MediaCenterNetManager(android.content.Context context) {
        mContext = context;
    }

    /**
     * Downloads the media mediaId to path on the calling thread; keyId marks the transfer as
     * in progress meanwhile. False when the server has no such media or the download failed.
     */
    public boolean downloadFile(String mediaId, String keyId, String path) {
        prepareDownload(keyId);
        java.net.HttpURLConnection connection = null;
        try {
            String url = String.format(com.selnotro.atwork.api.sdk.UrlConstantManager.getInstance().getMediaDownloadUrl(), mediaId,
                    com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(mContext));
            connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (200 != connection.getResponseCode()) {
                return false;
            }
            java.io.File file = new java.io.File(path);
            file.getParentFile().mkdirs();
            java.nio.file.Files.copy(connection.getInputStream(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (java.io.IOException e) {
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
}
