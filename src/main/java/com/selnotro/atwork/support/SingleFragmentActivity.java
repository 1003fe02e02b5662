package com.selnotro.atwork.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selnotro.atwork.R;

/**
 * A screen that shows one fragment; the intent's extras become the fragment's arguments unless the
 * fragment was given its own.
 */
public abstract class SingleFragmentActivity extends AtworkBaseActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        if (null == fm.findFragmentById(R.id.fragment_container)) {
            Fragment fragment = createFragment();
            if (null == fragment.getArguments() && null != getIntent().getExtras()) {
                fragment.setArguments(getIntent().getExtras());
            }
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
