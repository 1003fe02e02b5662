/*
 * Opens ContactCommonListFragment as this activity's only fragment. The view mode, participant
 * type, id and org code go into the intent under the DATA_MODE, DATA_TYPE, DATA_KEY_ID and
 * DATA_ORG_CODE keys. This activity reads none of them itself.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.modules.bing.fragment.ContactCommonListFragment;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The members of a bing: its receivers (SHOW) or members to @ (SELECT), ContactCommonListFragment.
 */
public class ContactCommonListActivity extends SingleFragmentActivity {

    /**
     * The mode and type enums are put with Intent.putExtra, so each must be a type an Intent can
     * carry. A null id or orgCode is stored as a null extra.
     */
    public static Intent createIntent(Context context, ContactCommonListViewMode mode, ParticipantType type, String id, String orgCode) {
        return new Intent(context, ContactCommonListActivity.class)
                .putExtra("DATA_MODE", mode)
                .putExtra("DATA_TYPE", type)
                .putExtra("DATA_KEY_ID", id)
                .putExtra("DATA_ORG_CODE", orgCode);
    }

    @Override
    protected Fragment createFragment() {
        return new ContactCommonListFragment();
    }
}
