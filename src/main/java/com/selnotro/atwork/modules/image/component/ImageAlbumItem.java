/*
 * Inflates the album row layout into itself once; setImageAlbum then fills in the name, the item
 * count and the cover each time a row is bound.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.AlbumItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.utils.ImageLoaderUtil;

/**
 * One row of the album list: cover, name and how many items it holds.
 */
public class ImageAlbumItem extends LinearLayout {

    private final ImageView mCoverView;

    private final TextView mNameView;

    private final TextView mCountView;

    public ImageAlbumItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_image_album, this, true);
        mCoverView = findViewById(R.id.iv_album_cover);
        mNameView = findViewById(R.id.tv_album_name);
        mCountView = findViewById(R.id.tv_album_count);
    }

    public void setImageAlbum(AlbumItem album) {
        mNameView.setText(album.getAlbumName());
        // The count is the number of media in the album, so 12 items shows "12".
        mCountView.setText(String.valueOf(album.mediaItems.size()));
        MediaItem cover = album.getCover();
        // An album without a cover hands the loader a null path; the options carry the default
        // photo resource for that case.
        ImageLoaderUtil.displayImage(null == cover ? null : cover.filePath, mCoverView, ImageLoaderUtil.getDisplayOptions(R.mipmap.default_photo));
    }
}
