/*
 * Offers a choice of picture source: camera, gallery or cancel. Both source choices start their
 * request from the callback's fragment rather than from this dialog, so the result arrives in that
 * fragment's onActivityResult with REQUEST_CAMERA or REQUEST_GALLERY, and the dialog dismisses
 * itself right after. setCallback must be called before a choice is tapped; without a callback
 * either choice only closes the dialog.
 */
package com.selnotro.atwork.modules.aboutme.profile;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileUriUtil;

import java.io.File;

/**
 * Asks where a new picture comes from: the camera (request 802, into a file whose path the
 * callback keeps) or the gallery (request 801). The callback's fragment receives the result.
 */
public class TextPopDialog extends BaseDialogFragment {

    /**
     * The receiving fragment tells the two sources apart by these codes, so they must stay
     * distinct from each other and from its other requests.
     */
    public static final int REQUEST_CAMERA = 802;

    public static final int REQUEST_GALLERY = 801;

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_pop, container, false);
        view.findViewById(R.id.tv_pop_camera).setOnClickListener(v -> takePhoto());
        view.findViewById(R.id.tv_pop_gallery).setOnClickListener(v -> pickFromGallery());
        view.findViewById(R.id.tv_pop_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    private void takePhoto() {
        if (mCallback == null) {
            dismiss();
            return;
        }
        // The file name is the current time in milliseconds plus .jpg, appended directly to the
        // directory string, so that string has to end with a separator.
        File file = new File(FileConfigHelper.getInstance().getImageDirectory(getActivity()) + System.currentTimeMillis() + ".jpg");
        // The camera writes into the supplied URI rather than returning a path, so the path is
        // stored on the callback before launch for the fragment to find the picture when
        // REQUEST_CAMERA comes back.
        mCallback.setImagePath(file.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(getActivity(), file));
        // The camera app writes through the content URI from FileUriUtil, so write permission on
        // it is granted with the intent.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mCallback.getFragment().startActivityForResult(intent, REQUEST_CAMERA);
        // Dismissing right after launch loses nothing, because the result is delivered to the
        // callback's fragment, not to this dialog.
        dismiss();
    }

    private void pickFromGallery() {
        if (mCallback == null) {
            dismiss();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // A gallery pick returns the chosen image's content URI in the result intent's data, so no
        // path is stored here.
        mCallback.getFragment().startActivityForResult(intent, REQUEST_GALLERY);
        dismiss();
    }

    /** The screen that handles the picture. */
    public interface Callback {
        void setImagePath(String imagePath);

        Fragment getFragment();
    }
}
