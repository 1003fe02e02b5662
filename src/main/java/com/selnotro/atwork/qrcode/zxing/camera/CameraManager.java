package com.selnotro.atwork.qrcode.zxing.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera while scanning: opens it onto the preview surface, hands single preview frames
 * to the decoder, and switches the torch and the frame between QR (square) and barcode (wide).
 */
public class CameraManager {

    private final Context mContext;

    private Camera mCamera;

    private boolean mPreviewing;

    private boolean mQrcodeMode = true;

    public CameraManager(Context context) {
        mContext = context;
    }

    /** Opens the camera onto the surface; IOException when the surface can't take it. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (null == mCamera) {
            mCamera = Camera.open();
            if (null == mCamera) {
                throw new IOException("no camera");
            }
        }
        mCamera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (null != mCamera) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void release() {
        closeDriver();
    }

    public Camera getCamera() {
        return mCamera;
    }

    public synchronized void startPreview() {
        if (null != mCamera && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (null != mCamera && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (obj: the bytes, arg1/arg2: size). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (null != mCamera && mPreviewing) {
            mCamera.setOneShotPreviewCallback((data, camera) -> {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            });
        }
    }

    /** Tells handler (message what, arg1 1 or 0) whether this camera has a torch to offer. */
    public void registerFlashStateHandler(Handler handler, int what) {
        List<String> modes = null == mCamera ? null : mCamera.getParameters().getSupportedFlashModes();
        boolean hasTorch = null != modes && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        handler.obtainMessage(what, hasTorch ? 1 : 0, 0).sendToTarget();
    }

    public void setFlashLight(boolean on) {
        if (null == mCamera) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    public void setQrcodeMode(boolean qrcodeMode) {
        mQrcodeMode = qrcodeMode;
    }

    public boolean isQrcodeMode() {
        return mQrcodeMode;
    }

    /** Turns the preview upright for the activity's rotation (cameraId: the camera's id). */
    public void adjustOrientation(Activity activity, int cameraId) {
        if (null == mCamera) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Math.min(cameraId, Camera.getNumberOfCameras() - 1), info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = Surface.ROTATION_90 == rotation ? 90 : Surface.ROTATION_180 == rotation ? 180 : Surface.ROTATION_270 == rotation ? 270 : 0;
        mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
    }

    /** Where on screen the code is looked for: a centred square, or a wide strip for barcodes. */
    public Rect getFramingRect() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels * 5 / 8;
        int height = mQrcodeMode ? width : width / 3;
        int left = (metrics.widthPixels - width) / 2;
        int top = (metrics.heightPixels - height) / 3;
        return new Rect(left, top, left + width, top + height);
    }

    /** The frame's part inside the framing rect, as zxing reads it. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Rect rect = getFramingRect();
        int left = rect.left * width / Math.max(1, metrics.widthPixels);
        int top = rect.top * height / Math.max(1, metrics.heightPixels);
        int frameWidth = Math.min(width - left, rect.width() * width / Math.max(1, metrics.widthPixels));
        int frameHeight = Math.min(height - top, rect.height() * height / Math.max(1, metrics.heightPixels));
        return new PlanarYUVLuminanceSource(data, width, height, left, top, frameWidth, frameHeight, false);
    }
}
