/*
 * Opens the screen listing who has and has not confirmed a bing, hosting BingReadUnreadFragment.
 * The bing id and the read-or-unread choice travel as intent extras, and this activity reads
 * neither itself.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingReadUnreadFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Who confirmed a bing and who has not (BingReadUnreadFragment).
 */
public class BingReadUnreadActivity extends SingleFragmentActivity {

    /**
     * The extra keys are bing_id and read_or_unread. The type is put with Intent.putExtra, so it
     * must be a type an Intent can carry.
     */
    public static Intent createIntent(Context context, String bingId, BingReadUnreadFragment.ReadOrUnread type) {
        return new Intent(context, BingReadUnreadActivity.class)
                .putExtra("bing_id", bingId)
                .putExtra("read_or_unread", type);
    }

    @Override
    protected Fragment createFragment() {
        return new BingReadUnreadFragment();
    }
}
