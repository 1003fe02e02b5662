/*
 * Shows a front-facing camera preview with an animated scanning light overlay. On tap it captures
 * a photo, crops it to the area under the overlay, compresses it, saves it as a JPEG and returns
 * the path to the host activity. bindViews supplies the views and onViewCreated wires the shutter
 * button. onResume sizes the preview, opens the camera, starts the animation and installs the
 * capture listener. The captured bytes are processed in an AsyncTask on a shared thread pool,
 * which sets imagePath; onPostExecute then sets the activity result and finishes. onPause closes
 * the camera and onDestroy destroys it.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.support.BaseFragment;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

public class FaceCameraFragment extends BaseFragment{

    private ImageView faceCameraButton;
    private ImageView scanningLightView;
    private CameraView cameraView;
    private LinearLayout scanningLightLayout;
    /**
     * Reloaded and restarted on every resume.
     */
    private Animation animation = null ;

    /**
     * Written on the background thread in cropAndSave and read on the main thread by
     * finishWithResult, after the task completes.
     */
    private String imagePath; // 图片路径
    private String imageBase64; // 图片Base64
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button must already be bound by bindViews. A tap calls takePicture, whose result
        // goes to the listener installed in initView.
        registerListener() ;
    }

    private void registerListener() {
        faceCameraButton.setOnClickListener(view -> cameraView.takePicture());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, because onPause closes the camera and it has to be reopened.
        initView();
    }

    // 初始化视图
    private void initView() {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
        double screenHeight = ScreenUtil.getScreenHeight(getActivity());
        // The preview takes 70% of the screen height, truncated to an int. For example, a 2000 px
        // screen gives a 1400 px preview.
        lp.height = (int) (screenHeight * 0.7);
        cameraView.setLayoutParams(lp);

        cameraView.setFacing(Facing.FRONT);
        cameraView.setZoom(0f);
        // The camera is opened only if it is not already open, so a resume while it is open does
        // not reopen it.
        if (!cameraView.isOpened()) {
            cameraView.open();
        }
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_scanning_light);
        scanningLightView.startAnimation(animation);


        loadingDialog = new LoadingDialog(getActivity());
        // A new LoadingDialog and a new listener are created on every resume; the previous
        // listener is removed first.
        cameraView.clearCameraListeners();
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                try {
                    // The dialog shows before the crop starts. cropAndSave returns as soon as the
                    // background work is queued.
                    loadingDialog.show(false);
                    cropAndSave(result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void cropAndSave(final byte[] imageData) {
        // The activity is captured on the calling thread, and the background step uses it to find
        // the image directory.
        final Activity activity = getActivity();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AtworkDebugLogger.d("capture", "capture finish");

                Bitmap bitmap = BitmapUtil.decode(imageData);

                Rect rect = getScanningRect();
                int viewHeight = getViewHeight();
                int viewWidth = getViewWidth();
                // These factors map overlay coordinates in the preview to bitmap pixels. For a
                // 1080x1920 bitmap in a 540x960 view both are 2.0, so an overlay of
                // 100,200,440,600 becomes 200,400,880,1200.
                float widthScale = bitmap.getWidth()  / (float)viewWidth;
                float heightScale = bitmap.getHeight() / (float)viewHeight;

                int scaleW = (int)(rect.left * widthScale);
                int scaleTop =  (int)(rect.top * heightScale);
                int scaleRight = (int)(rect.right * widthScale);
                int scaleBottom = (int)(rect.bottom * heightScale);
                rect.set(scaleW, scaleTop, scaleRight, scaleBottom);

                int x = rect.left;
                int y = rect.top;
                int width = rect.width();
                int height = rect.height();

                // If the crop would reach or pass the right edge, the full width from x 0 is used
                // instead. For example, x 200 with width 900 on a 1080 wide bitmap gives 1100 ≥
                // 1080, so the crop becomes x 0 and width 1080.
                if (x + width >= bitmap.getWidth()) {
                    width = bitmap.getWidth();
                    x = 0;
                }

                // The same rule applies vertically: reaching or passing the bottom edge falls back
                // to the full height from y 0.
                if (y + height >= bitmap.getHeight()) {
                    height = bitmap.getHeight();
                    y = 0;
                }

                Bitmap croppedBitmap = Bitmap.createBitmap(
                        bitmap, x, y, width, height);

                //compress
                imagePath = FileConfigHelper.getInstance().getImageDirectory(activity) + System.currentTimeMillis() +".jpg";
                // imagePath, set just above from the image directory and the current time in
                // milliseconds, names the file that receives the compressed bytes.
                Bitmap compressBitmap = BitmapUtil.compressBitmap(croppedBitmap);
                byte[] data = BitmapUtil.toByteArray(compressBitmap);

                AtworkDebugLogger.d("capture", "sys_ing capture path：" + imagePath);
                FileSaveUtil.writeFile(false, imagePath, data);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // If the fragment is no longer attached when the task ends, no result is set and
                // nothing finishes.
                if (getActivity() == null) {
                    return;
                }
                finishWithResult();
            }

        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private int getViewHeight() {
        return cameraView.getHeight();
    }

    private int getViewWidth() {
        return cameraView.getWidth();
    }

    private Rect getScanningRect() {
        return new Rect(scanningLightLayout.getLeft(), scanningLightLayout.getTop(), scanningLightLayout.getRight(), scanningLightLayout.getBottom());
    }

    /**
     * Returns imagePath and imageBase64 under "data_img_path" and "data_img_base64" in a RESULT_OK
     * intent, then finishes. Both loading dialogs are dismissed before finish.
     */
    private void finishWithResult() {
        loadingDialog.dismiss();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        Intent intent = new Intent();
        intent.putExtra("data_img_path", imagePath);
        intent.putExtra("data_img_base64", imageBase64);
        getActivity().setResult(Activity.RESULT_OK, intent);

        loadingDialog.dismiss();
        finish();
    }

    @Override
    public void onPause() {
        // Closing here pairs with the open in initView on the next resume.
        cameraView.close();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        cameraView.destroy();
        super.onDestroy();
    }

    @Override
    protected void bindViews(View rootView) {
        faceCameraButton = (ImageView) rootView.findViewById(R.id.iv_face_camera);
        scanningLightView = (ImageView) rootView.findViewById(R.id.iv_scanning_light);
        cameraView = (CameraView) rootView.findViewById(R.id.camera_face_take_picture);
        scanningLightLayout = (LinearLayout) rootView.findViewById(R.id.ll_scanning_light);
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes without setting a result here.
        finish();
        return true;
    }
}
