package com.selnotro.atwork.qrcode.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.selnotro.atwork.qrcode.zxing.camera.CameraManager;

/**
 * The screen a live scan runs in: its activity, camera and handler, and what it does with a
 * decoded code.
 */
public interface QrcodeScanHost {

    Activity getScanActivity();

    CameraManager getCameraManager();

    Handler getHandler();

    void handleResult(Result result, Bitmap barcode);
}
