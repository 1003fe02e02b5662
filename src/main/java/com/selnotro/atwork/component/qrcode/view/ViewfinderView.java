/*
 * Draws a scan overlay from the camera manager's framing rectangle: four half-transparent black
 * bands around it and a white outline on it. The public methods only invalidate the view, and
 * setCameraManager also stores the manager. Each redraw therefore reads the current rectangle.
 */
package com.selnotro.atwork.component.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selnotro.atwork.qrcode.zxing.camera.CameraManager;

/**
 * Darkens the preview outside the frame the code is looked for in and outlines the frame.
 */
public class ViewfinderView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CameraManager mCameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
        invalidate();
    }

    /** Switches the frame between the QR square and the barcode strip. */
    public void setQrcodeFrame(boolean qrcodeFrame) {
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == mCameraManager) {
            return;
        }
        Rect frame = mCameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x80000000);
        // The bands do not overlap: the top and bottom bands span the full width, while the left
        // and right bands cover only the frame's rows. For a 1080x1920 view and a frame of (240,
        // 600, 840, 1200), the top band covers y 0–600 across the whole width. The side bands
        // cover x 0–240 and x 840–1080 between y 600 and 1200, and the bottom band covers y
        // 1200–1920 across the whole width.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(frame, mPaint);
    }
}
