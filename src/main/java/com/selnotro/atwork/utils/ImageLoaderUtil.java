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
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

/**
 * Loads images (by media id or URL) with Universal Image Loader.
 */
public class ImageLoaderUtil {

    /** Sets up the loader once; every load calls it. */
    public static synchronized void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(AtworkApplication.baseContext));
        }
    }

    /** The download URL of a media id for the login user; "" for an empty id. */
    public static String getMediaUrl(String mediaId) {
        if (StringUtils.isEmpty(mediaId)) {
            return "";
        }
        return String.format(ApiConfig.getInstance().getMediaDownloadUrl(), mediaId, LoginUserInfo.getInstance().getLoginUserAccessToken(AtworkApplication.baseContext));
    }

    /** A URL stays as it is, a local path becomes a file URL; anything else is taken as a media id. */
    private static String toUrl(String mediaIdOrUrl) {
        if (null != mediaIdOrUrl && mediaIdOrUrl.startsWith("/")) {
            return "file://" + mediaIdOrUrl;
        }
        if (null != mediaIdOrUrl && (mediaIdOrUrl.startsWith("http://") || mediaIdOrUrl.startsWith("https://") || mediaIdOrUrl.startsWith("file://") || mediaIdOrUrl.startsWith("drawable://"))) {
            return mediaIdOrUrl;
        }
        return getMediaUrl(mediaIdOrUrl);
    }

    /** Loads the image into memory and hands it to the callback on the main thread. */
    public static void loadImage(String mediaIdOrUrl, final ImageLoadCallback callback) {
        initImageLoader();
        ImageLoader.getInstance().loadImage(toUrl(mediaIdOrUrl), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (null == loadedImage) {
                    callback.onImageLoadFailed();
                } else {
                    callback.onImageLoaded(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onImageLoadFailed();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.onImageLoadFailed();
            }
        });
    }

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);

        void onImageLoadFailed();
    }

    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    /** Shows the image at url (or of a media id) in the view. */
    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        initImageLoader();
        ImageLoader.getInstance().displayImage(toUrl(url), imageView, options);
    }

    public static void initImageLoader(Context context) {
        initImageLoader();
    }

    /** Shows the image in the view and tells the callback how loading ended. */
    public static void loadImage(String url, ImageView imageView, DisplayImageOptions options, final ImageLoadCallback callback) {
        initImageLoader();
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (null == loadedImage) {
                    callback.onImageLoadFailed();
                } else {
                    callback.onImageLoaded(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onImageLoadFailed();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.onImageLoadFailed();
            }
        };
        // without a view the image is only loaded (the callback gets it)
        if (null == imageView) {
            ImageLoader.getInstance().loadImage(toUrl(url), options, listener);
        } else {
            ImageLoader.getInstance().displayImage(toUrl(url), imageView, options, listener);
        }
    }

    /** Shows the placeholder image while loading and when loading fails. */
    public static DisplayImageOptions getDisplayOptions(int placeholderResId) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId).showImageOnFail(placeholderResId).build();
    }

    /** Options from the memory cache, disk cache and EXIF rotation switches. */
    public static DisplayImageOptions buildOptions(boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif) {
        return new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk).considerExifParams(considerExif).build();
    }

    // me tab rows

    /** Shows loadingResId while loading and when the image fails. */
    public static DisplayImageOptions getLoadingOptions(int loadingResId) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(loadingResId).showImageOnFail(loadingResId).showImageForEmptyUri(loadingResId).build();
    }

    /** An image at a web address (http/https). */
    public static void displayImageByUrl(String url, ImageView imageView, DisplayImageOptions options) {
        displayImage(url, imageView, options);
    }

    /** Options showing the placeholder while loading and when the image is missing or fails; -1: none. */
    public static DisplayImageOptions getImageOptions(int loadingRes, int failRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true);
        if (-1 != loadingRes) {
            builder.showImageOnLoading(loadingRes).showImageForEmptyUri(loadingRes);
        }
        if (-1 != failRes) {
            builder.showImageOnFail(failRes);
        }
        return builder.build();
    }

    /** An organization's logo: the default picture while loading or when none. */
    public static DisplayImageOptions buildOrgLogoOptions() {
        return getDisplayOptions(R.mipmap.default_photo);
    }
}
