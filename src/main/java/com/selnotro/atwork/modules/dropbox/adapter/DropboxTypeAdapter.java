/*
 * Feeds a grid with one thumbnail per Dropbox. For each item it uses the local file when there is
 * one, and otherwise the image URL that DropboxManager builds. setList swaps the backing list and
 * redraws the grid, and each position doubles as its item id.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.dropbox.component.SortedImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dropbox images as a grid of thumbnails (the local copy when there is one, else the server's).
 */
public class DropboxTypeAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Dropbox> mList = new ArrayList<>();

    public DropboxTypeAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<Dropbox> list) {
        // A null list becomes an empty one, so getCount and getView never dereference null.
        mList = null == list ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public Dropbox getDropbox(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell only when it is already a SortedImageItem; anything else is
        // replaced by a new one.
        SortedImageItem item = convertView instanceof SortedImageItem ? (SortedImageItem) convertView : new SortedImageItem(mContext);
        Dropbox dropbox = mList.get(position);
        if (!TextUtils.isEmpty(dropbox.mLocalPath) && new File(dropbox.mLocalPath).exists()) {
            item.setImage("file://" + dropbox.mLocalPath);
        } else {
            item.setImage(DropboxManager.getInstance().getImageUrl(mContext, dropbox));
        }
        return item;
    }
}
