/*
 * Hosts the screen that renames a group or edits its description. createIntent puts the discussion
 * and the kind of edit into the intent under the fragment's own key constants.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.fragment.DiscussionModifyFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of DiscussionModifyFragment (rename a group, edit its description).
 */
public class DiscussionModifyActivity extends SingleFragmentActivity {

    /**
     * The cast to Parcelable picks the Parcelable overload of putExtra for the discussion.
     */
    public static Intent createIntent(Context context, Discussion discussion, DiscussionModifyFragment.DiscussionModifyType type) {
        return new Intent(context, DiscussionModifyActivity.class)
                .putExtra(DiscussionModifyFragment.DATA_DISCUSSION, (Parcelable) discussion)
                .putExtra(DiscussionModifyFragment.DATA_MODIFY_TYPE, type);
    }

    @Override
    protected Fragment createFragment() {
        // No arguments are set on the fragment here.
        return new DiscussionModifyFragment();
    }
}
