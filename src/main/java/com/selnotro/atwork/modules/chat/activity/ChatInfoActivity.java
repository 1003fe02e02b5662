/*
 * A SingleFragmentActivity whose only work is creating ChatInfoFragment; createIntent packs the
 * session's type, identifier, domain and org as extras.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of ChatInfoFragment, opened from the chat screen's title bar.
 */
public class ChatInfoActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, SessionType type, String identifier, String domainId, String orgId) {
        // The activity reads none of these keys itself; whatever reads them must use the same
        // strings.
        return new Intent(context, ChatInfoActivity.class)
                .putExtra("CHAT_INFO_TYPE", type)
                .putExtra("DATA_CHAT_IDENTIFIER", identifier)
                .putExtra("DATA_CHAT_DOMAIN_ID", domainId)
                .putExtra("DATA_ORG_ID", orgId);
    }

    @Override
    protected Fragment createFragment() {
        return new ChatInfoFragment();
    }
}
