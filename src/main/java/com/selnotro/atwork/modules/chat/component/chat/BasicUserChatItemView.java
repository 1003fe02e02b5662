package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;

/**
 * Base of the rows of a user's message: avatar, optional name and sub title, the message's
 * source, the select mark of multi-select mode and the bubble. Subclasses supply the views and
 * bind the content.
 */
public abstract class BasicUserChatItemView extends RelativeLayout implements ChatItemView {

    protected boolean selectMode = false;

    protected ChatItemClickListener chatItemClickListener;

    protected ChatItemLongClickListener chatItemLongClickListener;

    public BasicUserChatItemView(Context context) {
        super(context);
    }

    public BasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract ImageView getAvatarView();

    protected abstract ImageView getSelectView();

    /** Null for a row that shows no source. */
    protected abstract MessageSourceView getMessageSourceView();

    protected abstract ChatPostMessage getMessage();

    protected abstract void bindAvatar(ChatPostMessage chatPostMessage);

    protected TextView getNameView() {
        return null;
    }

    protected TextView getSubTitleView() {
        return null;
    }

    protected TextView getConfirmEmergencyView() {
        return null;
    }

    /** In multi-select mode a tap on the select mark toggles the message's selection. */
    protected void registerListener() {
        getSelectView().setOnClickListener(v -> {
            ChatPostMessage message = getMessage();
            message.select = !message.select;
            select(message.select);
        });
    }

    public void setChatItemClickListener(ChatItemClickListener chatItemClickListener) {
        this.chatItemClickListener = chatItemClickListener;
    }

    public void setChatItemLongClickListener(ChatItemLongClickListener chatItemLongClickListener) {
        this.chatItemLongClickListener = chatItemLongClickListener;
    }

    /** Enters or leaves multi-select mode. */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        if (selectMode) {
            onSelectModeEnter();
        } else {
            onSelectModeExit();
        }
    }

    protected void onSelectModeEnter() {
        getSelectView().setVisibility(View.VISIBLE);
    }

    protected void onSelectModeExit() {
        getSelectView().setVisibility(View.GONE);
    }

    protected void select(boolean selected) {
        getSelectView().setImageResource(selected ? R.mipmap.icon_selected : R.mipmap.icon_unselected);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        bindAvatar(chatPostMessage);
        MessageSourceView sourceView = getMessageSourceView();
        if (null != sourceView) {
            sourceView.bindMessage(chatPostMessage);
            if (chatPostMessage.isBurn()) {
                sourceView.applyBurnStyle();
            } else {
                sourceView.applyNormalStyle();
            }
        }
        getSelectView().setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (selectMode) {
            select(chatPostMessage.select);
        }
        adjustContentWidth(chatPostMessage);
        applyBubbleBackground();
    }

    protected void adjustContentWidth(ChatPostMessage message) {
    }

    protected void applyBubbleBackground() {
    }
}
