/*
 * Hosts the invite-friends screen by returning a new IntroFriendsFragment from createFragment;
 * newIntent builds the explicit intent that starts it, and the activity adds no state or lifecycle
 * code of its own.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.fragment.IntroFriendsFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class IntroFriendsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new IntroFriendsFragment();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, IntroFriendsActivity.class);
    }

}
