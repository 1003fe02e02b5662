package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * One bing and its replies (BingDetailFragment).
 */
public class BingDetailActivity extends SingleFragmentActivity {

    /** Started from screens and from the banner's service, so it may open a task. */
    public static Intent newIntent(Context context, String bingId) {
        return new Intent(context, BingDetailActivity.class)
                .putExtra("DATA_BING_ROOM_ID", bingId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected Fragment createFragment() {
        return new BingDetailFragment();
    }
}
