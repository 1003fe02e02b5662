/*
 * Builds the intents for the red envelope detail screen and hosts RedEnvelopeDetailFragment. Each
 * intent carries exactly one of two extras: the whole chat message under
 * DATA_RED_ENVELOPE_MESSAGE, or just the transaction id under DATA_RED_ENVELOPE_ID.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * A red envelope's detail, from its chat message or by its transaction id:
 * RedEnvelopeDetailFragment.
 */
public class RedEnvelopeDetailActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context, RedEnvelopeChatMessage message) {
        Intent intent = new Intent(context, RedEnvelopeDetailActivity.class);
        // This putExtra overload needs RedEnvelopeChatMessage to be Parcelable or Serializable.
        intent.putExtra("DATA_RED_ENVELOPE_MESSAGE", message);
        return intent;
    }

    public static Intent getIntent(Context context, String transactionId) {
        Intent intent = new Intent(context, RedEnvelopeDetailActivity.class);
        // Only the id is put here, so the message extra is absent from this intent.
        intent.putExtra("DATA_RED_ENVELOPE_ID", transactionId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new RedEnvelopeDetailFragment();
    }
}
