/*
 * Shows the photo at the path given in the "data_img_path" argument and lets the user keep it or
 * discard it. onCreate reads the path, and onViewCreated wires the buttons and loads the image. An
 * empty path finishes the activity at once. Cancel deletes the file, asks the media scanner to
 * recheck its path and finishes with RESULT_CANCELED. Submit only finishes the activity.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.io.File;

public class PhotoPreviewFragment extends BaseFragment {

    private static final String TAG = "e";

    private ImageView photoPreview;
    private Button cancelButton;
    private Button submitButton;

    private Bitmap mBitmap;
    private String mPath;
    /**
     * Stored in onAttach and used for finishing the activity, setting the result and sending
     * broadcasts.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; a missing key leaves mPath null, which
        // initData treats like an empty path.
        mPath = getArguments().getString("data_img_path");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Buttons are wired before the path check, so they exist even if initData finishes the
        // activity.
        registerListener();
        initData() ;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

    }

    @Override
    protected void bindViews(View rootView) {
        photoPreview = (ImageView) rootView.findViewById(R.id.photo_preview);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_photo);
        submitButton = (Button) rootView.findViewById(R.id.submit_photo);
    }

    private void registerListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAndScanPhoto();

                // Cancel sets RESULT_CANCELED, while submit sets no result here; this is how the
                // caller can tell the two apart.
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    private void deleteAndScanPhoto() {
        File file = new File(mPath);
        // The return value of delete is not checked. The scan broadcast is sent either way, so the
        // media scanner rechecks that path.
        file.delete();
        scanFile(file);
    }

    private void scanFile(File file){
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        mActivity.sendBroadcast(intent);
    }

    private void initData() {

        // A null or empty path finishes the activity before any image load is attempted.
        if(TextUtils.isEmpty(mPath)) {
            mActivity.finish();
            return;
        }

        ImageLoaderUtil.displayImage(mPath, photoPreview, ImageLoaderUtil.buildOptions(false, false, true));
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the activity, then returns false to BaseFragment.
        mActivity.finish();
        return false;
    }
}
