/*
 * Hosts FileDetailFragment in the single-fragment base screen; getIntent packs the file and its
 * dropbox config as extras under fixed keys.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.modules.dropbox.fragment.FileDetailFragment;

/**
 * One dropbox file's detail screen.
 */
public class DropboxFileDetailActivity extends DropboxBaseActivity {

    public static Intent getIntent(Context context, Dropbox dropbox, DropboxConfig config) {
        // The fragment is created without arguments, so this intent is the only carrier of the
        // file and its config.
        return new Intent(context, DropboxFileDetailActivity.class)
                .putExtra("INTENT_KEY_DROPBOX_FILE", dropbox)
                .putExtra("INTENT_KEY_DROPBOX_CONFIG", config);
    }

    @Override
    protected Fragment createFragment() {
        return new FileDetailFragment();
    }
}
