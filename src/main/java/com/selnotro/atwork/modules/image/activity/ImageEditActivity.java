package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.edit.ImageEditFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Doodling on or writing on a picked image (ImageEditFragment). It takes the item under
 * DATA_MEDIA_ITEM and returns the edited one under DATA_EDITED_MEDIA_ITEM.
 */
public class ImageEditActivity extends SingleFragmentActivity {

    public static final String DATA_MEDIA_ITEM = "DATA_MEDIA_ITEM";

    public static final String DATA_EDITED_MEDIA_ITEM = "DATA_EDITED_MEDIA_ITEM";

    public static Intent newIntent(Context context, MediaItem mediaItem) {
        return new Intent(context, ImageEditActivity.class).putExtra(DATA_MEDIA_ITEM, mediaItem);
    }

    @Override
    protected Fragment createFragment() {
        return new ImageEditFragment();
    }
}
