/*
 * Connects a camera's preview output to a SurfaceView's holder once both exist. The holder's
 * callbacks track whether the surface is ready, and setCamera stores the camera. Both paths end in
 * attach, so they may come in either order, and whichever comes second makes the connection.
 */
package com.selnotro.atwork.component.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Puts a camera's preview on a surface: once both the surface and the camera are there, the
 * camera draws into it; a null camera stops that.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    private final SurfaceHolder mHolder;

    private Camera mCamera;

    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; attach does nothing while it is
     * false, since the holder has no surface to draw into yet.
     */
    private boolean mSurfaceReady;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
        attach();
    }

    private void attach() {
        if (null == mCamera || !mSurfaceReady) {
            return;
        }
        try {
            // An IOException here is only printed, so the preview stays unconnected until attach
            // runs again.
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        attach();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
