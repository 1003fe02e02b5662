/*
 * Feeds the category list of the file picker, one row per LocalFileType in a fixed order. The
 * constructor decides the rows once, adding the SD card row only when getSdcardPath finds a
 * mounted removable volume. Counts arrive later through setFileCounts, which swaps in a new array
 * and redraws; getView maps each row's type to an array slot and shows the count only for types
 * that have one.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local file categories: images, videos, audio, documents, the phone's storage and, when one
 * is mounted, the SD card. Videos, audio and documents show their counts (slots 0, 1, 2).
 */
public class LocalFileAdapter extends BaseAdapter {

    public enum LocalFileType {Image, Video, Audio, Document, PhoneRam, SDCard}

    private final Context mContext;
    private final List<LocalFileType> mTypes = new ArrayList<>();
    /**
     * Six zeros until setFileCounts replaces it; only slots 0 to 2 are ever read.
     */
    private int[] mFileCounts = new int[6];

    public LocalFileAdapter(Activity activity) {
        mContext = activity;
        mTypes.add(LocalFileType.Image);
        mTypes.add(LocalFileType.Video);
        mTypes.add(LocalFileType.Audio);
        mTypes.add(LocalFileType.Document);
        mTypes.add(LocalFileType.PhoneRam);
        // Checked once; a card mounted after construction adds no row.
        if (null != getSdcardPath(activity)) {
            mTypes.add(LocalFileType.SDCard);
        }
    }

    /** The root of a removable SD card, or null when none is mounted. */
    public static String getSdcardPath(Activity activity) {
        // Index 0 of getExternalFilesDirs is the primary shared storage, so the loop starts at 1
        // to look only at further volumes; an entry can be null when its volume is unavailable.
        File[] dirs = activity.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (null != dirs[i] && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                // Cuts the app-specific tail off, e.g. "/storage/XXXX-XXXX/Android/data/app/files"
                // gives "/storage/XXXX-XXXX"; with no "/Android/" after the first character the
                // full path is returned.
                int android = path.indexOf("/Android/");
                return android > 0 ? path.substring(0, android) : path;
            }
        }
        return null;
    }

    /**
     * The array is kept as given, so it needs at least three entries (video, audio, documents) for
     * getView's reads.
     */
    public void setFileCounts(int[] fileCounts) {
        mFileCounts = fileCounts;
        notifyDataSetChanged();
    }

    public String getItemTitle(int position) {
        // default covers SDCard, the only type without its own case.
        switch (mTypes.get(position)) {
            case Image: return mContext.getString(R.string.local_file_image);
            case Video: return mContext.getString(R.string.local_file_video);
            case Audio: return mContext.getString(R.string.local_file_audio);
            case Document: return mContext.getString(R.string.local_file_document);
            case PhoneRam: return mContext.getString(R.string.local_file_phone);
            default: return mContext.getString(R.string.local_file_sdcard);
        }
    }

    private int getCountSlot(LocalFileType type) {
        switch (type) {
            case Video: return 0;
            case Audio: return 1;
            case Document: return 2;
            // -1 means no count: Image, PhoneRam and SDCard rows hide theirs.
            default: return -1;
        }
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
        // A recycled row is reused as is; every field below is set again so nothing carries over
        // from its last position.
        View view = null != convertView ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_local_file, parent, false);
        ((TextView) view.findViewById(R.id.local_file_title)).setText(getItemTitle(position));
        TextView count = view.findViewById(R.id.local_file_count);
        int slot = getCountSlot(mTypes.get(position));
        // Visibility is set each time because a recycled row may come from a counted type.
        count.setVisibility(slot < 0 ? View.GONE : View.VISIBLE);
        if (slot >= 0) {
            count.setText(String.valueOf(mFileCounts[slot]));
        }
        return view;
    }
}
