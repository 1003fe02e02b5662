/*
 * Lists the phone's files of one category in a multiple-choice list and lets a tap pick or unpick
 * one. The category comes from setFileType, is saved under "FILE_TYPE" and read back in
 * onCreateView, so it must be set before the view is built. findViews builds the adapter over
 * mFiles and starts loadFiles, which fetches on the shared executor and fills the list back on the
 * main thread. Check marks come from the activity's selectedFileList, matched by path ignoring
 * case, not from the ListView's own check state.
 */
package com.selnotro.atwork.modules.file.browse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.FileAlbumService;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.LocalFileAdapter;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's files of one category (videos, audio, documents, images); a tap picks or unpicks.
 */
public class LocalFileTypeFragment extends FileBaseFragment {
    public static final String TAG = "e";

    /**
     * Documents are shown when neither setFileType nor saved state gives a category.
     */
    private LocalFileAdapter.LocalFileType mFileType = LocalFileAdapter.LocalFileType.Document;
    private final List<FileData> mFiles = new ArrayList<>();
    private ArrayAdapter<FileData> mAdapter;
    private ListView mListView;
    private TextView mEmptyView;

    public void setFileType(LocalFileAdapter.LocalFileType fileType) {
        mFileType = fileType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("FILE_TYPE", mFileType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instanceof test also rejects a missing value, keeping the current type.
        if (null != savedInstanceState && savedInstanceState.getSerializable("FILE_TYPE") instanceof LocalFileAdapter.LocalFileType) {
            mFileType = (LocalFileAdapter.LocalFileType) savedInstanceState.getSerializable("FILE_TYPE");
        }
        return inflater.inflate(R.layout.fragment_sdcard_file, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        mListView = rootView.findViewById(R.id.sdcard_file_list_view);
        mEmptyView = rootView.findViewById(R.id.empty);
        TextView title = rootView.findViewById(R.id.directory_path);
        // Without arguments the title keeps the layout's own text.
        if (null != getArguments()) {
            title.setText(getArguments().getString("TITLE"));
        }
        // The adapter reads mFiles directly, so every change to that list must happen on the main
        // thread and be followed by notifyDataSetChanged.
        mAdapter = new ArrayAdapter<FileData>(getActivity(), android.R.layout.simple_list_item_multiple_choice, mFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                FileData file = mFiles.get(position);
                view.setText(file.title);
                // The check is recomputed on every bind, so picks made on other pages show here
                // too.
                view.setChecked(isSelected(file));
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            FileData file = mFiles.get(position);
            // The limit applies only to adding: with a limit of 1 and one file picked, tapping
            // another file toasts, while tapping the picked one unpicks it.
            if (!isSelected(file) && isOverSelectLimit(file)) {
                return;
            }
            toggleFileSelection(file);
            mAdapter.notifyDataSetChanged();
        });
        loadFiles();
    }

    /**
     * PhoneRam and SDCard have no kind of their own and fall to Document.
     */
    private FileAlbumService.Kind getKind() {
        switch (mFileType) {
            case Video: return FileAlbumService.Kind.Video;
            case Audio: return FileAlbumService.Kind.Audio;
            case Image: return FileAlbumService.Kind.Image;
            default: return FileAlbumService.Kind.Document;
        }
    }

    private void loadFiles() {
        // The kind is read on the main thread before the task starts, so the task never reads
        // mFileType.
        FileAlbumService.Kind kind = getKind();
        ThreadPoolHolder.getExecutor().execute(() -> {
            List<FileData> files = FileAlbumService.getInstance().getFiles(kind);
            // The result is posted back because the list, adapter and mFiles may only be touched
            // on the main thread.
            mListView.post(() -> {
                mFiles.clear();
                mFiles.addAll(files);
                mAdapter.notifyDataSetChanged();
                // The empty view shows when the category has no files at all.
                mEmptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    private boolean isSelected(FileData file) {
        for (FileData selected : getSelectedFiles()) {
            // Paths compare ignoring case, the same rule SdcardFileAdapter uses.
            if (selected.filePath.equalsIgnoreCase(file.filePath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void toggleFileSelection(FileData fileData) {
        List<FileData> selected = getSelectedFiles();
        // Removing inside the for-each is only possible because the loop returns right after;
        // another step would throw ConcurrentModificationException.
        for (FileData file : selected) {
            if (file.filePath.equalsIgnoreCase(fileData.filePath)) {
                selected.remove(file);
                ((FileSelectActivity) getActivity()).onSelectedFilesChanged();
                return;
            }
        }
        // The FileData itself is marked picked before it joins the shared list.
        fileData.isSelect = true;
        selected.add(fileData);
        ((FileSelectActivity) getActivity()).onSelectedFilesChanged();
    }

    @Override
    protected List<FileData> getSelectedFiles() {
        // The live list of the activity, so changes made through it need no copying back.
        return ((FileSelectActivity) getActivity()).selectedFileList;
    }
}
