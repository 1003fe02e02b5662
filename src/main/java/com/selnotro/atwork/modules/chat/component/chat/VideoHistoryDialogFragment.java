/*
 * Shows the recorded micro videos as a bottom dialog: a three-column grid of the files in the
 * micro video directory, newest first, followed by a trailing "plus_button" entry. The caller
 * calls setHeight, setListener and setRefreshListener before show. The height is read in
 * onCreateDialog; the listener is handed to the adapter in onActivityCreated, so picks made here
 * reach the same receiver as new recordings. The Edit text switches the adapter into edit mode;
 * touching empty grid space or the video area leaves it. When the dialog is dismissed, the refresh
 * listener lets the recording dialog update its thumbnail.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WhiteClickGridView;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtil;
import com.selnotro.atwork.modules.chat.adapter.MicroVideoHistoryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoHistoryDialogFragment extends DialogFragment {

    private static final String TAG = "a";

    private View rootView;
    private RelativeLayout cancelLayout;
    private ImageView cancelIcon;
    private TextView editView;

    private RelativeLayout videoLayout;
    private WhiteClickGridView videoGrid;
    private LinearLayout mainArea;

    /**
     * Notified on dismiss, before the normal DialogFragment dismiss handling.
     */
    private RecordVideoDialogFragment.OnRefreshListener refreshListener;

    private MicroVideoHistoryAdapter videoAdapter;

    /**
     * Not used here directly; handed to the adapter in onActivityCreated.
     */
    private RecordVideoDialogFragment.OnVideoRecordedListener listener;

    /**
     * Video names without ".mp4", newest first, ending with the "plus_button" entry.
     */
    private List<String> fileNames = new ArrayList<>();

    /**
     * Replaces the fragment's arguments with a new bundle holding only the height, so it must be
     * called before show; onCreateDialog reads it back under the same key.
     */
    public void setHeight(int height) {
        Bundle bundle = new Bundle();
        bundle.putInt("DATA_HEIGHT", height);
        setArguments(bundle);
    }

    public void setListener(final RecordVideoDialogFragment.OnVideoRecordedListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to 400 dp when the bundle has no height.
        int dialogHeight = getArguments().getInt("DATA_HEIGHT", DensityUtil.dip2px(getActivity(),400));
        Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        dialog.setContentView(R.layout.micro_video_history_popup_window);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        initViews(dialog);
        ViewUtils.setHeight(mainArea, dialogHeight);
        registerListener();
        // A 1.5 dp gap converted to pixels and truncated; at density 3 that is 4.5, which becomes
        // 4.
        int offset = (int)(1.5 * DensityUtil.density);
        int leftOffset = calculateLeftPadding(getContext());
        // When the screen fits three columns, the computed left padding centres the grid. On
        // narrower screens the result is negative and the small gap is used on all sides.
        if (leftOffset >= 0)
            videoGrid.setPadding(leftOffset, offset, 0, offset);
        else
            videoGrid.setPadding(offset, offset, offset, offset);

        // The status bar is made translucent whether or not dark fonts are supported; dark icons
        // are added only when they are.
        StatusBarUtil.translucentStatusBar(dialogWindow);
        if (StatusBarUtil.isDarkFontSupported()) {
            StatusBarUtil.translucentStatusBar(dialogWindow);
            StatusBarUtil.setWindowStatusBarDarkFont(dialogWindow, true);
        }
        return dialog;
    }

    // spreads three grid columns evenly over the screen width
    private int calculateLeftPadding(Context context) {
        // Splits the free width into four equal gaps: the left edge, the two gaps between columns
        // and the right edge. For a 1440 px screen at density 3, each item is 366 px, diff = 1440
        // - 1098 = 342 and the padding is 85. A 1080 px screen gives diff = -18, so -4 is
        // returned.
        int totalWidth = ScreenUtil.getScreenWidth(context);
        int gridItemWidth = DensityUtil.dip2px(context, 122);
        int diff = totalWidth - 3 * gridItemWidth;
        return diff / 4;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Files are loaded before "plus_button" is appended, so the plus entry always comes last.
        loadVideoFiles();
        fileNames.add("plus_button");
        videoAdapter = new MicroVideoHistoryAdapter(getContext(), VideoHistoryDialogFragment.this, fileNames);
        videoAdapter.setOnVideoRecordedListener(listener);
        videoGrid.setAdapter(videoAdapter);

        // Replaces the dialog's dismiss listener: the refresh runs first, then DialogFragment's
        // own onDismiss runs, and any exception from it is printed instead of thrown.
        getDialog().setOnDismissListener((dialog) -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }

            try {
                super.onDismiss(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initViews(Dialog dialog) {
        rootView = dialog.findViewById(R.id.ll_root);
        cancelLayout = dialog.findViewById(R.id.rl_cancel);
        cancelIcon = dialog.findViewById(R.id.iv_cancel);
        editView = dialog.findViewById(R.id.tv_edit);
        videoLayout = dialog.findViewById(R.id.rl_video);
        videoGrid = dialog.findViewById(R.id.gv_video);
        mainArea = dialog.findViewById(R.id.ll_main_area);
    }

    private void registerListener() {
        rootView.setOnClickListener((v) -> dismissAllowingStateLoss());
        cancelLayout.setOnClickListener((v) -> dismiss());
        // In edit mode the button acts as "done" and closes the dialog. Otherwise it enters edit
        // mode, clears the selection (-1 means none) and redraws the grid.
        editView.setOnClickListener((v) -> {
            if (videoAdapter.isEditMode()) {
                dismiss();
            } else {
                editView.setText(R.string.done);
                videoAdapter.setEditMode(true);
                videoAdapter.setSelectedPosition(-1);
                videoAdapter.notifyDataSetChanged();
            }
        });
        // A touch on grid space with no item clears the selection, leaves edit mode if active and
        // redraws; it returns true to consume the touch.
        videoGrid.setOnTouchInvalidPositionListener((position) -> {
            videoAdapter.setSelectedPosition(-1);
            if (videoAdapter.isEditMode()) {
                editView.setText(R.string.edit);
                videoAdapter.setEditMode(false);
            }
            videoAdapter.notifyDataSetChanged();
            return true;
        });
        // Tapping the area around the grid has the same effect as touching an empty grid position.
        videoLayout.setOnClickListener((v) -> {
            videoAdapter.setSelectedPosition(-1);
            if (videoAdapter.isEditMode()) {
                editView.setText(R.string.edit);
                videoAdapter.setEditMode(false);
            }
            videoAdapter.notifyDataSetChanged();
        });
    }


    /**
     * Collects every entry in the micro video directory.
     */
    private void loadVideoFiles(){
        String fileDirPath = FileConfigHelper.getInstance().getMicroVideoDir(getContext());
        File videoDir = new File(fileDirPath);
        File[] videos = videoDir.listFiles();
        // newest first
        Arrays.sort(videos, (left, right) -> Long.compare(right.lastModified(), left.lastModified()));
        for (File video : videos) {
            // The extension is stripped, matching how RecordVideoDialogFragment names the latest
            // video.
            String name = video.getName().replace(".mp4", "");
            fileNames.add(name);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from DialogFragment.show, such as one thrown after state has been saved,
        // is printed instead of thrown to the caller.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRefreshListener(RecordVideoDialogFragment.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

}
