/*
 * Binds the entries of one storage folder to SDCardFileItem rows. refreshData swaps in a folder
 * and writes each item's selected flag by comparing its path, ignoring case, with the picked
 * files' paths; the rows then show that flag in their check boxes. Callers must call refreshData
 * again after picks change, since the flags are only computed there.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDirectory;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.component.SDCardFileItem;

import java.util.List;

/**
 * The entries of one storage folder; a file already picked shows checked.
 */
public class SdcardFileAdapter extends BaseAdapter {

    private final Activity mActivity;
    private FileDirectory mDirectory;
    private final FileSelectActivity.SelectMode mSelectMode;

    public SdcardFileAdapter(Activity activity, FileDirectory directory, List<FileData> selectedFiles, FileSelectActivity.SelectMode selectMode) {
        mActivity = activity;
        mSelectMode = selectMode;
        refreshData(directory, selectedFiles);
    }

    /**
     * directory is read at once, so it must not be null; null entries in selectedFiles are
     * skipped.
     */
    public void refreshData(FileDirectory directory, List<FileData> selectedFiles) {
        mDirectory = directory;
        for (FileDirectory.FileDirectoryItem item : directory.items) {
            // Clearing first makes items unpicked since the last refresh show unchecked again.
            item.selected = false;
            for (FileData file : selectedFiles) {
                if (null != file && item.path.equalsIgnoreCase(file.filePath)) {
                    item.selected = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards the count with zero rows while no folder is set.
        return null == mDirectory ? 0 : mDirectory.items.size();
    }

    @Override
    public Object getItem(int position) {
        return mDirectory.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only SDCardFileItem views are reused; anything else gets a new row.
        SDCardFileItem view = convertView instanceof SDCardFileItem ? (SDCardFileItem) convertView : new SDCardFileItem(mActivity);
        view.setItem(mDirectory.items.get(position));
        return view;
    }
}
