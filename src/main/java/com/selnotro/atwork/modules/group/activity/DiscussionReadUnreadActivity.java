/*
 * Hosts the list of group members who did or did not read one message. createIntent puts the
 * message id, the list to show first and the group's organization code into the intent; the
 * fragment gets no arguments.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.fragment.DiscussionReadUnreadFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of DiscussionReadUnreadFragment: who of a group read one of the login user's messages.
 */
public class DiscussionReadUnreadActivity extends SingleFragmentActivity {

    /**
     * Whatever the caller wants, this intent always asks for the unread list first.
     */
    public static Intent createIntent(Context context, String messageId, String orgCode) {
        return new Intent(context, DiscussionReadUnreadActivity.class)
                .putExtra("message_id", messageId)
                .putExtra("read_or_unread", DiscussionReadUnreadFragment.ReadOrUnread.Unread)
                .putExtra("DISCUSSION_ORG_CODE", orgCode);
    }

    @Override
    protected Fragment createFragment() {
        return new DiscussionReadUnreadFragment();
    }
}
