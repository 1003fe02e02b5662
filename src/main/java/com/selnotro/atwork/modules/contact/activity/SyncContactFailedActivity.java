/*
 * Builds the launch intent that carries the failed items and hosts a newly created
 * SyncFailedFragment in SingleFragmentActivity.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.fragment.SyncFailedFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;

/**
 * Host of SyncFailedFragment: the contacts a sync to the phone could not write.
 */
public class SyncContactFailedActivity extends SingleFragmentActivity {

    /**
     * This is the key under which the failed list is stored in the intent.
     */
    public static final String EXTRA_FAILED_ITEMS = "EXTRA_FAILED_ITEMS";

    public static Intent newIntent(Context context, ArrayList<ShowListItem> failedItems) {
        // An ArrayList goes through putExtra as a Serializable, so each ShowListItem in it must be
        // serializable as well.
        return new Intent(context, SyncContactFailedActivity.class).putExtra(EXTRA_FAILED_ITEMS, failedItems);
    }

    @Override
    protected Fragment createFragment() {
        return new SyncFailedFragment();
    }
}
