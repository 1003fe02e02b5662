package com.selnotro.atwork.modules.aboutme.profile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of MyAccountFragment: the login user's own account, opened from the me tab's header.
 */
public class MyAccountActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MyAccountFragment();
    }
}
