package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the photo editor library's fitting helper (cn.jarlen.photoedit, not served):
 * a(context, bitmap, view) is the bitmap scaled to the screen's width (never up), mutable.
 */
public class b {

    public static Bitmap a(Context context, Bitmap bitmap, View view) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (bitmap.getWidth() > width && width > 0) {
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
