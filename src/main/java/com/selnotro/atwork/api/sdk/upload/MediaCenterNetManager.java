package com.selnotro.atwork.api.sdk.upload;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the media transfers in progress, by message envelope id.
 */
public class MediaCenterNetManager {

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
}
