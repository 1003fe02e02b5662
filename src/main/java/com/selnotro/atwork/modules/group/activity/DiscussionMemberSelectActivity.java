package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.fragment.GroupAtFragment;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of GroupAtFragment: pick members of one discussion (@ members, the new owner, bing
 * receivers); the pick comes back through UserSelectActivity.SelectedUserStore.
 */
public class DiscussionMemberSelectActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, DiscussionMemberSelectControlAction action) {
        // The contacts a caller hands in (a bing's receivers so far) show ticked and can be
        // unticked: the fragment takes the members already picked from the store.
        if (!action.getSelectedContacts().isEmpty()) {
            UserSelectActivity.SelectedUserStore.setSelectedUsers(action.getSelectedContacts());
            action.setPreSelectedAsSelected(true);
        }
        return new Intent(context, DiscussionMemberSelectActivity.class).putExtra("DATA_DISCUSSION_MEMBER_SELECT_CONTROL_ACTION", action);
    }

    @Override
    protected Fragment createFragment() {
        return new GroupAtFragment();
    }
}
