package com.selnotro.atwork.modules.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.common.fragment.PhotoPreviewFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Keep or discard a photo just taken (PhotoPreviewFragment). Keeping returns OK with the path
 * (data_img_path), set here at the start; discarding deletes the photo and returns CANCELED.
 */
public class PhotoPreviewActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context, String imagePath) {
        return new Intent(context, PhotoPreviewActivity.class).putExtra("data_img_path", imagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("data_img_path", getIntent().getStringExtra("data_img_path")));
    }

    @Override
    protected Fragment createFragment() {
        return new PhotoPreviewFragment();
    }
}
