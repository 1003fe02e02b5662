/*
 * Renders the user's own eSpace audio-meeting notice on the right side of the chat list. The
 * constructor inflates the text-message layout and wires the click handlers, and bindMessage fills
 * the text, send status, selection icon and avatar from an ESpaceChatMessage. Select mode is a
 * flag set by enterSelectMode and cleared by exitSelectMode. While it is on, taps on the avatar,
 * row or content flip the bound message's select flag and redraw the check icon. The click and
 * long-click listeners are called directly, so they must be set before the user can tap, and the
 * resend listener must be set before bindMessage.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ESpaceChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.HasChatItemClickListener;
import com.selnotro.atwork.modules.chat.listener.HasChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickable;
import com.selnotro.atwork.modules.chat.listener.SelectableChatItem;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.resend.ResendCallback;
import com.selnotro.atwork.utils.AvatarLoader;

public class RightESpaceChatItemView extends RelativeLayout implements HasChatItemClickListener, HasChatItemLongClickListener, ChatItemClickable, SelectableChatItem, ChatItemView {

    private TextView contentView;
    private ImageView avatarView;
    private ImageView selectView;
    private boolean selectMode;

    private ESpaceChatMessage message;
    private ChatSendStatusView sendStatusView;
    private ChatItemClickListener clickListener;
    private ChatItemLongClickListener longClickListener;
    private ResendCallback reSendListener;
    private ChatStatus chatStatus;

    public RightESpaceChatItemView(Context context) {
        super(context);
        initView();
        registerListener();
    }

    private void registerListener() {
        avatarView.setOnClickListener(v -> {
            if (!selectMode) {
                // Outside select mode an avatar tap reports the logged-in user's id and domain,
                // matching the avatar loaded in bindMessage.
                clickListener.onAvatarClick(LoginUserInfo.getInstance().getLoginUserId(getContext()), LoginUserInfo.getInstance().getLoginUserDomainId(getContext()));
            }
            if (selectMode) {
                // The selection lives on the message, not the view, so bindMessage can re-apply it
                // through select().
                message.select = !message.select;
                select(message.select);
            }
        });

        setOnClickListener(this::onItemClick);
        contentView.setOnClickListener(this::onContentClick);
        contentView.setOnLongClickListener(this::onContentLongClick);
    }

    private void onItemClick(View v) {
        // A row tap always notifies the listener, even in select mode, before the selection is
        // toggled.
        clickListener.onChatItemClick();

        if (selectMode) {
            message.select = !message.select;
            select(message.select);
        }

    }

    private void onContentClick(View v) {
        // A plain tap on the content clears the ignore flag that a long press on it sets.
        ChatInteractionManager.getDefaultInstance().setIgnoreNextClick(false);
        if (selectMode) {
            message.select = !message.select;
            select(message.select);
        }
    }

    private boolean onContentLongClick(View v) {
        // The flag is set before the select-mode check, so it is raised even when the long press
        // is not handled.
        ChatInteractionManager.getDefaultInstance().setIgnoreNextClick(true);
        if (!selectMode) {
            longClickListener.onVoipChatLongClick((VoipChatMessage) null);
            // Returning true consumes the long press; in select mode false is returned so the
            // press counts as unhandled.
            return true;
        }
        return false;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout inside this RelativeLayout, so the returned
        // view is this view and the lookups below search its children.
        View view = inflater.inflate(R.layout.chat_right_text_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_text_avatar);
        contentView = (TextView) view.findViewById(R.id.chat_right_text_content);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_text_send_status);
        selectView = (ImageView) view.findViewById(R.id.right_text_select);

    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        if (message instanceof ESpaceChatMessage) {
            this.message = (ESpaceChatMessage) message;
        } else {
            return;
        }
        // Messages of another type, or whose mIsActivity is false, return before any child view is
        // touched, so the text, status and icon keep their earlier values.
        if (!this.message.mIsActivity) return;
        chatStatus = this.message.chatStatus;
        // The sender's from value fills the placeholder in the localized meeting template.
        contentView.setText(String.format(getContext().getString(R.string.someone_create_audio_meeting), this.message.from));

        sendStatusView.setChatPostMessage(message);
        // The resend listener is handed over only here, so a listener set after binding reaches
        // the status view at the next bind.
        sendStatusView.setReSendListener(reSendListener);
        select(this.message.select);
        // The avatar is always the logged-in user's, whatever the message's from value.
        AvatarLoader.loadAvatar(avatarView, LoginUserInfo.getInstance().getLoginUserId(getContext()), LoginUserInfo.getInstance().getLoginUserDomainId(getContext()), false, true);

    }

    /**
     * Returns null until a message of the right type has been bound.
     */
    public String getMsgId() {
        if (null != message) {
            return message.deliveryId;
        }
        return null;
    }

    @Override
    public void exitSelectMode() {
        selectMode = false;
        selectView.setVisibility(GONE);
    }

    /**
     * Only swaps the icon; visibility follows the select mode and message.select is not changed.
     */
    public void select(boolean select) {
        if (select) {
            selectView.setImageResource(R.mipmap.icon_selected);
        } else {
            selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
        }
    }

    @Override
    public void enterSelectMode() {
        selectMode = true;
        selectView.setVisibility(VISIBLE);
    }

    @Override
    public void setChatItemLongClickListener(ChatItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public void setChatItemClickListener(ChatItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setReSendListener(ResendCallback resendListener) {
        reSendListener = resendListener;
    }

}
