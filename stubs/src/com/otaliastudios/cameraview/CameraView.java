package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.otaliastudios.cameraview.controls.Facing;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CameraView library's camera widget (com.otaliastudios:cameraview), which needs
 * a device camera: takePicture hands the listeners a JPEG of the picture the "device" sees —
 * sDevicePicture when set, else a plain frame the size of the view.
 */
public class CameraView extends FrameLayout {

    /** What the camera sees (set by whoever plays the device); null: a plain grey frame. */
    public static Bitmap sDevicePicture;

    private final List<CameraListener> mListeners = new ArrayList<>();

    private boolean mOpened;

    private Facing mFacing = Facing.BACK;

    private float mZoom;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFacing(Facing facing) {
        mFacing = facing;
    }

    public Facing getFacing() {
        return mFacing;
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open() {
        mOpened = true;
    }

    public void close() {
        mOpened = false;
    }

    public void destroy() {
        mOpened = false;
        mListeners.clear();
    }

    public void addCameraListener(CameraListener listener) {
        mListeners.add(listener);
    }

    public void clearCameraListeners() {
        mListeners.clear();
    }

    /** Takes a picture; the listeners get it on the main thread. Nothing while closed. */
    public void takePicture() {
        if (!mOpened) {
            return;
        }
        Bitmap picture = sDevicePicture;
        if (null == picture) {
            picture = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF808080);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        PictureResult result = new PictureResult(out.toByteArray());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CameraListener listener : new ArrayList<>(mListeners)) {
                listener.onPictureTaken(result);
            }
        });
    }
}
