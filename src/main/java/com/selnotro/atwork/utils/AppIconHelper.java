package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.App;

/**
 * Shows an app's icon: the default icon at once, then the app's own once it is loaded.
 */
public class AppIconHelper {

    /** changed: the view showed another app before, so its old icon must go. */
    public static void loadAppIcon(Context context, App app, ImageView iconView, boolean changed) {
        if (changed) {
            iconView.setImageResource(R.drawable.default_app);
        }
        iconView.setTag(app.mAppId);
        if (TextUtils.isEmpty(app.mAvatar)) {
            return;
        }
        ImageLoaderUtil.loadImage(app.mAvatar, new ImageLoaderUtil.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // the view may show another app by now
                if (app.mAppId.equals(iconView.getTag())) {
                    iconView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onImageLoadFailed() {
            }
        });
    }
}
