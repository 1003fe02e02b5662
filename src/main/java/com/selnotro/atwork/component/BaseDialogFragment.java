package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the app's dialog fragments. Once the view is made, changeStatusBar lets a full-screen
 * dialog colour the status bar.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != getDialog()) {
            changeStatusBar(view);
        }
    }

    protected void changeStatusBar(View rootView) {
    }
}
