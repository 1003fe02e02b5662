/*
 * Shows a message's send state beside its bubble. setChatPostMessage stores the message and makes
 * one of the two inflated child views visible. A tap on the failure view hands the stored message
 * to the callback set by setReSendListener. A status other than Sending or Not_Send hides both
 * views.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.resend.ResendCallback;

/**
 * Beside a sent message: a spinner while it is sending, a failure mark that sends it again when
 * tapped, nothing once sent.
 */
public class ChatSendStatusView extends RelativeLayout {

    private ProgressBar mSendingView;

    private ImageView mFailedView;

    private ChatPostMessage mChatPostMessage;

    private ResendCallback mResendCallback;

    public ChatSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.component_chat_send_status, this);
        mSendingView = view.findViewById(R.id.chat_send_status_sending);
        mFailedView = view.findViewById(R.id.chat_send_status_failed);
        // A tap before a message is bound, or before a callback is set, does nothing, since both
        // fields start null.
        mFailedView.setOnClickListener(v -> {
            if (null != mResendCallback && null != mChatPostMessage) {
                mResendCallback.reSendMessage(mChatPostMessage);
            }
        });
    }

    public void setChatPostMessage(ChatPostMessage chatPostMessage) {
        mChatPostMessage = chatPostMessage;
        // The message must be non-null; e.g. Sending shows the spinner and hides the mark.
        mSendingView.setVisibility(ChatStatus.Sending == chatPostMessage.chatStatus ? VISIBLE : GONE);
        mFailedView.setVisibility(ChatStatus.Not_Send == chatPostMessage.chatStatus ? VISIBLE : GONE);
    }

    public void setReSendListener(ResendCallback resendCallback) {
        mResendCallback = resendCallback;
    }
}
