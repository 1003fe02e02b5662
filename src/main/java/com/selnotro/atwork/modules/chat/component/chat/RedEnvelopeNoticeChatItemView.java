/*
 * Shows a one-line notice in the chat when a red envelope has been grabbed. bindMessage casts the
 * message and puts its session display title into the inflated text view. The bound message stays
 * in a public field so that getMsgId can return its delivery id.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeGrabNoticeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.component.ChatItemView;

public class RedEnvelopeNoticeChatItemView extends RelativeLayout implements ChatItemView{

    private TextView noticeText;

    public RedEnvelopeGrabNoticeChatMessage redEnvelopeMessage;

    public RedEnvelopeNoticeChatItemView(Context context) {
        super(context);
        initViews();
    }

    public RedEnvelopeNoticeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // Only RedEnvelopeGrabNoticeChatMessage instances may be bound; any other ChatPostMessage
        // fails this cast with ClassCastException.
        redEnvelopeMessage = (RedEnvelopeGrabNoticeChatMessage)chatPostMessage;
        noticeText.setText(redEnvelopeMessage.mSessionShowTitle);
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.chat_red_envelope_grabbed_notice_message,this);
        noticeText = view.findViewById(R.id.tv_notice);
    }

    /**
     * Reads the message stored by the last bindMessage call.
     */
    public String getMsgId() {
        return redEnvelopeMessage.deliveryId;
    }
}
