package com.selnotro.atwork.modules.file.browse;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.support.BaseFragment;

import java.util.List;

/**
 * A page of the file picker: picks and unpicks files in FileSelectActivity's list.
 */
public abstract class FileBaseFragment extends BaseFragment {

    protected abstract void toggleFileSelection(FileData fileData);

    protected abstract List<FileData> getSelectedFiles();

    protected FileSelectActivity.SelectMode getSelectMode() {
        return ((FileSelectActivity) getActivity()).getSelectMode();
    }

    /** True (with a toast) when picking one more file would pass the picker's limit. */
    protected boolean isOverSelectLimit(FileData fileData) {
        int max = ((FileSelectActivity) getActivity()).getMaxSelectCount();
        if (getSelectedFiles().size() >= max) {
            toast(getStrings(R.string.file_select_over_limit, max));
            return true;
        }
        return false;
    }
}
