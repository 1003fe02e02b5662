package com.selnotro.atwork.support;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen of the app.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String DATA_ACTION_INTENT = "DATA_ACTION_INTENT";

    /** Drops the pending route the screen was started with, so it is not replayed. */
    public void clearActionIntent() {
        getIntent().removeExtra(DATA_ACTION_INTENT);
    }
}
