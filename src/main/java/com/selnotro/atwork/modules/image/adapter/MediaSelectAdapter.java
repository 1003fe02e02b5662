/*
 * Shows media items in a selectable list and marks which of them also appear in a separate list of
 * selected items. The constructor and updateData both run markSelectedItems, which sets each
 * item's isSelected flag by matching file paths. getView then hands the items to
 * MediaSelectItemView rows. setCheckBoxHidden changes how rows bound after the call show their
 * check box.
 */
package com.selnotro.atwork.modules.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.component.MediaSelectItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的多媒体选择列表Adapter
 */
public class MediaSelectAdapter extends BaseAdapter {
    private static final String TAG = "b";
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 多媒体集合
     */
    private List<MediaItem> mediaItems;
    /**
     * 已经选择的多媒体集合
     */
    private List<MediaItem> selectedItems;
    /**
     * 该adapter中所有view
     */
    private List<MediaSelectItemView> itemViews = new ArrayList<>();
    /**
     * checkBox是否隐藏
     */
    private boolean checkBoxHidden;


    /**
     * ctor
     */
    public MediaSelectAdapter(Context context, List<MediaItem> mediaItems, List<MediaItem> selectedItems) {
        // The constructor requires all three arguments; updateData assigns its lists without this
        // check.
        if (context == null || mediaItems == null || selectedItems == null) {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }

        this.mContext = context;
        this.mediaItems = mediaItems;
        this.selectedItems = selectedItems;
        markSelectedItems();
    }

    /**
     * 更新数据
     */
    public void updateData(List<MediaItem> mediaItems, List<MediaItem> selectedItems ) {
        this.mediaItems = mediaItems;
        this.selectedItems = selectedItems;
        // Marking runs before notifyDataSetChanged so that redrawn rows read the refreshed
        // isSelected flags.
        markSelectedItems();
        notifyDataSetChanged();
    }

    /**
     * 标记已经被选择的item对应的checkbox为勾上，否则为空
     */
    private void markSelectedItems() {
        for (MediaItem mediaItem : mediaItems) {
            if (null == mediaItem) {
                continue;
            }
            //遍历已选列表进行标记已经选择的图片
            mediaItem.isSelected = false;
            for (MediaItem selecteItem : selectedItems) {
                // Matching is by filePath equality, not object identity, so a separate copy with
                // the same path counts as selected. The work is the number of items times the
                // number of selected entries.
                if (null != selecteItem && selecteItem.filePath.equals(mediaItem.filePath)) {
                    mediaItem.isSelected = true;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MediaSelectItemView(mContext);
            // Only newly built views are recorded in itemViews; recycled ones are already there.
            itemViews.add((MediaSelectItemView) convertView);
        }
        MediaSelectItemView imageSelectItemView = (MediaSelectItemView)convertView;
        imageSelectItemView.setData(mediaItems.get(position));
        // The flag is read at bind time, so changing it affects only rows bound after the change.
        if (checkBoxHidden) {
            imageSelectItemView.setCheckBoxUnShow();
        }
        return convertView;
    }

    public void setCheckBoxHidden(boolean checkBoxHidden) {
        this.checkBoxHidden = checkBoxHidden;
    }
}
