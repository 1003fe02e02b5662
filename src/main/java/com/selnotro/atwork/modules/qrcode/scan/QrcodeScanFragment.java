/*
 * Runs a live camera scanner for QR codes and barcodes, and can also decode one image picked from
 * the album. Lifecycle callbacks drive the camera. onResume builds a CameraManager and opens the
 * camera at once if the surface survived a pause; otherwise it waits for surfaceCreated. onPause
 * stops the CaptureHandler and closes the driver. Album decodes run on a background task and
 * rejoin on the UI thread, and the decodingImage flag makes handleResult ignore other results
 * until that decode finishes. handleResult either returns the text to the calling activity or
 * hands it to QrCodeRequestManager.
 */
package com.selnotro.atwork.modules.qrcode.scan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.qrcode.CaptureHandler;
import com.selnotro.atwork.component.qrcode.view.ViewfinderView;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.qrcode.manager.QrCodeRequestManager;
import com.selnotro.atwork.qrcode.zxing.InactivityTimer;
import com.selnotro.atwork.qrcode.zxing.QrcodeScanHost;
import com.selnotro.atwork.qrcode.zxing.camera.CameraManager;
import com.selnotro.atwork.qrcode.zxing.decode.BitmapDecoder;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ViewSizeUtils;
import com.fsck.k9.activity.setup.a_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Implements SurfaceHolder.Callback so the camera is opened only once a preview surface exists,
 * and QrcodeScanHost to expose the activity, the camera manager and the capture handler.
 */
public class QrcodeScanFragment extends BaseFragment implements SurfaceHolder.Callback, QrcodeScanHost {

    private static final String TAG = "b";

    /**
     * 权限获取界面以及二维码识别界面
     */
    private RelativeLayout cameraView;

    /**
     * 二维码扫描取景器视图
     */
    private ViewfinderView viewfinderView;

    /**
     * 实时预览视图
     */
    private SurfaceView mSurfaceView;

    /**
     * 扫描提示语
     */
    private TextView scanTipView;

    /**
     * 标题后退按钮
     */
    private ImageView backBtn;

    /**
     * 垂直手机状态下的扫码提示
     */
    private ImageView verticalTipView;

    /**
     * 二维码扫描分析器
     */
    private CaptureHandler captureHandler;

    /**
     * 扫描分析时计时器
     */
    private InactivityTimer inactivityTimer;

    /**
     * playBeep is recomputed on each onResume from the ringer mode, while vibrate is set to true
     * there regardless of that mode.
     */
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    /**
     * 相机管理器,提供预览功能
     */
    private CameraManager cameraManager;

    /**
     * Both are passed to the CaptureHandler constructor, and onResume sets both back to null.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    /**
     * Surface 是否已创建
     */
    private boolean hasSurface;

    /**
     * 添加摄像头闪关灯以及提示语
     */
    private TextView turnLightView;
    private ImageView verticalLightView;
    private TextView qAndBView;
    private TextView barcodeView;

    /**
     * 添加图片按钮
     */
    private TextView photoAlbumView;

    private Handler handler = new Handler();
    /**
     * Follows the user's torch toggles; while it is true, updateFlashState ignores the camera's
     * flash messages so the close control stays visible.
     */
    private boolean flashOn = false;
    /**
     * Chooses the highlighted tab and which flash control is shown: the text control in QR mode,
     * the vertical icon in barcode mode.
     */
    private boolean isBarcodeMode = false;
    /**
     * True from the moment an album image is submitted until its decode callback runs on the UI
     * thread; handleResult returns early for the whole time.
     */
    private boolean decodingImage = false;

