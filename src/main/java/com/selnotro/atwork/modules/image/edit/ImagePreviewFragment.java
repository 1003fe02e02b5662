package com.selnotro.atwork.modules.image.edit;

import com.selnotro.atwork.modules.file.adapter.LocalFileAdapter;
import com.selnotro.atwork.modules.file.browse.LocalFileTypeFragment;

/**
 * The phone's images in the file picker.
 */
public class ImagePreviewFragment extends LocalFileTypeFragment {
    public static final String TAG = "g";

    public ImagePreviewFragment() {
        setFileType(LocalFileAdapter.LocalFileType.Image);
    }
}
