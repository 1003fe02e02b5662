/*
 * Shows a dropbox, the login user's by default or a source named in the arguments, one folder at a
 * time. loadFiles fetches the folder at the top of mFolderStack into mLoaded, and showFiles
 * derives the view from it: type filter, optional newest-first sort, DropboxSorter rows, then
 * either the list or the image grid. Sort and type changes rerun only showFiles, with no fetch,
 * while opening a folder, going back or a refresh broadcast refetch. Phone files are uploaded into
 * the open folder, and for discussion sources a synced config sets the upload button and goes to
 * the detail screen.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.dropbox.DropboxCallbacks;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.DropboxConfigManager;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.dropbox.DropboxSorter;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxFileDetailActivity;
import com.selnotro.atwork.modules.dropbox.component.SortedFileTypePopup;
import com.selnotro.atwork.modules.dropbox.component.SortedTypeItem;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The login user's dropbox: one folder at a time, sorted by time (with day headers) or by name,
 * filtered by file type (images as a grid); files open their detail screen, folders open, and
 * picked phone files are uploaded into the shown folder.
 */
public class UserDropboxFragment extends BaseFragment {

    /**
     * Toggled by the sort button; showFiles hands it on to DropboxSorter.
     */
    public enum SortedMode {Time, Name}

    /**
     * Request code for the file picker started by the upload button; onActivityResult ignores any
     * other code.
     */
    public static final int REQUEST_UPLOAD = 0x101;

    private ListView mListView;
    private TextView mSortView;
    private TextView mTypeView;
    private TextView mTitleView;
    private TextView mEmptyView;
    private SortedTypeItem mImageGrid;
    private SortedFileTypePopup mTypePopup;

    private SortedMode mSortedMode = SortedMode.Time;
    /**
     * Index into the dropbox_file_types array; matchesType gives each index its meaning, and index
     * 1 switches to the image grid.
     */
    private int mTypeIndex = 0;
    /**
     * Raw listing of the open folder; mShown is rebuilt from it each time showFiles runs.
     */
    private final List<Dropbox> mLoaded = new ArrayList<>();
    /**
     * Backing list of mAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private final List<Dropbox> mShown = new ArrayList<>();
    private ArrayAdapter<Dropbox> mAdapter;
    /** The folders opened, root first; empty at the root. */
    private final ArrayList<Dropbox> mFolderStack = new ArrayList<>();
    /** What the login user may do with the files (a group's may be read only to its members). */
    private DropboxConfig mConfig;

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any refresh broadcast refetches the open folder.
            loadFiles();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a group's files may open at one of its folders (OrgDropboxActivity)
        if (null != getArguments() && null != getArguments().getString(KEY_FOLDER_ID)) {
            // A given folder id seeds the stack with a folder built from the arguments, so the
            // first load lists that folder under its name; back pops it and lists the source's
            // root.
            Dropbox folder = new Dropbox();
            folder.mFileId = getArguments().getString(KEY_FOLDER_ID);
            folder.mFileName = getArguments().getString(KEY_FOLDER_NAME);
            folder.mOwnerId = getArguments().getString(KEY_OWNER_ID);
            folder.mIsDir = true;
            mFolderStack.add(folder);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_dropbox, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        mTitleView = rootView.findViewById(R.id.title_bar_title);
        mListView = rootView.findViewById(R.id.dropbox_list);
        mSortView = rootView.findViewById(R.id.dropbox_sort);
        mTypeView = rootView.findViewById(R.id.dropbox_type);
        mEmptyView = rootView.findViewById(R.id.dropbox_empty);
        ViewGroup gridHolder = rootView.findViewById(R.id.dropbox_image_grid_holder);
        mImageGrid = new SortedTypeItem(getActivity(), this::openFile);
        mImageGrid.setDividerVisible(false);
        gridHolder.addView(mImageGrid);

        rootView.findViewById(R.id.title_bar_back).setOnClickListener(v -> onBackPressed());
        rootView.findViewById(R.id.dropbox_upload).setOnClickListener(v ->
                startActivityForResult(FileSelectActivity.newIntent(getActivity(), FileSelectActivity.SelectMode.UPLOAD, false), REQUEST_UPLOAD));

        mAdapter = new ArrayAdapter<Dropbox>(getActivity(), R.layout.item_dropbox, R.id.dropbox_item_name, mShown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Dropbox item = mShown.get(position);
                TextView name = view.findViewById(R.id.dropbox_item_name);
                // Header rows show their text as is; other rows get displayName.
                name.setText(item.mIsTitle ? item.mFileName : displayName(item));
                view.setBackgroundColor(item.mIsTitle ? 0xFFEEEEEE : 0xFFFFFFFF);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling header rows makes taps on them do nothing, so the click listener only
                // sees files and folders.
                return !mShown.get(position).mIsTitle;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Dropbox item = mShown.get(position);
            if (item.mIsDir) {
                mFolderStack.add(item);
                loadFiles();
            } else {
                openFile(item);
            }
        });

