/*
 * Feeds a grid from a list of file names, drawing the entry equal to PLUS_BUTTON as a cell that
 * closes the dialog fragment and every other entry as a video thumbnail. Edit mode and the
 * selected position are shared by all cells. Outside edit mode, a tap stores a cell's position and
 * redraws, so only that video shows its send key. In edit mode, every video cell shows delete
 * instead. Send hands the video's .mp4 path to the listener and closes the fragment. Delete
 * removes the video file, its thumbnail and the name from the list.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.modules.chat.component.chat.RecordVideoDialogFragment;
import com.selnotro.atwork.modules.chat.component.chat.VideoHistoryDialogFragment;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.io.File;
import java.util.List;

/**
 * The history sheet's grid: one cell per recorded video (its thumbnail) and the trailing
 * "plus_button" cell, which goes back to the recorder. A tap selects a video and shows its send
 * key, which hands the video to the listener; in edit mode each video has a delete key that
 * removes the file.
 */
public class MicroVideoHistoryAdapter extends BaseAdapter {

    /**
     * A list entry with this value is drawn as the plus cell rather than as a video.
     */
    public static final String PLUS_BUTTON = "plus_button";

    private final Context mContext;

    private final VideoHistoryDialogFragment mFragment;

    /**
     * The list is held by reference, so a delete also shrinks the list the caller passed in.
     */
    private final List<String> mFileNames;

    private RecordVideoDialogFragment.OnVideoRecordedListener mOnVideoRecordedListener;

    private boolean mEditMode;

    /**
     * -1 means no cell is selected: no position matches it, so no send key shows.
     */
    private int mSelectedPosition = -1;

    public MicroVideoHistoryAdapter(Context context, VideoHistoryDialogFragment fragment, List<String> fileNames) {
        mContext = context;
        mFragment = fragment;
        mFileNames = fileNames;
    }

    public void setOnVideoRecordedListener(RecordVideoDialogFragment.OnVideoRecordedListener listener) {
        mOnVideoRecordedListener = listener;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    /**
     * Only stores the position; the grid shows it at its next redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mFileNames.size();
    }

    @Override
    public String getItem(int position) {
        return mFileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every visibility and listener below is set again for each
        // position. Otherwise a reused cell would keep the previous item's keys.
        View view = null != convertView ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_micro_video_history, parent, false);
        ImageView thumbnail = view.findViewById(R.id.iv_video_thumbnail);
        View plus = view.findViewById(R.id.tv_video_plus);
        View send = view.findViewById(R.id.tv_video_send);
        View delete = view.findViewById(R.id.tv_video_delete);
        String name = getItem(position);
        boolean isPlus = PLUS_BUTTON.equals(name);
        plus.setVisibility(isPlus ? View.VISIBLE : View.GONE);
        thumbnail.setVisibility(isPlus ? View.GONE : View.VISIBLE);
        // Example: with edit mode off and mSelectedPosition 2, only cell 2 shows send; with edit
        // mode on, no cell does.
        send.setVisibility(!isPlus && !mEditMode && position == mSelectedPosition ? View.VISIBLE : View.GONE);
        delete.setVisibility(!isPlus && mEditMode ? View.VISIBLE : View.GONE);
        if (isPlus) {
            view.setOnClickListener(v -> mFragment.dismiss());
            return view;
        }
        // The thumbnail path is derived from the name, the same path that delete removes.
        ImageLoaderUtil.displayImage(FileSaveUtil.getMicroVideoThumbnailPath(mContext, name), thumbnail, ImageLoaderUtil.getDisplayOptions(R.mipmap.loading_chat_size));
        view.setOnClickListener(v -> {
            // The position captured at bind time is stored, and the redraw hides the previously
            // selected cell's send key.
            mSelectedPosition = position;
            notifyDataSetChanged();
        });
        send.setOnClickListener(v -> {
            if (null != mOnVideoRecordedListener) {
                mOnVideoRecordedListener.onVideoRecorded(false, videoPath(name));
            }
            mFragment.dismiss();
        });
        delete.setOnClickListener(v -> {
            new File(videoPath(name)).delete();
            new File(FileSaveUtil.getMicroVideoThumbnailPath(mContext, name)).delete();
            // Selection resets to -1 because the cells after the removed name shift down by one,
            // so the old index could point at another video.
            mFileNames.remove(name);
            mSelectedPosition = -1;
            notifyDataSetChanged();
        });
        return view;
    }

    private String videoPath(String name) {
        // Example: name "abc" gives the micro-video directory followed by "abc.mp4".
        return FileConfigHelper.getInstance().getMicroVideoDir(mContext) + name + ".mp4";
    }
}
