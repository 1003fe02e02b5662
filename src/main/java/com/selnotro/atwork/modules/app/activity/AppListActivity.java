package com.selnotro.atwork.modules.app.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The service apps (the contacts tab's "my service apps" row): the app list on its own screen.
 */
public class AppListActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, AppListActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new AppFragment();
    }
}
