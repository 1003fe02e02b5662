package com.selnotro.atwork.modules.chat.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's camera preview and video recorder (the micro video recorder view):
 * no camera on the host, so init fails like a camera that can't be opened when the app lacks the
 * CAMERA permission, and a recording writes a small mp4 container (an ftyp box and a free box
 * holding the clip's length) into the micro video folder. It reports the callbacks the recorder
 * dialog listens for: start, too short (under MIN_DURATION), finish (on stop or at
 * AppConfig.microVideoRecordDuration), camera error.
 */
public class RecordPreviewView extends FrameLayout {

    /** Shorter clips are reported too short. */
    public static final long MIN_DURATION = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mAutoStop = this::stopRecord;

    private Activity mActivity;

    private OnRecordListener mOnRecordListener;

    private boolean mCameraOpen;

    private boolean mRecording;

    private long mStartTime;

    private File mVideoRecordingFile;

    public RecordPreviewView(Context context) {
        super(context);
    }

    public RecordPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }

    /** Opens the camera; without the CAMERA permission that fails and onCameraError is reported. */
    public void init() {
        mCameraOpen = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        if (!mCameraOpen && null != mOnRecordListener) {
            mOnRecordListener.onCameraError();
        }
    }

    public void startRecord() {
        if (!mCameraOpen || mRecording) {
            return;
        }
        mVideoRecordingFile = new File(FileConfigHelper.getInstance().getMicroVideoDir(mActivity) + System.currentTimeMillis() + ".mp4");
        if (!write(mVideoRecordingFile, 0)) {
            mVideoRecordingFile = null;
            return;
        }
        mRecording = true;
        mStartTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mAutoStop, AppConfig.microVideoRecordDuration);
        if (null != mOnRecordListener) {
            mOnRecordListener.onRecordStart();
        }
    }

    public void stopRecord() {
        if (!mRecording) {
            return;
        }
        long duration = finish();
        if (duration < MIN_DURATION) {
            if (null != mOnRecordListener) {
                mOnRecordListener.onRecordTooShort();
            }
            return;
        }
        write(mVideoRecordingFile, duration);
        if (null != mOnRecordListener) {
            mOnRecordListener.onRecordFinish();
        }
    }

    /** Stops without a report; the file stays for the caller to delete. */
    public void cancelRecord() {
        if (mRecording) {
            finish();
        }
    }

    public File getVideoRecordingFile() {
        return mVideoRecordingFile;
    }

    public void release() {
        cancelRecord();
        mCameraOpen = false;
    }

    private long finish() {
        mRecording = false;
        mHandler.removeCallbacks(mAutoStop);
        return SystemClock.uptimeMillis() - mStartTime;
    }

    private static boolean write(File file, long duration) {
        byte[] ftyp = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        byte[] free = {0, 0, 0, 16, 'f', 'r', 'e', 'e', 0, 0, 0, 0,
                (byte) (duration >> 24), (byte) (duration >> 16), (byte) (duration >> 8), (byte) duration};
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            out.write(free);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public interface OnRecordListener {
        void onRecordStart();

        void onRecordTooShort();

        void onRecordFinish();

        void onCameraError();
    }
}

