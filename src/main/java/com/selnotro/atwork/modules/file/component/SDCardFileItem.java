/*
 * One row of a storage folder, built from item_sdcard_file inflated into this layout; setItem
 * fills it from a FileDirectoryItem, hiding the size and the check box when the item is a folder.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileDirectory;
import com.selnotro.atwork.infrastructure.utils.FileUtils;

/**
 * One row of a storage folder: name, size (files) and a check box (files only).
 */
public class SDCardFileItem extends LinearLayout {

    public CheckBox selectCheckBox;
    private TextView mNameView;
    private TextView mSizeView;

    public SDCardFileItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_sdcard_file, this);
        mNameView = findViewById(R.id.sdcard_file_name);
        mSizeView = findViewById(R.id.sdcard_file_size);
        selectCheckBox = findViewById(R.id.sdcard_file_select);
    }

    public void setItem(FileDirectory.FileDirectoryItem item) {
        mNameView.setText(item.name);
        // Only files get a size and a check box; a folder row shows its name alone.
        boolean isFile = !item.isDirectory();
        mSizeView.setVisibility(isFile ? View.VISIBLE : View.GONE);
        mSizeView.setText(FileUtils.formatSize(item.size));
        selectCheckBox.setVisibility(isFile ? View.VISIBLE : View.GONE);
        // The flag comes from SdcardFileAdapter.refreshData, so the box follows the shared picks
        // only after a refresh.
        selectCheckBox.setChecked(item.selected);
    }
}
