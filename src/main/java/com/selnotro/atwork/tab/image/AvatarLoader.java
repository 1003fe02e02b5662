/*
 * A single shared instance loads an image URL into an ImageView through ImageLoaderUtil, cached in
 * memory and on disk, with a corner radius chosen by type.
 */
package com.selnotro.atwork.tab.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selnotro.atwork.utils.ImageLoaderUtil;

/**
 * Shows avatars: round (type 1) or square corners (other types).
 */
public class AvatarLoader {

    private static final AvatarLoader sInstance = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return sInstance;
    }

    public void display(ImageView imageView, String url, int type) {
        // The options are rebuilt on every call. A radius of 180 pixels makes a circle only for
        // images up to 360 pixels across.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(1 == type ? 180 : 8))
                .build();
        ImageLoaderUtil.displayImage(url, imageView, options);
    }
}
