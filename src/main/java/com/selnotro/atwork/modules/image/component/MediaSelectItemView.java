/*
 * Binds one MediaItem into a grid cell and keeps the picker's selectedMediaList in step with each
 * item's isSelected flag. A tap on the cell or its box toggles both, unless the picker's limit is
 * already reached, and then the picker redraws.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.file.VideoItem;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.Locale;

/**
 * One cell of the media picker's grid: the thumbnail, a video's length and the pick box, which
 * adds the item to or takes it from the picker's selection.
 */
public class MediaSelectItemView extends FrameLayout {

    private final ImageView mThumbnailView;

    private final TextView mDurationView;

    private final CheckBox mCheckBox;

    private MediaItem mMediaItem;

    public MediaSelectItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_media_select, this, true);
        mThumbnailView = findViewById(R.id.iv_media_thumbnail);
        mDurationView = findViewById(R.id.tv_media_duration);
        mCheckBox = findViewById(R.id.cb_media_select);
        // Both the box and the whole cell toggle, so toggle overwrites the box's own click state
        // from the item.
        mCheckBox.setOnClickListener(v -> toggle());
        setOnClickListener(v -> toggle());
    }

    /**
     * Must run before any tap, since toggle reads mMediaItem.
     */
    public void setData(MediaItem mediaItem) {
        mMediaItem = mediaItem;
        mCheckBox.setChecked(mediaItem.isSelected);
        if (mediaItem instanceof VideoItem) {
            // Duration is in milliseconds: 125000 gives 125 seconds, shown as "2:05".
            long seconds = ((VideoItem) mediaItem).duration / 1000;
            mDurationView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            mDurationView.setVisibility(VISIBLE);
        } else {
            mDurationView.setVisibility(GONE);
        }
        ImageLoaderUtil.displayImage(mediaItem.filePath, mThumbnailView, ImageLoaderUtil.getDisplayOptions(R.mipmap.default_photo));
    }

    public void setCheckBoxUnShow() {
        mCheckBox.setVisibility(View.GONE);
    }

    /** Picks or unpicks the item in the picker; past the picker's limit a toast says so. */
    private void toggle() {
        // The cell works only inside MediaSelectActivity, whose list and limit it changes
        // directly.
        MediaSelectActivity activity = (MediaSelectActivity) getContext();
        if (mMediaItem.isSelected) {
            mMediaItem.isSelected = false;
            activity.selectedMediaList.remove(mMediaItem);
        } else if (activity.selectedMediaList.size() >= activity.getMaxSelectCount()) {
            ToastUtil.showToast(R.string.max_select_media, activity.getMaxSelectCount());
        } else {
            mMediaItem.isSelected = true;
            activity.selectedMediaList.add(mMediaItem);
        }
        // Resets the box from the item so a refused pick does not stay ticked.
        mCheckBox.setChecked(mMediaItem.isSelected);
        activity.refreshViews();
    }
}
