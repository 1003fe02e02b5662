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

    /**
     * dropbox: in Send mode the dropbox to pick files from (domain, source id and type); otherwise
     * the file to save. The picked files come back as FileTransferChatMessages under
     * KEY_INTENT_SELECT_DROPBOX_SEND, at most the extra KEY_INTENT_SELECT_MAX of them.
     */
    public static Intent createIntent(Context context, Dropbox dropbox, DisplayMode mode, boolean move) {
        if (DisplayMode.Send != mode) {
            return createIntent(context, dropbox, null).putExtra(DropboxFolderSelectFragment.DATA_MOVE, move);
        }
        return new Intent(context, SaveToDropboxActivity.class)
                .putExtra(DropboxFolderSelectFragment.DATA_MOVE, move)
                .putExtra(DropboxFolderSelectFragment.DATA_DISPLAY_MODE, mode)
                .putExtra(DropboxFolderSelectFragment.DATA_DOMAIN_ID, dropbox.mDomainId)
                .putExtra(DropboxFolderSelectFragment.DATA_SOURCE_ID, dropbox.mSourceId)
                .putExtra(DropboxFolderSelectFragment.DATA_SOURCE_TYPE, dropbox.mSourceType);
    }

    @Override
    protected Fragment createFragment() {
        return new DropboxFolderSelectFragment();
    }
}
