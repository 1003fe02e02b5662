/*
 * Adds the sender-side parts to the base binding. The avatar loads from the message's sender and
 * domain. After the base bindMessage, the name view gets the sender's name, and the confirm view
 * shows only for an emergency message not yet confirmed. A subclass returning null for either view
 * skips that part.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.FileSizeUtils;

/**
 * Base of the rows of messages from other users: the sender's avatar and name, and for an
 * emergency message not yet confirmed the confirm button.
 */
public abstract class LeftBasicUserChatItemView extends BasicUserChatItemView {

    public LeftBasicUserChatItemView(Context context) {
        super(context);
    }

    public LeftBasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindAvatar(ChatPostMessage chatPostMessage) {
        AvatarLoader.loadAvatar(getAvatarView(), chatPostMessage.from, chatPostMessage.mFromDomain, false, false);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // The base binding runs first, so avatar, source and select state are set before the name.
        super.bindMessage(chatPostMessage);
        TextView nameView = getNameView();
        if (null != nameView) {
            nameView.setText(FileSizeUtils.getSenderName(getContext(), chatPostMessage));
        }
        TextView confirmEmergencyView = getConfirmEmergencyView();
        if (null != confirmEmergencyView) {
            // An emergency message already confirmed gets GONE, as does any message that is not an
            // emergency.
            confirmEmergencyView.setVisibility(chatPostMessage.isEmergency() && !chatPostMessage.isEmergencyConfirmed() ? View.VISIBLE : View.GONE);
        }
    }
}
