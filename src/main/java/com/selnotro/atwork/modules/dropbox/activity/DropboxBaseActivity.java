package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.support.SingleFragmentActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the dropbox screens: any of them may tell the open dropbox lists to reload.
 */
public abstract class DropboxBaseActivity extends SingleFragmentActivity {

    public static final String ACTION_REFRESH_DROPBOX = "ACTION_REFRESH_DROPBOX";

    /** The screen's fragments hear the results of the screens they had started through the activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The open dropbox lists reload from the server. */
    public static void refreshDropboxData() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_REFRESH_DROPBOX));
    }

    /** Normal: save or move into a folder; Send: pick files of the dropbox to send. */
    public enum DisplayMode {
        Normal, Send
    }

    /** The files picked in send mode; the screen that asked for them clears it once it has them. */
    public static final List<Dropbox> selectedDropboxes = new ArrayList<>();
}
