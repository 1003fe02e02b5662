/*
 * Base class for chat items that show the login user's avatar rather than the message sender's.
 * Each bind also refreshes an optional send-status view with the bound message and the stored
 * resend listener. Subclasses supply that view through getChatSendStatusView and return null when
 * they have none.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickable;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.resend.ResendCallback;
import com.selnotro.atwork.utils.AvatarLoader;

public abstract class RightBasicUserChatItemView extends BasicUserChatItemView implements ChatItemClickable {

    protected abstract ChatSendStatusView getChatSendStatusView();
    /**
     * Only stored here; it reaches the status view at the next bind, so setting it after a bind
     * leaves the current status view unchanged.
     */
    private ResendCallback reSendListener;


    public RightBasicUserChatItemView(Context context) {
        super(context);
    }

    public RightBasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindAvatar(ChatPostMessage chatPostMessage) {
        ImageView avatarView = getAvatarView();

        // The message is ignored: the avatar is always loaded from the login user's id and domain.
        AvatarLoader.loadAvatar(avatarView, LoginUserInfo.getInstance().getLoginUserId(getContext()), LoginUserInfo.getInstance().getLoginUserDomainId(getContext()), false, true);
    }


    @Override
    public void setReSendListener(ResendCallback resendCallback) {
        this.reSendListener = resendCallback;
    }


    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        super.bindMessage(chatPostMessage);
        // Runs on every bind, so the status view points at the newly bound message and the current
        // resend listener.
        updateSendStatus(chatPostMessage);

    }

    private void updateSendStatus(ChatPostMessage chatPostMessage) {
        ChatSendStatusView sendStatusView = getChatSendStatusView();
        // A null status view means nothing is wired: no message and no resend listener.
        if (sendStatusView == null) {
            return;
        }
        sendStatusView.setChatPostMessage(chatPostMessage);

        sendStatusView.setReSendListener(reSendListener);
    }
}
