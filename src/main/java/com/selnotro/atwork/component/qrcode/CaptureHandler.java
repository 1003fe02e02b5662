/*
 * Decodes barcodes from a live camera preview with a ZXing MultiFormatReader, one frame at a time.
 * The constructor builds the hints, starts a decode thread with its own Handler, starts the
 * preview and requests the first frame for that handler. decode runs on that thread and posts
 * success or failure back to this handler on the main thread. A failure requests the next frame, a
 * success ends the loop and passes the result to the host, and quit stops the preview and the
 * thread.
 */
package com.selnotro.atwork.component.qrcode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selnotro.atwork.qrcode.zxing.QrcodeScanHost;
import com.selnotro.atwork.qrcode.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs a live scan: asks the camera for one preview frame at a time, decodes it on a thread of
 * its own and, on the main thread, hands a found code to the host or asks for the next frame.
 */
public class CaptureHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final QrcodeScanHost mHost;

    private final CameraManager mCameraManager;

    private final HandlerThread mDecodeThread = new HandlerThread("qrcode-decode");

    private final Handler mDecodeHandler;

    private final MultiFormatReader mReader = new MultiFormatReader();

    /**
     * Cleared on the first success and by quit; once it is false, handleMessage drops any result
     * or failure that still arrives.
     */
    private boolean mRunning = true;

    public CaptureHandler(QrcodeScanHost host, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
                          String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        mHost = host;
        mCameraManager = cameraManager;
        // Caller hints are copied first, so explicit formats and character set override the same
        // keys from baseHints.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (null != baseHints) {
            hints.putAll(baseHints);
        }
        if (null != decodeFormats && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (null != characterSet) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
        // The thread must be started before getLooper is called, because the decode Handler is
        // built on that looper.
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (DECODE == message.what) {
                    // arg1 and arg2 carry the frame's width and height.
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        mCameraManager.startPreview();
        mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(mCameraManager.buildLuminanceSource(data, width, height))));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Reset after every attempt, whether it found a code or not, so no reader state from
            // one frame carries into the next.
            mReader.reset();
        }
        obtainMessage(null == result ? DECODE_FAILED : DECODE_SUCCEEDED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (!mRunning) {
            return;
        }
        if (DECODE_SUCCEEDED == message.what) {
            mRunning = false;
            mHost.handleResult((Result) message.obj, null);
        } else if (DECODE_FAILED == message.what) {
            // Exactly one new frame is requested after each failed decode, so at most one frame is
            // decoded at a time.
            mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
        }
    }

    /** Stops the scan: no more frames, and the decode thread ends. */
    public void quit() {
        mRunning = false;
        mCameraManager.stopPreview();
        mDecodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
