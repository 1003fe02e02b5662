/*
 * Shows the gesture lock settings screen: the shared single-fragment host gets its only content, a
 * fresh GestureCodeManagerFragment, from createFragment.
 */
package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Turns the gesture lock on or off and changes the gesture code.
 */
public class GestureCodeManagerActivity extends SingleFragmentActivity {

    /**
     * The intent carries no extras, so the fragment starts from the saved lock setting alone.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GestureCodeManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeManagerFragment();
    }
}
