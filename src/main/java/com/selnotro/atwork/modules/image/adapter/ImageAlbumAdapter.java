/*
 * Feeds a list of albums to an Android list or grid. Each row is an ImageAlbumItem view filled
 * from the AlbumItem at its position. The adapter keeps the caller's list reference, so a later
 * getCount or getView sees whatever that list holds at that moment.
 */
package com.selnotro.atwork.modules.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.AlbumItem;
import com.selnotro.atwork.modules.image.component.ImageAlbumItem;

import java.util.List;

/**
 * 一个文件夹对应一个相册，该adapter用于文件夹展示的适配器
 */
public class ImageAlbumAdapter extends BaseAdapter {
    private static final String TAG = "a";
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 相册集合
     */
    private List<AlbumItem> albums;

    /**
     * album adapter ctor
     */
    public ImageAlbumAdapter(Context context, List<AlbumItem> albums) {
        // Both arguments must be non-null. The check fails here at construction rather than later
        // inside getCount or getView.
        if (context == null || albums == null) {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }

        this.mContext = context;
        this.albums = albums;
    }


    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the album, if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is only refilled, not rebuilt. The cast relies on every view handed back
        // having been created here as an ImageAlbumItem.
        if (convertView == null) {
            convertView = new ImageAlbumItem(mContext);
        }
        ((ImageAlbumItem) convertView).setImageAlbum(albums.get(position));
        return convertView;
    }
}
