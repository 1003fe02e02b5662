package com.selnotro.atwork.modules.common.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.common.fragment.FaceCameraFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * A face photo from the front camera (FaceCameraFragment); the saved photo's path comes back as data_img_path.
 */
public class FaceCameraActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, FaceCameraActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new FaceCameraFragment();
    }
}
