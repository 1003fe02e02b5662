package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one session (ChatDetailFragment).
 */
public class ChatDetailActivity extends SingleFragmentActivity {

    /** Messages typed now burn after reading (the input bar's burn switch). */
    public static boolean sIsBurnMode = false;

    public static Intent getIntent(Context context, String identifier) {
        return new Intent(context, ChatDetailActivity.class).putExtra(ChatDetailFragment.KEY_IDENTIFIER, identifier);
    }

    @Override
    protected Fragment createFragment() {
        return new ChatDetailFragment();
    }

    /** The chat screen that sends these messages to the session once it opens. */
    public static Intent getIntentWithMessages(Context context, String identifier, List<ChatPostMessage> messages) {
        return getIntent(context, identifier).putExtra(ChatDetailFragment.KEY_SEND_MESSAGES, new ArrayList<>(messages));
    }
}
