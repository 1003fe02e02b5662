/*
 * Opens GroupQrCodeFragment for one discussion, which is handed over in the intent.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.chat.fragment.GroupQrCodeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * A discussion's QR code (GroupQrCodeFragment).
 */
public class DiscussionQrcodeActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, Discussion discussion) {
        // The cast picks putExtra's Parcelable overload, so the discussion travels parcelled under
        // "data_discussion".
        return new Intent(context, DiscussionQrcodeActivity.class).putExtra("data_discussion", (Parcelable) discussion);
    }

    @Override
    protected Fragment createFragment() {
        return new GroupQrCodeFragment();
    }
}
