/*
 * Hosts the feedback screen: an activity whose content is a FeedbackFragment, returned fresh by
 * createFragment, and reachable through newIntent, which builds an explicit intent for this class
 * from any context.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.fragment.FeedbackFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * 意见反馈
 */
public class FeedbackActivity extends SingleFragmentActivity {

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static Intent newIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    /**
     * Each call creates a new fragment instance; nothing is retained here.
     */
    @Override
    protected Fragment createFragment() {
        return new FeedbackFragment();
    }
}
