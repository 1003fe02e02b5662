package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;

/**
 * The files of a group (or organization): the dropbox list of that source.
 */
public class OrgDropboxActivity extends DropboxBaseActivity {

    public static final String KEY_SOURCE_NAME = "KEY_SOURCE_NAME";
    public static final String KEY_DOMAIN_ID = "KEY_DOMAIN_ID";
    public static final String KEY_FIRST_OPEN = "KEY_FIRST_OPEN";
    public static final String KEY_READ_ONLY = "KEY_READ_ONLY";

    /**
     * @param title      the list's title, e.g. "Group files"
     * @param sourceName the group's name
     * @param folderId   the folder the list opens at, or null for the root
     * @param folderName that folder's name, the list's title there
     * @param ownerId    whose dropbox the folder is in
     * @param firstOpen  no file setting was saved for the source yet
     * @param readOnly   members may only look at the files
     */
    public static Intent createIntent(Context context, Dropbox.SourceType sourceType, String sourceId, String domainId, String title, String sourceName,
                                      String folderId, String folderName, String ownerId, boolean firstOpen, boolean readOnly) {
        return new Intent(context, OrgDropboxActivity.class)
                .putExtra(UserDropboxFragment.KEY_SOURCE_TYPE, sourceType)
                .putExtra(UserDropboxFragment.KEY_SOURCE_ID, sourceId)
                .putExtra(UserDropboxFragment.KEY_TITLE, title)
                .putExtra(UserDropboxFragment.KEY_FOLDER_ID, folderId)
                .putExtra(UserDropboxFragment.KEY_FOLDER_NAME, folderName)
                .putExtra(UserDropboxFragment.KEY_OWNER_ID, ownerId)
                .putExtra(KEY_SOURCE_NAME, sourceName)
                .putExtra(KEY_DOMAIN_ID, domainId)
                .putExtra(KEY_FIRST_OPEN, firstOpen)
                .putExtra(KEY_READ_ONLY, readOnly);
    }

    @Override
    protected Fragment createFragment() {
        return new UserDropboxFragment();
    }
}
