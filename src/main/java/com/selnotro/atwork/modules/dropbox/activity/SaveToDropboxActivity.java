package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.dropbox.fragment.DropboxFolderSelectFragment;

import java.io.Serializable;

/**
 * Saves a file shown elsewhere into a folder of the login user's dropbox.
 */
public class SaveToDropboxActivity extends DropboxBaseActivity {

    /** message: the chat message the file came from (null for another dropbox's file). */
    public static Intent createIntent(Context context, Dropbox dropbox, Serializable message) {
        return new Intent(context, SaveToDropboxActivity.class)
                .putExtra(DropboxFolderSelectFragment.DATA_MOVE, false)
                .putExtra(DropboxFolderSelectFragment.DATA_DOMAIN_ID, AppConfig.DOMAIN_ID)
                .putExtra(DropboxFolderSelectFragment.DATA_SOURCE_ID, LoginUserInfo.getInstance().getLoginUserId(context))
                .putExtra(DropboxFolderSelectFragment.DATA_SOURCE_TYPE, Dropbox.SourceType.User)
                .putExtra(DropboxFolderSelectFragment.DATA_DROPBOX, dropbox)
                .putExtra("DATA_MESSAGE", message);
    }

    @Override
    protected Fragment createFragment() {
        return new DropboxFolderSelectFragment();
    }
}
