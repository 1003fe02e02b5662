/*
 * Lists the albums in a ListView inside a popup half the screen's height. Tapping a row passes its
 * index to the callback and closes the popup.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnotro.atwork.infrastructure.model.file.AlbumItem;
import com.selnotro.atwork.modules.image.adapter.ImageAlbumAdapter;
import com.selnotro.atwork.modules.image.listener.ImageSelectCallback;

import java.util.List;

/**
 * The album list over the media picker; picking one tells the picker and closes the list.
 */
public class AlbumPopupWindow extends PopupWindow {

    public AlbumPopupWindow(Context context, List<AlbumItem> albums, ImageSelectCallback callback) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ImageAlbumAdapter(context, albums));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The index matches the albums list handed to the adapter, so the callback can look it
            // up in that same list.
            callback.onAlbumSelected(position);
            dismiss();
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Being focusable and touchable outside, with a background set, lets a tap outside or back
        // close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
