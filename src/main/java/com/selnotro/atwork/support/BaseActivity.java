package com.selnotro.atwork.support;

import android.support.v7.app.AppCompatActivity;
import com.selnotro.atwork.manager.AnalyticsManager;

/**
 * Base of every screen of the app.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String DATA_ACTION_INTENT = "DATA_ACTION_INTENT";

    /** Drops the pending route the screen was started with, so it is not replayed. */
    public void clearActionIntent() {
        getIntent().removeExtra(DATA_ACTION_INTENT);
    }

    /** The tag of the chain of screens this one finishes with (e.g. after a pick was handled). */
    protected String mFinishChainTag;

    public void setFinishChainTag(String finishChainTag) {
        mFinishChainTag = finishChainTag;
    }

    /** Every screen reports its resume and pause to the usage analytics. */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        AnalyticsManager.getInstance().onPause(this);
        super.onPause();
    }
}
