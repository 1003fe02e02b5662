/*
 * A vertical LinearLayout that inflates its own layout as children. On each refreshView it sets
 * the greeting, then picks one status line from the message's fields in a fixed order of
 * precedence.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;

/**
 * The red envelope bubble's body: the greeting and where the envelope stands for the login user
 * (to open, taken with the amount, all taken, expired).
 */
public class RedEnvelopeInChatView extends LinearLayout {

    private final TextView mTvRemark;
    private final TextView mTvStatus;

    public RedEnvelopeInChatView(Context context) {
        this(context, null);
    }

    public RedEnvelopeInChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this as root attaches the inflated views directly under this layout.
        LayoutInflater.from(context).inflate(R.layout.view_red_envelope_in_chat, this);
        mTvRemark = findViewById(R.id.tv_red_envelope_remark);
        mTvStatus = findViewById(R.id.tv_red_envelope_status);
    }

    public void refreshView(RedEnvelopeChatMessage message) {
        mTvRemark.setText(message.mRemark);
        // A positive taken amount wins over the other states. A user who took a share of an
        // envelope that is now empty or expired still sees their amount; zero or less falls
        // through to the checks below.
        if (0 < message.mGrabbedMoney) {
            mTvStatus.setText(getContext().getString(R.string.red_envelope_taken_amount, WalletHelper.formatMoney(message.mGrabbedMoney), WalletHelper.getMoneyUnit()));
        } else if (message.mSnappedUp) {
            mTvStatus.setText(R.string.grab_out);
        } else if (message.mRedEnvelopeExpired) {
            mTvStatus.setText(R.string.red_envelope_expired);
        } else {
            // Nothing was taken and the envelope is neither used up nor expired, so it can still
            // be opened.
            mTvStatus.setText(R.string.open_red_envelope);
        }
    }
}
