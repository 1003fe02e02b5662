/*
 * Lets the user walk folders under a root path and toggle files in a selection list shared with
 * FileSelectActivity. enterDirectory builds a FileDirectory for a path, records it in
 * directoryStack under the current depth and updates the path label; goBack removes the top entry
 * and shows the one below. Tapping a folder descends. Tapping a file checks the selection limit,
 * flips its check box and adds or removes it in the shared list, notifying the activity. Only the
 * current path is saved across state restore.
 */
package com.selnotro.atwork.modules.file.browse;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDirectory;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.SdcardFileAdapter;
import com.selnotro.atwork.modules.file.component.SDCardFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdcardFileFragment extends FileBaseFragment {
    public static final String TAG = "f";
    private Activity mActivity;
    private ListView mListView;
    private FileDirectory currentDirectory;
    private SdcardFileAdapter fileAdapter;
    private List<FileData> selectedFiles;
    private TextView emptyView;
    private TextView directoryPathView;
    private String mTitle;
    private String sdcardRootPath;
    private int directoryDepth = 0;
    /**
     * Keyed by depth, starting at 0 for the root. Keys 0 to directoryDepth hold the folders on the
     * path from the root to the current one.
     */
    private Map<Integer, FileDirectory> directoryStack = new HashMap<>();

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileDirectory.FileDirectoryItem directory = (FileDirectory.FileDirectoryItem) fileAdapter.getItem(position);
            // A row without an item is ignored.
            if (directory == null) {
                return;
            }

            // enterDirectory replaces currentDirectory first, so the adapter refresh shows the new
            // folder.
            if (directory.isDirectory()) {
                enterDirectory(directory.path);
                if (null != fileAdapter) {
                    fileAdapter.refreshData(currentDirectory, selectedFiles);
                }
            } else {

                // The limit is checked only when selecting, so deselecting is never blocked.
                if (!directory.selected) {
                    if (isOverSelectLimit(directory.toFileData(directory))) {
                        return;
                    }
                }

                directory.selected = !directory.selected;
                // Assumes every row view is an SDCardFileItem, so the check box can be updated
                // without a full refresh.
                SDCardFileItem sdCardFileItem = (SDCardFileItem) view;
                sdCardFileItem.selectCheckBox.setChecked(directory.selected);

                FileData fileData = directory.toFileData(directory);

                toggleFileSelection(fileData);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
        // Holds the activity's own list object, so selections made here are seen by the activity
        // and any other fragment sharing it. The cast requires a FileSelectActivity host.
        selectedFiles = ((FileSelectActivity) mActivity).selectedFileList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sdcard_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFileList();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Nothing is restored before a directory exists or when there is no saved state.
        if (null == currentDirectory || savedInstanceState == null) {
            super.onViewStateRestored(savedInstanceState);
            return;
        }

        // Restores only the path string, falling back to the root when none was saved.
        currentDirectory.path = savedInstanceState.getString("currentPath");

        if (currentDirectory.path == null) {
            currentDirectory.path = sdcardRootPath;
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null == currentDirectory) {
            super.onSaveInstanceState(outState);
            return;
        }

        outState.putString("currentPath", currentDirectory.path);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void findViews(View rootView) {
        directoryPathView = (TextView) rootView.findViewById(R.id.directory_path);
        mListView = (ListView) rootView.findViewById(R.id.sdcard_file_list_view);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
    }

    private void initFileList() {
        // Requires arguments carrying "TITLE" and "SDCARD_PATH"; with none, getArguments returns
        // null and this line throws.
        mTitle = getArguments().getString("TITLE");
        sdcardRootPath = getArguments().getString("SDCARD_PATH");

        // Enters the root only the first time, so a recreated view keeps the folder it was
        // showing.
        if (null == currentDirectory) {
            enterDirectory(null);
        }

        fileAdapter = new SdcardFileAdapter(mActivity, currentDirectory, selectedFiles, getSelectMode());
        mListView.setAdapter(fileAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    private void enterDirectory(String path) {
        // The empty-folder decision below reads this same list after FileDirectory has been built
        // with it.
        ArrayList<FileDirectory.FileDirectoryItem> directory = new ArrayList<>();

        // A null or empty path means the root and resets depth to 0; any other path goes one level
        // deeper. For example, the root is stored at key 0, and tapping "Download" stores that
        // folder at key 1.
        if (TextUtils.isEmpty(path)) {
            currentDirectory = new FileDirectory(directory, null, sdcardRootPath);
            directoryDepth = 0;
        } else {
            currentDirectory = new FileDirectory(directory, null, path);
            directoryDepth++;
        }

        directoryStack.put(directoryDepth, currentDirectory);

        if (directory.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        updatePathText(currentDirectory.path);
    }

    /**
     * Swaps the root prefix for the title. With root "/storage/emulated/0", title "Phone" and path
     * "/storage/emulated/0/Download", the label reads "Phone/Download". Nothing changes when the
     * path or root is empty.
     */
    private void updatePathText(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sdcardRootPath)) {
            return;
        }

        String mPath = path;
        if (path.contains(sdcardRootPath)) {
            mPath = mPath.replace(sdcardRootPath, mTitle);
        }

        directoryPathView.setText(mPath);
    }

    @Override
    protected void toggleFileSelection(FileData fileData) {
        // A file matches when its path is equal ignoring case and its type is equal. The first
        // match is removed and the loop breaks at once, so iteration never continues over the
        // changed list. With no match the file is appended. The activity is notified either way.
        boolean removedItem = false;
        for (FileData file : selectedFiles) {
            if (null != file
                    && file.filePath.equalsIgnoreCase(fileData.filePath)
                    && file.fileType.equals(fileData.fileType)) {
                selectedFiles.remove(file);
                removedItem = true;

                ((FileSelectActivity) mActivity).onSelectedFilesChanged();
                break;
            }
        }
        if (removedItem) {
            return;
        }

        selectedFiles.add(fileData);
        ((FileSelectActivity) mActivity).onSelectedFilesChanged();
    }

    @Override
    protected List<FileData> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Returns false at the root so the caller can handle back itself. Otherwise it pops one level:
     * at depth 2 it removes key 2 and shows the folder stored at key 1. The list is made visible
     * without rechecking whether that folder is empty.
     */
    public boolean goBack() {
        if (null == directoryStack) {
            return false;
        }
        if (directoryDepth == 0 || directoryStack.size() == 1) {
            return false;
        }

        directoryStack.remove(directoryDepth);
        directoryDepth--;

        currentDirectory = directoryStack.get(directoryDepth);
        emptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        if (null != fileAdapter) {
            fileAdapter.refreshData(currentDirectory, selectedFiles);
        }
        updatePathText(currentDirectory.path);

        return true;
    }

    @Override
    protected boolean onBackPressed() {
        // Back from this fragment finishes the host activity rather than climbing folders;
        // folder-level back is left to goBack.
        getActivity().finish();
        return false;
    }

}
