/*
 * Runs a camera preview through the android.hardware.Camera API and saves each photo taken as a
 * timestamped JPEG in the app's image directory, announcing it to the media scanner. onResume
 * opens camera 0, sets a 90 degree orientation, starts preview and autofocus, and hands the camera
 * to CameraPreview. onPause stops and releases it. The button calls takePicture, whose JPEG
 * callback starts SavePhotoTask for the disk write and restarts the preview, which takePicture
 * leaves stopped. bindViews must have run before onViewCreated, since registerListener uses the
 * button it binds.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.camera.CameraPreview;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.modules.common.activity.AtworkCamera;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class TakePhotoFragment extends BaseFragment {

    private static final String TAG = AtworkCamera.class.getSimpleName();

    /**
     * Null while no camera is open, including after a failed open. The click listener and onPause
     * both check for this.
     */
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private CameraPreview cameraPreview;
    private FrameLayout cameraLayout;
    private Button takePhotoButton;

    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_atwork_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListener() ;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing is opened on devices that report no camera; otherwise camera 0 is used.
        if(Camera.getNumberOfCameras() > 0) {

            try {
                mCamera = Camera.open(0);

                Camera.Parameters params = mCamera.getParameters();
                // params is used only by the pre-8 branch of setCameraRotation.
                setCameraRotation(params, mCamera);

                mCamera.startPreview();
                mCamera.autoFocus(autoFocusCallback);
                cameraPreview.setCamera(mCamera);
            } catch(RuntimeException e) {
                ToastUtil.showToast(getString(R.string.camera_not_found));
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.stopPreview();
            // The preview is detached before release, so it is not left holding a released camera.
            cameraPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }

    @Override
    protected void bindViews(View rootView) {
        mSurfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
        takePhotoButton = (Button) rootView.findViewById(R.id.take_photo);
        // The preview is built around the inflated SurfaceView, added into camera_layout, and
        // keeps the screen on while shown.
        cameraPreview = new CameraPreview(mActivity, mSurfaceView);
        cameraLayout = (FrameLayout) rootView.findViewById(R.id.camera_layout);
        cameraLayout.addView(cameraPreview);
        cameraPreview.setKeepScreenOn(true);

    }

    private void registerListener() {
        takePhotoButton.setOnClickListener(v -> {
            // Taps are ignored while no camera is open.
            if (mCamera == null) {
                return;
            }
            mCamera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
        });
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if(success) {
                // When a focus succeeds, any pending one-shot preview callback is cleared.
                mCamera.setOneShotPreviewCallback(null);
            }
        }
    };

    /**
     * 拍照完成后回调：在异步任务中保存图片，然后重新开启预览。
     */
    private Camera.PictureCallback jpegPictureCallback = (bytes, camera) -> {

        // The write runs in an AsyncTask so the camera callback does not block on disk I/O. The
        // JPEG bytes arrive as the task's first parameter.
        new SavePhotoTask().execute(bytes);

        //好了要重新开启预览窗口
        restartPreview();

        Log.d(TAG, "onPictureTaken - jpeg");
    };

    private void restartPreview() {
        // Needs mCamera non-null. This holds because the JPEG callback only fires after
        // takePicture on an open camera.
        mCamera.startPreview();
        mCamera.autoFocus(autoFocusCallback);
        cameraPreview.setCamera(mCamera);
    }

    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * The shutter and raw callbacks are empty; only the JPEG callback does any work.
     */
    private Camera.ShutterCallback shutterCallback = () -> {

    };

    private Camera.PictureCallback rawPictureCallback = (bytes, camera) -> {

    };

    /**
     * 在后台线程中把图片数据写入文件，并通知图库更新。
     */
    private class SavePhotoTask extends AsyncTask<byte[], String, String> {

        @Override
        protected String doInBackground(byte[]... bytes) {
            try {
                File file = new File(FileConfigHelper.getInstance().getImageDirectory(mActivity)) ;

                // The name is the current time in milliseconds, so a time of 1234567 ms gives
                // 1234567.jpg.
                String fileName = String.format("%d.jpg", System.currentTimeMillis());
                File photo = new File(file,fileName) ;

                FileOutputStream fos = new FileOutputStream(photo.getPath());

                // If write or flush throws, the finally block closes the stream and deletes the
                // partial file. The exception then reaches the IOException catch.
                boolean written = false;
                try {
                    fos.write(bytes[0]);
                    fos.flush();
                    written = true;
                } finally {
                    fos.close();
                    if (!written) {
                        photo.delete();
                    }
                }

                // This point is reached only after a complete write, so the media scanner is only
                // told about whole files.
                Log.d(TAG, "onPictureTaken - wrote bytes: " + bytes[0].length + " to " + photo.getAbsolutePath());

                //通知图库 更新
                scanMediaFile(photo) ;


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The returned value is null and nothing reads it.
            return null;
        }
    }

    private void setCameraRotation(Camera.Parameters parameters, Camera camera) {
        // The SDK level is parsed from the Build.VERSION.SDK string. Level 8 and above rotate the
        // display by 90 through setDisplayOrientation; older levels set the rotation on the
        // parameters.
        int sdk = Integer.parseInt(Build.VERSION.SDK);
        if (sdk >= 8) setCameraDisplayOrientation(camera, 90);
        else parameters.setRotation(90);
    }

    private void setCameraDisplayOrientation(Camera camera, int angle) {
        Method downPolymorphic;
        try {
            // setDisplayOrientation(int) is looked up by reflection, and any failure in the lookup
            // or the call is only logged.
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (downPolymorphic != null) downPolymorphic.invoke(camera, angle);
        } catch (Exception e1) {
            Log.e("Came_e", "图像出错");
        }
    }

}
