/*
 * Shows a bottom-anchored dialog where the user holds a button to record a short video, and slides
 * above the button then releases to cancel. The preview view reports start, too-short, finish and
 * camera-error events through an OnRecordListener. Start runs a shrinking progress-bar animation.
 * Finish hands the file path to the stored OnVideoRecordedListener and closes the dialog. The
 * history button shows a thumbnail of the newest file in the micro video directory and opens
 * VideoHistoryDialogFragment with the same listener; the thumbnail is refreshed when that dialog
 * closes. canSendResult is cleared once state is saved and set again on resume, so a result is
 * delivered at most once per resume.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LineView;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.FilePathHelper;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtil;
import com.selnotro.atwork.modules.chat.component.RecordPreviewView;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;

public class RecordVideoDialogFragment extends DialogFragment {

    private static final String TAG = "b";

    private View rootView;
    private RelativeLayout recordLayout;
    private RecordPreviewView recordPreviewView;
    private LineView progressLine;
    private TextView moveUpTipView;
    private LinearLayout bottomLayout;
    private ImageView takeVideoButton;
    private ImageView cancelButton;
    private ImageView historyButton;
    private Animator mAnimator;
    private String latestVideoName;
    /**
     * Receives the recorded file path. It is also handed to the history dialog, so a video picked
     * there reaches the same receiver as a fresh recording.
     */
    private OnVideoRecordedListener historyDialog;

    /**
     * Latest measured width of the progress line, updated on every pre-draw pass; the progress
     * animation starts from this value.
     */
    private int progressWidth;

    /**
     * Gate for delivering a result: set to true in onResume, set to false after a result is sent
     * or once instance state has been saved.
     */
    private boolean canSendResult = true;
    /**
     * Set by ACTION_MOVE while the finger is above the top edge of the record button, and read on
     * ACTION_UP to choose between cancelling and stopping.
     */
    private boolean isCancelling = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        dialog.setContentView(R.layout.micro_video_recording_popup_window);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        initViews(dialog);

        if(StatusBarUtil.isDarkFontSupported()) {
            StatusBarUtil.translucentStatusBar(dialogWindow);
            StatusBarUtil.setWindowStatusBarDarkFont(dialogWindow, true);
        }

        return dialog;
    }

    public void setHistoryDialog(OnVideoRecordedListener historyDialog) {
        this.historyDialog = historyDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the directory on each resume, so the history thumbnail matches the files
        // present now.
        canSendResult = true;
        refreshThumbnail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, finishRecording skips the callback but still closes the dialog.
        canSendResult = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always closes the dialog; dismiss is overridden below to allow state
        // loss, so this does not throw after a state save.
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preview view is released only here, once the fragment is destroyed.
        recordPreviewView.release();
    }

    private void initViews(Dialog dialog) {
        rootView = dialog.findViewById(R.id.ll_root);
        recordLayout = dialog.findViewById(R.id.rl_record_video);
        recordPreviewView = dialog.findViewById(R.id.movieRecorderView);
        progressLine = dialog.findViewById(R.id.progressBar);
        moveUpTipView = dialog.findViewById(R.id.move_up_tip);
        bottomLayout = dialog.findViewById(R.id.ll_function_bottom);
        takeVideoButton = dialog.findViewById(R.id.take_micro_video);
        cancelButton = dialog.findViewById(R.id.cancel);
        historyButton = dialog.findViewById(R.id.iv_video_history);
        observeProgressWidth();
        registerListener();
        recordPreviewView.setActivity(getActivity());
        recordPreviewView.init();
    }

    private void observeProgressWidth() {
        // Keeps progressWidth current: the lambda runs before each draw of the progress line and
        // returns true so that drawing goes ahead.
        progressLine.getViewTreeObserver().addOnPreDrawListener(this::onPreDraw);
    }

    private boolean onPreDraw() {
        progressWidth = progressLine.getMeasuredWidth();
        return true;
    }

    private void refreshThumbnail(){
        // The history button shows the stored thumbnail of the newest video. If that image fails
        // to load, a frame is taken from the video itself. With no files at all, the button is
        // hidden.
        latestVideoName = findLatestVideoName();
        if (!StringUtils.isEmpty(latestVideoName)) {
            String path = FileSaveUtil.getMicroVideoThumbnailPath(getContext(), latestVideoName);
            ImageLoaderUtil.loadImage(path, historyButton, ImageLoaderUtil.getLoadingOptions(R.mipmap.loading_chat_size), new ImageLoaderUtil.ImageLoadCallback() {
                @Override
                public void onImageLoadFailed() {
                    // no stored thumbnail, build one from the video itself
                    String realPath = FilePathHelper.getRealPath(FileConfigHelper.getInstance().getMicroVideoDir(getContext()) + latestVideoName + ".mp4");
                    // findLatestVideoName strips ".mp4", so the extension is added back before the
                    // path is resolved.
                    File file = new File(realPath);
                    if (!file.exists()) {
                        return;
                    }
                    // createVideoThumbnail returns null when no frame can be read; the button then
                    // keeps its loading image.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(realPath,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap == null)
                        return;

                    historyButton.setImageBitmap(bitmap);
                }

                @Override
                public void onImageLoaded(Bitmap bitmap) {

                }
            });
        } else
            historyButton.setVisibility(View.GONE);
    }

    private void registerListener() {
        registerClickListeners();

        recordPreviewView.setOnRecordListener(new RecordPreviewView.OnRecordListener() {
            @Override
            public void onRecordStart() {
                startProgressAnimation();
            }

            @Override
            public void onRecordTooShort() {
                // A recording that is too short is thrown away: the partial file is deleted, a
                // toast is shown and the progress UI is put back.
                if (recordPreviewView.getVideoRecordingFile() != null) {
                    recordPreviewView.getVideoRecordingFile().delete();
                }
                ToastUtil.showToast(getString(R.string.recording_video_too_short));
                reset();
            }

            @Override
            public void onRecordFinish() {
                finishRecording();
            }

            @Override
            public void onCameraError() {
                // The permission dialog is posted 150 ms later on a Handler bound to the current
                // looper, not shown at once.
                new Handler().postDelayed(this::showPermissionDialogDelayed, 150);
            }

            private void showPermissionDialogDelayed() {
                showCameraPermissionDialog();
            }
        });

        // Press starts recording. Release either cancels, deleting the file and resetting, or
        // stops normally. Move switches the tip by comparing y, which is relative to the button,
        // with its top edge at 0. Returning true consumes every event, so the button keeps
        // receiving MOVE and UP after DOWN.
        takeVideoButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isCancelling = false;
                recordPreviewView.startRecord();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isCancelling) {
                    recordPreviewView.cancelRecord();
                    if (recordPreviewView.getVideoRecordingFile() != null) {
                        recordPreviewView.getVideoRecordingFile().delete();
                    }
                    reset();
                } else {
                    recordPreviewView.stopRecord();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getY() < 0){
                    showReleaseCancelTip();
                    isCancelling = true;
                } else {
                    showMoveUpTip();
                    isCancelling = false;
                }
            }
            return true;
        });

        cancelButton.setOnClickListener(this::onCancelClick);

        historyButton.setOnClickListener(v -> {
            if (!StringUtils.isEmpty(latestVideoName)) {
                VideoHistoryDialogFragment videoHistory = new VideoHistoryDialogFragment();
                // The history dialog takes the combined height of the recording area and the
                // bottom bar, e.g. 900 + 300 = 1200 px, so it covers the same region.
                int h = recordLayout.getHeight() + bottomLayout.getHeight();
                videoHistory.setHeight(h);
                videoHistory.setListener(historyDialog);
                // Once the history dialog is dismissed, this dialog re-reads the newest video and
                // updates its thumbnail.
                videoHistory.setRefreshListener(this::refreshAfterDismiss);
                videoHistory.show(getFragmentManager(), "TEXT_POP_DIALOG");
            }
        });
    }

    private void onCancelClick(View view) {
        dismissAllowingStateLoss();
    }

    private void refreshAfterDismiss() {
        refreshThumbnail();
    }

    private void registerClickListeners() {
        rootView.setOnClickListener(this::onRootClick);
        // No-op click listeners make these areas clickable, so taps inside them are consumed and
        // do not reach rootView, whose click dismisses the dialog.
        recordLayout.setOnClickListener(RecordVideoDialogFragment::onRecordAreaClick);
        bottomLayout.setOnClickListener(RecordVideoDialogFragment::onFunctionClick);
    }

    private static void onFunctionClick(View view) {
    }

    private static void onRecordAreaClick(View view) {
    }

    private void onRootClick(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * Shown on camera failure. With the cancel button hidden, confirm and Back both close the
     * alert and this fragment; Back returns true to consume the key, and other keys pass through.
     */
    private void showCameraPermissionDialog() {
        final AtworkAlertDialog dialog =
                new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                        .setContent(R.string.tip_camera_fail_no_auth)
                        .hideCancelButton();

        dialog.setOnConfirmListener(action -> {
            dialog.dismiss();
            dismiss();
        });
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                dialog.dismiss();
                dismiss();
                return true;
            }
            return false;
        });
        dialog.show();
    }

    /**
     * Delivers the path only when a listener is set, a recording file exists and canSendResult
     * allows it. The flag is cleared first, so a second finish in the same resume sends nothing.
     * The dialog closes in every case.
     */
    private void finishRecording() {
        if (canSendResult) {
            canSendResult = false;
            if (historyDialog != null && recordPreviewView.getVideoRecordingFile() != null) {
                historyDialog.onVideoRecorded(true, recordPreviewView.getVideoRecordingFile().getAbsolutePath());
            }
        }
        dismiss();
    }

    public void showReleaseCancelTip() {
        moveUpTipView.setCompoundDrawables(null, null, null, null);
        moveUpTipView.setText(getResources().getText(R.string.release_cancel));
    }

    public void showMoveUpTip() {
        moveUpTipView.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_move_up_cancle);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        moveUpTipView.setCompoundDrawables(drawable, null, null, null);
        moveUpTipView.setText(getResources().getText(R.string.move_up_cancel));
    }

    private void startProgressAnimation() {
        // ObjectAnimator calls setLayoutWidth on the LineView with values from progressWidth down
        // to 0, linearly over the configured record duration. For example, 1080 px over 10000 ms
        // shrinks the line by 108 px per second.
        mAnimator = ObjectAnimator.ofInt(progressLine, "layoutWidth", progressWidth, 0);
        mAnimator.setDuration(AppConfig.microVideoRecordDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    /**
     * Used after a cancel or a too-short recording: hides the tip, stops the shrinking animation
     * and restores the progress line.
     */
    public void reset() {
        moveUpTipView.setVisibility(View.GONE);
        mAnimator.cancel();
        progressLine.resetProgress();
    }

    /**
     * Returns the name, without ".mp4", of the file with the largest lastModified in the micro
     * video directory. On ties the first file listed is kept because the comparison is strict.
     * Returns "" when the directory lists no files.
     */
    private String findLatestVideoName(){
        String fileDirPath = FileConfigHelper.getInstance().getMicroVideoDir(getContext());
        File videoDir = new File(fileDirPath);
        File[] videos = videoDir.listFiles();
        File latestVideo = null;
        for (File video : videos) {
            if (latestVideo == null || latestVideo.lastModified() < video.lastModified()) {
                latestVideo = video;
            }
        }
        if (latestVideo == null) {
            return "";
        }
        return latestVideo.getName().replace(".mp4", "");
    }

    /**
     * Every dismissal, including the calls in onPause and finishRecording, goes through
     * dismissAllowingStateLoss, so closing after onSaveInstanceState does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    public interface OnVideoRecordedListener {
        /**
         * fromRecord is true when the path comes from finishRecording here.
         */
        void onVideoRecorded(boolean fromRecord, String filePath);
    }

    public interface OnRefreshListener {
        /**
         * Called by VideoHistoryDialogFragment when it is dismissed.
         */
        void onRefresh();
    }

}