        mSortView.setOnClickListener(v -> {
            // Flips between the two modes and redraws from mLoaded without refetching.
            mSortedMode = mSortedMode == SortedMode.Time ? SortedMode.Name : SortedMode.Time;
            showFiles();
        });

        List<String> types = Arrays.asList(getResources().getStringArray(R.array.dropbox_file_types));
        mTypePopup = new SortedFileTypePopup(getActivity());
        mTypePopup.setFileTypes(types, Arrays.asList(R.drawable.icon_file_type, R.drawable.icon_file_type, R.drawable.icon_file_type,
                R.drawable.icon_file_type, R.drawable.icon_file_type, R.drawable.icon_file_type));
        mTypePopup.setPopItemOnClickListener((title, position) -> {
            // The chosen position becomes mTypeIndex and the label takes the chosen title before
            // the list is redrawn.
            mTypeIndex = position;
            mTypeView.setText(title);
            mTypePopup.dismiss();
            showFiles();
        });
        mTypeView.setOnClickListener(v -> mTypePopup.showPopup(mTypeView));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so refreshes reach the fragment only
        // while its views exist.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter(DropboxBaseActivity.ACTION_REFRESH_DROPBOX));
        loadFiles();
        // Only discussion sources fetch a config; elsewhere mConfig stays null and the upload
        // button keeps its layout visibility.
        if (Dropbox.SourceType.Discussion == sourceType()) {
            DropboxConfigManager.getInstance().syncDropboxConfig(getActivity(), sourceType(), me(), config -> {
                mConfig = config;
                // The config arrives later, so the view is touched only while the fragment is
                // still attached.
                if (isAdded()) {
                    view.findViewById(R.id.dropbox_upload).setVisibility(DropboxManager.canOperate(config) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
    }

    public SortedMode getSortedMode() {
        return mSortedMode;
    }

    private String currentFolderId() {
        return mFolderStack.isEmpty() ? "" : mFolderStack.get(mFolderStack.size() - 1).mFileId;
    }

    private String me() {
        // a group's files (OrgDropboxActivity) name their source in the arguments
        if (null != getArguments() && null != getArguments().getString(KEY_SOURCE_ID)) {
            // A caller-supplied source id wins; without one the login user's id is used, so a
            // fragment with no arguments shows the user's own dropbox.
            return getArguments().getString(KEY_SOURCE_ID);
        }
        return LoginUserInfo.getInstance().getLoginUserId(getActivity());
    }

    public static final String KEY_SOURCE_TYPE = "KEY_SOURCE_TYPE";
    public static final String KEY_SOURCE_ID = "KEY_SOURCE_ID";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_FOLDER_ID = "KEY_FOLDER_ID";
    public static final String KEY_FOLDER_NAME = "KEY_FOLDER_NAME";
    public static final String KEY_OWNER_ID = "KEY_OWNER_ID";

    private Dropbox.SourceType sourceType() {
        // Defaults to User when no source type is passed.
        return null != getArguments() && null != getArguments().getSerializable(KEY_SOURCE_TYPE) ? (Dropbox.SourceType) getArguments().getSerializable(KEY_SOURCE_TYPE) : Dropbox.SourceType.User;
    }

    private String rootTitle() {
        return null != getArguments() && null != getArguments().getString(KEY_TITLE) ? getArguments().getString(KEY_TITLE) : getString(R.string.my_dropbox);
    }

    private void loadFiles() {
        // At the root the title is KEY_TITLE from the arguments, or my_dropbox when none is given.
        mTitleView.setText(mFolderStack.isEmpty() ? rootTitle() : mFolderStack.get(mFolderStack.size() - 1).mFileName);
        DropboxManager.getInstance().listFiles(getActivity(), AppConfig.DOMAIN_ID, sourceType(), me(), currentFolderId(), new DropboxCallbacks.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                // The reply may arrive after the fragment has left its activity, and is then
                // dropped.
                if (!isAdded()) {
                    return;
                }
                mLoaded.clear();
                mLoaded.addAll(dropboxList);
                showFiles();
            }

            @Override
            public void onFailure(int errorCode) {
                if (isAdded()) {
                    toast(R.string.dropbox_network_error);
                }
            }
        });
    }

    /** The loaded folder, sorted (newest first with day headers, or by name) and filtered by type. */
    private void showFiles() {
        mSortView.setText(mSortedMode == SortedMode.Time ? R.string.dropbox_sort_by_time : R.string.dropbox_sort_by_name);
        // Filtering runs before sorting and before DropboxSorter, so only matching items reach the
        // sorter.
        List<Dropbox> source = new ArrayList<>();
        for (Dropbox item : mLoaded) {
            if (matchesType(item)) {
                source.add(item);
            }
        }
        if (mSortedMode == SortedMode.Time) {
            // Sorts descending by mLastModified, e.g. 100, 300, 200 become 300, 200, 100; Name
            // mode hands the filtered order to DropboxSorter unchanged.
            source.sort((a, b) -> Long.compare(b.mLastModified, a.mLastModified));
        }
        DropboxSorter sorter = new DropboxSorter(source, null, me(), mSortedMode);
        mShown.clear();
        // The image type feeds the grid with the sorter's rows minus headers and leaves mShown
        // empty, so the hidden list has no rows.
        boolean images = mTypeIndex == 1;
        if (images) {
            mImageGrid.setList(sorter.sortedItems.stream().filter(d -> !d.mIsTitle).collect(Collectors.toList()));
        } else {
            mShown.addAll(sorter.sortedItems);
        }
        mImageGrid.setVisibility(images ? View.VISIBLE : View.GONE);
        mListView.setVisibility(images ? View.GONE : View.VISIBLE);
        // The empty view follows the sorter's rows, headers included, in both list and grid mode.
        mEmptyView.setVisibility(sorter.sortedItems.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /** Types: 0 all, 1 images, 2 documents, 3 videos, 4 audio, 5 others; folders show under "all" only. */
    private boolean matchesType(Dropbox item) {
        // Type 0 keeps everything, folders included; any other type drops folders before looking
        // at the extension.
        if (mTypeIndex == 0) {
            return true;
        }
        if (item.mIsDir) {
            return false;
        }
        FileData data = new FileData();
        data.fileType = FileData.getFileTypeByExtension(item.mExtension);
        switch (mTypeIndex) {
            case 1: return data.fileType == FileData.FileType.File_Image || data.fileType == FileData.FileType.File_Gif;
            case 2: return data.isDocument();
            case 3: return data.fileType == FileData.FileType.File_Video;
            case 4: return data.fileType == FileData.FileType.File_Audio;
            // Others is what none of types 1 to 4 accept; for example, a File_Gif file matches
            // type 1 and never this one.
            default: return !data.isDocument() && data.fileType != FileData.FileType.File_Image && data.fileType != FileData.FileType.File_Gif
                    && data.fileType != FileData.FileType.File_Video && data.fileType != FileData.FileType.File_Audio;
        }
    }

    private static String displayName(Dropbox item) {
        // Folders and files without an extension show the bare name; otherwise a name report with
        // extension pdf shows as report.pdf.
        return item.mIsDir || null == item.mExtension || item.mExtension.isEmpty() ? item.mFileName : item.mFileName + "." + item.mExtension;
    }

    private void openFile(Dropbox dropbox) {
        // Passes mConfig, which stays null until a discussion config has arrived.
        startActivity(DropboxFileDetailActivity.getIntent(getActivity(), dropbox, mConfig));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancellations and a missing result intent.
        if (requestCode != REQUEST_UPLOAD || resultCode != Activity.RESULT_OK || null == data) {
            return;
        }
        List<FileData> files = (ArrayList<FileData>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
        for (FileData file : files) {
            // Starts one upload per picked file into the folder open now; each success triggers
            // its own refresh and each failure its own toast, so a multi-file pick can reload the
            // list several times.
            DropboxManager.getInstance().uploadFile(getActivity(), AppConfig.DOMAIN_ID, sourceType(), me(), currentFolderId(), file.filePath, new ApiCallback2<Dropbox>() {
                @Override
                public void onSuccess(Dropbox uploaded) {
                    DropboxBaseActivity.refreshDropboxData();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (isAdded()) {
                        toast(R.string.dropbox_upload_fail);
                    }
                }
            });
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back pops one folder and refetches; with the stack empty it finishes, and the press is
        // always reported as consumed.
        if (!mFolderStack.isEmpty()) {
            mFolderStack.remove(mFolderStack.size() - 1);
            loadFiles();
            return true;
        }
        finish();
        return true;
    }
}
