/*
 * Opens DropboxFolderSelectFragment for a move within one dropbox source, started for a result
 * under REQUEST_MOVE. The move flag, the source and the file ids go into the intent under keys
 * defined by DropboxFolderSelectFragment.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.fragment.DropboxFolderSelectFragment;

import java.util.ArrayList;

/**
 * Moves files into another folder of the same dropbox.
 */
public class MoveToDropboxActivity extends DropboxBaseActivity {

    public static final int REQUEST_MOVE = 10030;

    /** parentId: the folder the files are in now (the picker starts at the dropbox's root). */
    public static void start(Activity activity, String domainId, String sourceId, Dropbox.SourceType sourceType, String parentId, ArrayList<String> fileIds) {
        // Only the ids of the files are sent, not the Dropbox objects.
        Intent intent = new Intent(activity, MoveToDropboxActivity.class)
                .putExtra(DropboxFolderSelectFragment.DATA_MOVE, true)
                .putExtra(DropboxFolderSelectFragment.DATA_DOMAIN_ID, domainId)
                .putExtra(DropboxFolderSelectFragment.DATA_SOURCE_ID, sourceId)
                .putExtra(DropboxFolderSelectFragment.DATA_SOURCE_TYPE, sourceType)
                .putStringArrayListExtra(DropboxFolderSelectFragment.DATA_FILE_IDS, fileIds);
        // The outcome reaches the caller's onActivityResult under REQUEST_MOVE.
        activity.startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    protected Fragment createFragment() {
        // The fragment is created without arguments, so its setup exists only in this activity's
        // intent.
        return new DropboxFolderSelectFragment();
    }
}
