/*
 * Lists the type filter's entries. Each row shows the type name at its position and, when one
 * exists, the icon at the same index of the parallel image list.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.util.List;

/**
 * The file types of the type filter: an icon over each type's name.
 */
public class SortedFileTypeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mTypes;
    private final List<Integer> mImages;

    public SortedFileTypeAdapter(Context context, List<String> types, List<Integer> images) {
        mContext = context;
        mTypes = types;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated, using parent for layout
        // params without attaching to it.
        View view = null != convertView ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_sorted_file_type, parent, false);
        ((TextView) view.findViewById(R.id.file_type_name)).setText(mTypes.get(position));
        ImageView icon = view.findViewById(R.id.file_type_icon);
        // Icons are optional: a null list or a shorter one leaves the icon as the layout or
        // recycled row had it, e.g. three names with two icons set no new icon on the third row.
        if (null != mImages && position < mImages.size()) {
            icon.setImageResource(mImages.get(position));
        }
        return view;
    }
}
