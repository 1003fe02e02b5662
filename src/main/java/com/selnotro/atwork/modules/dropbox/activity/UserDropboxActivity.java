/*
 * Opens the login user's dropbox screen, whose content is the UserDropboxFragment that
 * createFragment builds.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;

/**
 * The login user's dropbox (the me tab's dropbox row).
 */
public class UserDropboxActivity extends DropboxBaseActivity {

    /**
     * A plain explicit intent with no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, UserDropboxActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new UserDropboxFragment();
    }
}
