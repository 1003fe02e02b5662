/*
 * A SingleFragmentActivity that only creates DiscussionShieldSessionsFragment.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.chat.fragment.DiscussionShieldSessionsFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The discussion helper's screen (DiscussionShieldSessionsFragment): the discussions' sessions by
 * category.
 */
public class DiscussionShieldSessionsActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        // No extras are added, so the screen needs nothing from its caller.
        return new Intent(context, DiscussionShieldSessionsActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new DiscussionShieldSessionsFragment();
    }
}
