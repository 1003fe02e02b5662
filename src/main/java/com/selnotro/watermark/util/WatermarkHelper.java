package com.selnotro.watermark.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * Puts a watermark (the login user's name, repeated on slanted rows) over a view's area.
 */
public class WatermarkHelper {

    private static final int DEFAULT_TEXT_SIZE_PX = 36;

    /**
     * Sets the watermark as the view's background; textSize -1 takes the default size.
     */
    public static void addWatermark(Activity activity, View view, int textSize, int color) {
        String text = LoginUserInfo.getInstance().getLoginUserRealUserName(activity);
        if (TextUtils.isEmpty(text)) {
            text = LoginUserInfo.getInstance().getLoginUserId(activity);
        }
        view.setBackground(new WatermarkDrawable(null == text ? "" : text, textSize > 0 ? textSize : DEFAULT_TEXT_SIZE_PX, color));
    }

    /** The dropbox/session watermark of a source: the login user's name in faint black. */
    public static void showWatermark(Activity activity, View view, String sourceId) {
        addWatermark(activity, view, -1, 0x1E000000);
    }

    /** The drawable with the text, so a screen can tell which watermark a view shows. */
    public static class WatermarkDrawable extends Drawable {

        public final String text;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WatermarkDrawable(String text, int textSize, int color) {
            this.text = text;
            mPaint.setColor(color);
            mPaint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.save();
            canvas.rotate(-30, bounds.centerX(), bounds.centerY());
            float step = mPaint.getTextSize() * 4;
            float width = Math.max(1, mPaint.measureText(text)) + step;
            for (float y = -bounds.height(); y < bounds.height() * 2; y += step) {
                for (float x = -bounds.width(); x < bounds.width() * 2; x += width) {
                    canvas.drawText(text, x, y, mPaint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
