package com.selnotro.atwork.modules.file.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.file.browse.OfficeFileFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Shows one local file inside the app (office reader or image view).
 */
public class OfficeViewActivity extends SingleFragmentActivity {

    /** from: where the file came from, e.g. "email" (may add a watermark). */
    public static Intent getIntent(Context context, String filePath, String from) {
        return new Intent(context, OfficeViewActivity.class)
                .putExtra("DATA_FILE_PATH", filePath)
                .putExtra("DATA_FROM", from);
    }

    @Override
    protected Fragment createFragment() {
        return new OfficeFileFragment();
    }
}
