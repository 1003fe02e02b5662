package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.chat.fragment.MessageHistoryFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of MessageHistoryFragment: a service app's earlier messages, opened from its chat info.
 */
public class MessageHistoryActivity extends SingleFragmentActivity {

    public static final Launcher messageHistoryLauncher = new Launcher();

    /** Builds the intent that opens the screen. */
    public static class Launcher {
        public Intent createIntent(Context context, MessageHistoryViewAction viewAction) {
            return new Intent(context, MessageHistoryActivity.class).putExtra("DATA_MESSAGE_HISTORY_VIEW_ACTION", viewAction);
        }
    }

    @Override
    protected Fragment createFragment() {
        return new MessageHistoryFragment();
    }
}
