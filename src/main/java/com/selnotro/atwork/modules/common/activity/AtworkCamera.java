package com.selnotro.atwork.modules.common.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.common.fragment.TakePhotoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Taking photos with the back camera (TakePhotoFragment); each one is saved to the app's image folder.
 */
public class AtworkCamera extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, AtworkCamera.class);
    }

    @Override
    protected Fragment createFragment() {
        return new TakePhotoFragment();
    }
}