    private AudioManager mAudioManager;
    /**
     * Registered with the camera manager in initCamera. A message whose arg1 is 1 shows the flash
     * control and any other value hides it. onDestroy clears and nulls it.
     */
    private Handler flashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int flashState = msg.arg1;
            updateFlashState(flashState == 1);
        }
    };

    /**
     * Read from the arguments in onCreateView; together with nativeAction it decides in
     * handleResult whether the text goes back to the caller.
     */
    private boolean fromCordova;

    private boolean nativeAction;

    private Activity mActivity;
    /**
     * Rewinds the beep to position 0 after each play, so the next scan plays it from the start.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = ((mediaPlayer) -> {
        QrcodeScanFragment.seekToStart(mediaPlayer);
    });
    /**
     * Created once in onCreate and used only from decodeImage's worker thread.
     */
    private BitmapDecoder bitmapDecoder;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onAttach runs before onCreate, and onCreate passes it to
        // BitmapDecoder; the fragment also uses it for services, dialogs and finishing.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so onCreate and the
        // BitmapDecoder setup run once while the views are rebuilt.
        setRetainInstance(true);
        bitmapDecoder = new BitmapDecoder(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_scan, container, false);

        Bundle bundle = getArguments();

        // The keys are the ones written by putArguments. A missing key defaults to false, which
        // routes every result to QrCodeRequestManager.
        if (null != bundle) {
            fromCordova = bundle.getBoolean("DATA_FROM_CORDOVA", false);
            nativeAction = bundle.getBoolean("DATA_IS_NATIVE_ACTION", false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();

        // isBarcodeMode starts false, so the first call highlights the QR tab.
        updateTabState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTipLayout();

        // The surface counts as absent until surfaceCreated fires. Any earlier timer is shut down
        // before it is replaced, so a repeated call does not leave one running.
        hasSurface = false;
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        inactivityTimer = new InactivityTimer(mActivity);

        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 初始化相机管理器
        cameraManager = new CameraManager(AtworkApplication.baseContext);
        // A new CameraManager is built on every resume because onPause closed the previous driver,
        // and the viewfinder has to draw against the new one.
        viewfinderView.setCameraManager(cameraManager);

        // 初始化时,对Surface的检测
        SurfaceHolder surfaceHolder = this.mSurfaceView.getHolder();
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化相机
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // Camera preview needs this surface type on Android before 3.0; newer versions ignore
            // it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // These are reset after a possible initCamera call above, so that call still uses the
        // previous values.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // The beep plays only in normal ringer mode. Silent and vibrate modes suppress the sound,
        // but vibration still happens.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // The player is created only if none exists. A resume in silent mode skips it, and a later
        // resume in normal mode creates it.
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (captureHandler != null) {
            captureHandler.quit();
            // Nulling it makes initCamera build a fresh handler on the next resume.
            captureHandler = null;
        }

        // The camera is released on every pause, even when the surface survives; onResume reopens
        // it through the hasSurface branch.
        cameraManager.closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();

        // Pending messages are removed and the flash handler is nulled, so no late message reaches
        // the views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (null != flashHandler) {
            flashHandler.removeCallbacksAndMessages(null);
            flashHandler = null;
        }

        if (cameraManager != null) {
            cameraManager.release();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void findViews(View rootView) {
        cameraView = (RelativeLayout) rootView.findViewById(R.id.qr_camera_view);
        viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
        mSurfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        scanTipView = (TextView) rootView.findViewById(R.id.tv_scan_tip);
        backBtn = (ImageView) rootView.findViewById(R.id.back_btn);
        turnLightView = (TextView) rootView.findViewById(R.id.turn_light);
        verticalLightView = (ImageView) rootView.findViewById(R.id.barcode_vertical_light);
        qAndBView = (TextView) rootView.findViewById(R.id.q_and_b);
        barcodeView = (TextView) rootView.findViewById(R.id.barcode);
        photoAlbumView = (TextView) rootView.findViewById(R.id.photo_album);
        verticalTipView = (ImageView) rootView.findViewById(R.id.barcode_vertical_tip);
    }

    /**
     * Must be called before the fragment is added, because setArguments cannot be called once its
     * state is saved; onCreateView reads the same two keys.
     */
    public void putArguments(boolean fromCordova, boolean nativeAction) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("DATA_FROM_CORDOVA", fromCordova);
        bundle.putBoolean("DATA_IS_NATIVE_ACTION", nativeAction);
        setArguments(bundle);
    }

    /**
     * 消息返回
     */
    public void handleResult(Result result, Bitmap barcode) {
        // Drops results while an album image is being decoded; the album path clears the flag
        // before calling in.
        if (decodingImage) {
            return;
        }
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultContent = result.getText();
        Logger.e("result -> " + resultContent);

        // Example: with fromCordova true, nativeAction false and the text "abc", the activity
        // finishes with RESULT_OK and a "result" extra of "abc". Text starting with "EPASS-", or
        // any native action, goes to QrCodeRequestManager instead.
        if (!nativeAction && fromCordova && !resultContent.startsWith("EPASS-")) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", resultContent);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);

            getActivity().finish();
        } else {
            QrCodeRequestManager.getInstance().handleScanResult(mActivity, resultContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With a null intent both branches below are skipped, so a picker that returns no data
        // leaves the scanner unchanged.
        if (null == data) {
            return;
        }

        // An OK result for request 10020 closes the scanner.
        if (requestCode == 10020 && resultCode == Activity.RESULT_OK) {
            finish();
        }

        // 10021 is the album pick started by onPhotoAlbumClick; only the first selected image is
        // decoded.
        if (requestCode == 10021 &&  resultCode == Activity.RESULT_OK) {
            List<MediaItem> mediaItems = (List<MediaItem>)data.getSerializableExtra("GET_IMAGE_LIST_FLAG");
            if (CollectionUtils.isEmpty(mediaItems)) {
                return;
            }

            MediaItem mediaItem = mediaItems.get(0);
            scanTipView.setText(getText(R.string.recognizing));
            // The flag is raised before the background decode starts, so a live scan that
            // completes meanwhile is ignored.
            decodingImage = true;
            decodeImage(mediaItem, new DecodeCallback() {
                @Override
                public void onDecodeSuccess(Result result, Bitmap barcode) {
                    // The callbacks fire on the worker thread, so each one moves to the UI thread
                    // before touching views or the flag.
                    mActivity.runOnUiThread(() -> handleDecodeSuccess(result, barcode));
                }

                private void handleDecodeSuccess(Result result, Bitmap barcode) {
                    // Cleared before handleResult is called; otherwise handleResult's own guard
                    // would drop this result.
                    decodingImage = false;
                    handleResult(result, barcode);

                }

                @Override
                public void onDecodeFailed() {
                    mActivity.runOnUiThread(() -> handleDecodeFailed());
                }

                private void handleDecodeFailed() {
                    // On failure the normal scan tip comes back and a toast is shown, and live
                    // scanning carries on.
                    decodingImage = false;
                    scanTipView.setText(getText(R.string.scan_text));
                    ToastUtil.showToast(R.string.recognize_fail);
                }
            });
        }
    }

    /**
     * Opens the camera on the given surface, creates a CaptureHandler only if none exists, and
     * registers the flash handler. Any IOException or RuntimeException shows a dialog that ends
     * the activity.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats, null, characterSet, cameraManager);
            }
            cameraManager.registerFlashStateHandler(flashHandler, 1011);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            showCameraErrorDialog();
        } catch (RuntimeException e) {// 部分手机无法连接相机服务时会抛出运行时异常, 此时提示用户并退出
            e.printStackTrace();
            showCameraErrorDialog();
        }
    }

    /**
     * The dialog has no cancel button. Confirm and Back both dismiss it and finish the activity,
     * so the screen never stays open without a camera.
     */
    private void showCameraErrorDialog() {
        final AtworkAlertDialog permissionDialog = new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.tip_camera_fail_no_auth).hideCancelButton();
        permissionDialog.setOnConfirmListener(clickedDialog -> onErrorDialogConfirm(permissionDialog, clickedDialog));
        permissionDialog.setOnKeyListener((dialog, keyCode, event) -> onErrorDialogKey(permissionDialog, dialog, keyCode, event));
        permissionDialog.show();
    }

    private void onErrorDialogConfirm(AtworkAlertDialog permissionDialog, AlertDialogListener clickedDialog) {
        permissionDialog.dismiss();
        mActivity.finish();
    }

    /**
     * Consumes only Back and returns false for every other key, leaving them to default handling.
     */
    private boolean onErrorDialogKey(AtworkAlertDialog permissionDialog, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            permissionDialog.dismiss();
            mActivity.finish();

            return true;
        }

        return false;
    }

    public void resetViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    private void setupTipLayout() {
        // Sets the margin after the first layout pass, when the tip's height is known. Example: if
        // a_2.dz(mActivity) returns 1600 and the tip is 60 pixels high, the bottom margin is 1600
        // >> 2, that is 400, minus 60 plus 120, giving 460.
        scanTipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) scanTipView.getLayoutParams();

                layoutParams.setMargins(0, 0, 0,
                        (a_2.dz(mActivity) >> 2)
                                - scanTipView.getHeight() + 120);

                scanTipView.setLayoutParams(layoutParams);

                // The listener removes itself, so the margin is set once and later layouts do not
                // recompute it.
                scanTipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void registerListener() {
        // 返回注册返回按钮的监听器
        backBtn.setOnClickListener(this::onBackClick);

        // 注册闪关灯开启关闭的监听器
        turnLightView.setOnClickListener(v -> toggleFlash());

        verticalLightView.setOnClickListener(v -> toggleFlash());

        // 注册二维码以及条形码模式
        barcodeView.setOnClickListener(this::onBarcodeTabClick);

        // Switching to QR mode updates the camera manager, the viewfinder frame and the tabs
        // together. cameraManager must already exist, which onResume ensures.
        qAndBView.setOnClickListener(v -> {
            isBarcodeMode = false;
            cameraManager.setQrcodeMode(true);
            viewfinderView.setQrcodeFrame(true);

            updateTabState();
        });

        // 注册本地相册点击监听
        photoAlbumView.setOnClickListener(this::onPhotoAlbumClick);

        // 注册实时预览视图中的触摸事件监听
        mSurfaceView.setOnTouchListener(this::onCameraTouch);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Mirrors the QR tab handler: it puts the camera manager and the viewfinder into barcode mode,
     * then restyles the tabs.
     */
    private void onBarcodeTabClick(View v) {
        isBarcodeMode = true;
        cameraManager.setQrcodeMode(false);
        viewfinderView.setQrcodeFrame(false);

        updateTabState();
    }

    /**
     * Opens the full-mode media selector for images only; the pick comes back to onActivityResult
     * with request code 10021.
     */
    private void onPhotoAlbumClick(View v) {
        Intent intent = MediaSelectActivity.createIntent(AtworkApplication.baseContext);
        intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", true);
        intent.setType("image/*");
        startActivityForResult(intent, 10021);
    }

    /**
     * With two or more fingers, a second finger going down records the starting distance and each
     * move then zooms one step; with one finger, lifting it starts autofocus. Every touch is
     * consumed.
     */
    private boolean onCameraTouch(View v, MotionEvent event) {
        Camera.Parameters parameters = cameraManager.getCamera().getParameters();
        int action = event.getActionMasked();

        if (event.getPointerCount() > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // This baseline is what the first move is compared with; without it the first zoom
                // step would be measured against the previous pinch.
                lastPinchDistance = getPointerDistance(event);
            } else if (action == MotionEvent.ACTION_MOVE && parameters.isZoomSupported()) {
                // Any running autofocus is cancelled before the zoom parameters change.
                cameraManager.getCamera().cancelAutoFocus();
                handleZoom(event, parameters);
            }
        } else {
            if (action == MotionEvent.ACTION_UP) {
                // 处理手动对焦
                focusOnTouch(event, parameters);
            }
        }

        return true;
    }

    private void toggleFlash() {
        flashOn = !flashOn;
        // The camera manager switches the torch, then the icon and label are redrawn to offer the
        // opposite action.
        cameraManager.setFlashLight(flashOn);
        updateFlashUi();
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps the camera from being opened a second time if the callback fires while
        // the surface is already recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every size or format change, including the first one after the surface is
        // created.
        cameraManager.adjustOrientation(mActivity, 1);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is closed in onPause.
        hasSurface = false;

    }

    @Override
    public Activity getScanActivity() {
        return mActivity;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        // Null before initCamera succeeds and after onPause.
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Loads the raw beep into a prepared player on the music stream, at the current music volume.
     * On IOException the player is dropped, and playBeepAndVibrate then skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // The volume keys then adjust the music stream that the beep uses.
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);

            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource holds it.
                file.close();
                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds on every handled result.
            vibrator.vibrate(200L);
        }
    }

    private static void seekToStart(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }

    /**
     * 根据闪关灯显示状态更新ui
     */
    private void updateFlashState(boolean show) {
        if (flashOn) {
            // 如果闪光灯已经打开，则忽略这个消息
            return;
        }

        // Example: if the camera reports arg1 1 while the torch is off, the text control is shown
        // and updateFlashUi then picks the control for the current mode; any other value hides
        // both controls.
        if (show) {
            turnLightView.setVisibility(View.VISIBLE);
            updateFlashUi();

        } else {
            turnLightView.setVisibility(View.GONE);
            verticalLightView.setVisibility(View.GONE);
        }
    }

    /**
     * 二维码,条形码切换
     */
    private void updateTabState() {
        // The selected tab gets the blue text and its "selected" drawable. Barcode mode also
        // replaces the text tip with the vertical tip image.
        try {
            if (isBarcodeMode) {
                qAndBView.setCompoundDrawablesWithIntrinsicBounds(0, ViewSizeUtils.getDrawableId("q_and_b_unselect"), 0, 0);
                barcodeView.setCompoundDrawablesWithIntrinsicBounds(0, ViewSizeUtils.getDrawableId("barcode_selected"), 0, 0);

                barcodeView.setTextColor(mActivity.getResources().getColor(R.color.common_blue_bg));
                qAndBView.setTextColor(mActivity.getResources().getColor(R.color.white));

                scanTipView.setVisibility(View.GONE);
                verticalTipView.setVisibility(View.VISIBLE);

            } else {
                qAndBView.setCompoundDrawablesWithIntrinsicBounds(0, ViewSizeUtils.getDrawableId("q_and_b_selected"), 0, 0);
                barcodeView.setCompoundDrawablesWithIntrinsicBounds(0, ViewSizeUtils.getDrawableId("barcode_unselect"), 0, 0);

                barcodeView.setTextColor(mActivity.getResources().getColor(R.color.white));
                qAndBView.setTextColor(mActivity.getResources().getColor(R.color.common_blue_bg));

                scanTipView.setVisibility(View.VISIBLE);
                verticalTipView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据闪关灯开关更新ui
     */
    private void updateFlashUi() {
        // Shows one flash control per mode, then sets its icon and label to the action the next
        // tap performs: close when the torch is on, open when it is off.
        try {
            turnLightView.setVisibility(isBarcodeMode ? View.GONE : View.VISIBLE);
            verticalLightView.setVisibility(isBarcodeMode ? View.VISIBLE : View.GONE);

            if (flashOn) {
                verticalLightView.setBackgroundResource(R.mipmap.icon_qrcode_close);
                turnLightView.setCompoundDrawablesWithIntrinsicBounds(0, ViewSizeUtils.getDrawableId("icon_close_camera_light"), 0, 0);
                turnLightView.setText(getText(R.string.light_close));
            } else {
                verticalLightView.setBackgroundResource(R.mipmap.icon_qrcode_light);
                turnLightView.setCompoundDrawablesWithIntrinsicBounds(0, ViewSizeUtils.getDrawableId("icon_open_camera_light"), 0, 0);
                turnLightView.setText(getText(R.string.light_up));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the AsyncTask thread pool. It loads the file, passes it through a compress round
     * trip, decodes the result, and then calls the callback from the worker thread with either the
     * result and bitmap or a failure.
     */
    private void decodeImage(MediaItem mediaItem, DecodeCallback callback) {
        new AsyncTask<Void, Void, Result>(){
            @Override
            protected Result doInBackground(Void... params) {
                Result decodeResult = null;
                // decodeFile returns null for a missing or unreadable file, which leads to
                // onDecodeFailed.
                Bitmap bitmap = BitmapFactory.decodeFile(mediaItem.filePath);
                if (bitmap != null) {
                    // The compressed copy replaces the original, and that copy is both decoded and
                    // passed to the success callback.
                    bitmap = BitmapUtil.bytesToBitmap(FileSaveUtil.compressImage(BitmapUtil.bitmapToBytes(bitmap, false)));
                }
                if (bitmap != null) {
                    decodeResult = bitmapDecoder.decode(bitmap);
                }

                if (decodeResult != null && bitmap != null) {
                    callback.onDecodeSuccess(decodeResult, bitmap);
                } else {
                    callback.onDecodeFailed();
                }

                return decodeResult;
            }

            @Override
            protected void onPostExecute(Result r) {
                // no-op: result already processed in doInBackground
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Invoked from a background thread, so implementations must switch to the UI thread
     * themselves, as the one in onActivityResult does.
     */
    interface DecodeCallback {
        void onDecodeSuccess(Result result, Bitmap barcode);
        void onDecodeFailed();
    }

    /**
     * Finger distance at the previous pinch event; handleZoom compares against it and then updates
     * it.
     */
    private float lastPinchDistance = 0;

    /**
     * 多点触控缩放时的处理方法
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        // Each move changes zoom by at most one step in the direction of the pinch, clamped to 0
        // through getMaxZoom(). Example: zoom 5, max 30, fingers moving from 200 to 230 pixels
        // apart gives zoom 6; an unchanged distance leaves it at 5.
        int maxZoom = params.getMaxZoom();

        int zoom = params.getZoom();
        float newDist = getPointerDistance(event);

        if (newDist > lastPinchDistance) {
            //zoom in
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (newDist < lastPinchDistance) {
            //zoom out
            if (zoom > 0) {
                zoom--;
            }
        }

        lastPinchDistance = newDist;

        params.setZoom(zoom);
        // The changed zoom takes effect only once the parameters are written back to the camera.
        cameraManager.getCamera().setParameters(params);
    }

    /**
     * 手动点击触摸视图时,进行对焦
     */
    public void focusOnTouch(MotionEvent event, Camera.Parameters parameters) {
        int pointerIndex = event.findPointerIndex(event.getPointerId(0));
        int x = (int) event.getX(pointerIndex);
        int y = (int) event.getY(pointerIndex);

        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Autofocus starts only when the camera lists FOCUS_MODE_AUTO; the callback ignores the
        // outcome.
        if (null != supportedFocusModes
                && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            cameraManager.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                }
            });
        }
    }

    /**
     * 获取第一个触摸点与第二个触摸点的距离
     */
    private float getPointerDistance(MotionEvent event) {
        // Needs at least two pointers. Example: points (0,0) and (30,40) give a distance of 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

}
