/*
 * Shows the login user's group chats in the shared single-fragment host, which gets a new
 * GroupListFragment from createFragment.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.fragment.GroupListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The login user's group chats (GroupListFragment).
 */
public class DiscussionListActivity extends SingleFragmentActivity {

    /**
     * The intent has no extras; the fragment gets no arguments either.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, DiscussionListActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new GroupListFragment();
    }
}
