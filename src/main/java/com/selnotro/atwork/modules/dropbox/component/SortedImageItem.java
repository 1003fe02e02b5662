/*
 * Inflates a single image cell into this LinearLayout and loads an image into it by URI through
 * ImageLoaderUtil.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ImageLoaderUtil;

public class SortedImageItem extends LinearLayout {

    private ImageView imageView;

    public SortedImageItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_sorted_image, this);
        imageView = (ImageView) view.findViewById(R.id.sorted_imageview);
    }

    public void setImage(String uri) {
        // Display options are built from the loading_cover_size drawable. Calling again loads the
        // new URI into the same ImageView.
        ImageLoaderUtil.displayImage(uri, imageView, ImageLoaderUtil.getDisplayOptions(R.mipmap.loading_cover_size));
    }

}
