package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeInputFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Sets a gesture code. mode 0: set and return RESULT_OK; 2: the login flow's gesture step.
 */
public class GestureCodeInputActivity extends SingleFragmentActivity {

    public static final String DATA_MODE = "DATA_MODE";

    public static Intent getIntent(Context context, int mode) {
        return new Intent(context, GestureCodeInputActivity.class).putExtra(DATA_MODE, mode);
    }

    {
        // back may ask to log out first; the fragment closes the screen when it should
        mFragmentClosesScreen = true;
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeInputFragment();
    }
}
