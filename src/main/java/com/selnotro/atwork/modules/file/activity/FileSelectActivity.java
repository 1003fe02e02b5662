/*
 * Lets the user pick local files and hands them back to the caller under RESULT_FILE_LIST with
 * RESULT_OK. Pages are fragments shown in one container, starting with LocalFileListFragment and
 * opened over it through showFragment, which puts each on the back stack. The picks live in the
 * public selectedFileList, which the fragments change directly before calling
 * onSelectedFilesChanged to refresh the send button. The list is saved and restored across
 * recreation. Back first lets a shown SdcardFileFragment handle it, then pops a page, and only
 * then closes the screen.
 */
package com.selnotro.atwork.modules.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ChooseFilesRequest;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.browse.LocalFileListFragment;
import com.selnotro.atwork.modules.file.browse.SdcardFileFragment;
import com.selnotro.atwork.modules.file.listener.FileFragmentHost;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;

/**
 * The file picker: local file categories first, then a category's files or a storage folder. The
 * picked files go back to the caller as "GET_FILE_LIST_FLAG" (ArrayList of FileData).
 */
public class FileSelectActivity extends AtworkBaseActivity implements FileFragmentHost {

    /**
     * getSelectMode falls back to SEND when the intent carries no mode.
     */
    public enum SelectMode {SEND, UPLOAD}

    public static final String DATA_SELECT_MODE = "DATA_SELECT_MODE";
    public static final String DATA_SINGLE_SELECT = "DATA_SINGLE_SELECT";
    public static final String RESULT_FILE_LIST = "GET_FILE_LIST_FLAG";
    /** A ChooseFilesRequest whose limit says how many files may be picked. */
    public static final String DATA_CHOOSE_FILES_REQUEST = "data_choose_files_request";

    /** At most this many files go in one pick. */
    public static final int MAX_SELECT_COUNT = 9;

    /**
     * Bundle key under which the picks survive recreation of the activity.
     */
    private static final String STATE_SELECTED_FILES = "state_selected_files";

    /**
     * Shared by the picker's fragments, which add and remove entries themselves; each change must
     * be followed by onSelectedFilesChanged or the send button shows stale numbers.
     */
    public ArrayList<FileData> selectedFileList = new ArrayList<>();

    private TextView mSendView;

    /**
     * Sets no DATA_CHOOSE_FILES_REQUEST, so the limit here is 1 for singleSelect, else
     * MAX_SELECT_COUNT.
     */
    public static Intent newIntent(Context context, SelectMode selectMode, boolean singleSelect) {
        Intent intent = new Intent(context, FileSelectActivity.class);
        intent.putExtra(DATA_SELECT_MODE, selectMode);
        intent.putExtra(DATA_SINGLE_SELECT, singleSelect);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        findViewById(R.id.title_bar_back).setOnClickListener(v -> onBackPressed());
        mSendView = findViewById(R.id.title_bar_send);
        mSendView.setOnClickListener(v -> sendSelectedFiles());
        // The restore runs before onSelectedFilesChanged so the button shows the restored count at
        // once.
        if (null != savedInstanceState && null != savedInstanceState.getSerializable(STATE_SELECTED_FILES)) {
            selectedFileList.addAll((ArrayList<FileData>) savedInstanceState.getSerializable(STATE_SELECTED_FILES));
        }
        // mSendView must already be assigned, since this reads and sets it.
        onSelectedFilesChanged();
        // On recreation the fragment manager restores the pages and back stack itself; adding the
        // list again would put a second one in the container.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().add(R.id.file_fragment_container, new LocalFileListFragment(), LocalFileListFragment.TAG).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_SELECTED_FILES, selectedFileList);
    }

    public SelectMode getSelectMode() {
        SelectMode mode = (SelectMode) getIntent().getSerializableExtra(DATA_SELECT_MODE);
        return null == mode ? SelectMode.SEND : mode;
    }

    /** 1 for a single pick, else the maximum the caller's request asks for (a bing's attachment slots left), else MAX_SELECT_COUNT. */
    public int getMaxSelectCount() {
        ChooseFilesRequest request = getIntent().getParcelableExtra(DATA_CHOOSE_FILES_REQUEST);
        // Either switch forces a single pick: singleSelect true, or a request whose mMultiSelect
        // is false, both give 1 whatever the file limit says.
        if (getIntent().getBooleanExtra(DATA_SINGLE_SELECT, false) || (null != request && !request.mMultiSelect)) {
            return 1;
        }
        // Example: a request with mFileLimit.mMaxSelectCount 3 gives 3; a request without
        // mFileLimit, or no request, gives 9.
        return null != request && null != request.mFileLimit ? request.mFileLimit.mMaxSelectCount : MAX_SELECT_COUNT;
    }

    @Override
    public void showFragment(Fragment fragment, String tag) {
        // addToBackStack lets onBackPressed pop back to the page this one replaces.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.file_fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** The send button shows how many files are picked and works once one is. */
    public void onSelectedFilesChanged() {
        mSendView.setEnabled(!selectedFileList.isEmpty());
        // The format gets the picked count and the limit, e.g. 2 and 9 with two files picked and
        // no request.
        mSendView.setText(getString(R.string.file_select_send, selectedFileList.size(), getMaxSelectCount()));
    }

    private void sendSelectedFiles() {
        Intent data = new Intent();
        // The whole live list goes back, in pick order.
        data.putExtra(RESULT_FILE_LIST, selectedFileList);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.file_fragment_container);
        // A true goBack means the storage page handled back itself, so the page stays.
        if (shown instanceof SdcardFileFragment && ((SdcardFileFragment) shown).goBack()) {
            return;
        }
        // Pages opened through showFragment are on the back stack; with none left, only the first
        // list is showing and back closes the screen.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        super.onBackPressed();
    }
}
