package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selnotro.atwork.AtworkApplication;

/**
 * Loads images from URLs into views (Universal Image Loader).
 */
public class ImageLoaderUtil {

    public interface ImageLoadCallback {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    public static synchronized void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** Memory cache only: a new URL is fetched again. */
    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        initImageLoader(AtworkApplication.baseContext);
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void loadImage(String url, ImageView imageView, DisplayImageOptions options, ImageLoadCallback callback) {
        initImageLoader(AtworkApplication.baseContext);
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onSuccess(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onFail();
            }
        });
    }

    /** The download URL of a media id for the login user; "" for an empty id. */
    public static String getMediaUrl(String mediaId) {
        if (null == mediaId || mediaId.isEmpty()) {
            return "";
        }
        return String.format(com.selnotro.atwork.api.sdk.ApiConfig.getInstance().getMediaDownloadUrl(), mediaId,
                com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(AtworkApplication.baseContext));
    }

    /** Loads the image (a URL, or else a media id) into memory and hands it to the callback on the main thread. */
    public static void loadImage(String mediaIdOrUrl, final ImageLoadCallback callback) {
        initImageLoader(AtworkApplication.baseContext);
        String url = null != mediaIdOrUrl && (mediaIdOrUrl.startsWith("http://") || mediaIdOrUrl.startsWith("https://")
                || mediaIdOrUrl.startsWith("file://") || mediaIdOrUrl.startsWith("drawable://")) ? mediaIdOrUrl : getMediaUrl(mediaIdOrUrl);
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (null == loadedImage) {
                    callback.onFail();
                } else {
                    callback.onSuccess(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onFail();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.onFail();
            }
        });
    }

    // me tab rows (wt-10)

    /** Shows loadingResId while loading and when the image fails. */
    public static DisplayImageOptions getLoadingOptions(int loadingResId) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(loadingResId).showImageOnFail(loadingResId).showImageForEmptyUri(loadingResId).build();
    }

    /** An image at a web address (http/https). */
    public static void displayImageByUrl(String url, ImageView imageView, DisplayImageOptions options) {
        displayImage(url, imageView, options);
    }
}
