/*
 * Renders a bing text message as a bubble with a title line and the message content. The title
 * names the sender, together with the discussion when the message was sent to one. Construction
 * inflates the layout, then registerListener sends clicks and long presses on the bubble, title,
 * content and jump text to a single click handler and a single long-press handler. In select mode
 * a click toggles the message's select flag and long presses are left unconsumed. Outside select
 * mode, both go to the inherited item listeners. This item has no send-status view and no
 * message-source view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.ViewHelper;

public class RightBingTextChatItemView extends RightBasicUserChatItemView {


    private ImageView avatarView;
    private TextView contentView;
    private BingTextMessage bingMessage;
    private TextView mTvTitle;

    private ImageView selectView;
    private TextView jumpView;
    private LinearLayout contentLayout;

    public RightBingTextChatItemView(Context context) {
        super(context);
        // initView must come before registerListener, because the listeners are set on the views
        // it looks up.
        initView();
        registerListener();
    }

    public RightBingTextChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        registerListener();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.chat_right_bing_text_message, this);
        contentLayout = view.findViewById(R.id.ll_chat_right_content);

        avatarView = (ImageView) view.findViewById(R.id.chat_right_text_avatar);
        selectView = (ImageView) view.findViewById(R.id.right_text_select);

        mTvTitle = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        jumpView = view.findViewById(R.id.tv_click_jump);
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        // All four targets share one click path and one long-press path, so any part of the bubble
        // behaves the same.
        contentLayout.setOnClickListener(v -> onItemClick());
        contentView.setOnClickListener(this::onContentClick);
        mTvTitle.setOnClickListener(this::onTitleClick);
        jumpView.setOnClickListener(this::onJumpClick);

        contentLayout.setOnLongClickListener(this::onContentLongClick);
        contentView.setOnLongClickListener(this::onContentTextLongClick);
        mTvTitle.setOnLongClickListener(this::onTitleLongClick);
        jumpView.setOnLongClickListener(this::onJumpLongClick);
    }

    private void onContentClick(View view) {
        onItemClick();
    }

    private void onTitleClick(View view) {
        onItemClick();
    }

    private void onJumpClick(View view) {
        onItemClick();
    }

    private boolean onContentLongClick(View view) {
        return onItemLongPress();
    }

    private boolean onContentTextLongClick(View view) {
        return onItemLongPress();
    }

    private boolean onTitleLongClick(View view) {
        return onItemLongPress();
    }

    private boolean onJumpLongClick(View view) {
        return onItemLongPress();
    }


    /**
     * In select mode, returning false leaves the long press unconsumed. Otherwise
     * chatItemLongClickListener is called directly, so it must be set before any long press.
     */
    private boolean onItemLongPress() {
        if(!selectMode) {
            chatItemLongClickListener.onItemLongClick(bingMessage);
            return true;
        }
        return false;
    }

    private void onItemClick() {
        if(selectMode){
            // Flips the message's own select flag and passes the new value to select; for example,
            // false becomes true and select(true) is called.
            bingMessage.select = !bingMessage.select;
            select(bingMessage.select);
        } else if(chatItemClickListener != null) {
            chatItemClickListener.onClick(bingMessage);
        }

    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // bingMessage is assigned only after the base bind, so until then getMessage returns the
        // previous message, or null on the first bind.
        super.bindMessage(chatPostMessage);


        bingMessage = (BingTextMessage) chatPostMessage;

        String discussionId = null;
        // Only a message sent to a discussion passes its target id as the discussion id; for any
        // other target type it stays null.
        if(ParticipantType.Discussion == bingMessage.mToType) {
            discussionId = bingMessage.to;
        }

        AvatarRequestBuilder builder = AvatarRequestBuilder.newInstance()
                .setNameView(mTvTitle)
                .setUserId(bingMessage.from)
                .setDomainId(bingMessage.mFromDomain)
                .setDiscussionId(discussionId)
                .setTitleFormat(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));

        // The builder carries mTvTitle as its name view, the sender's id and domain, and the bing
        // receive title format for FloatWindowManager to display.
        FloatWindowManager.getInstance().displayTitle(builder);


        contentView.setText(bingMessage.mContent);
    }


    @Override
    protected ImageView getSelectView() {
        return selectView;
    }


    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    /**
     * Returning null makes the base updateSendStatus return early, so no resend listener is
     * attached to this item.
     */
    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return null;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return bingMessage;
    }

    @Override
    protected void applyNormalStyle() {
        super.applyNormalStyle();

        // Both styles refresh the bubble on contentLayout after the base style is applied.
        ViewHelper.updateBubbleStyle(contentLayout);

    }

    @Override
    protected void applyBurnStyle() {
        super.applyBurnStyle();

        ViewHelper.updateBubbleStyle(contentLayout);
    }
}
