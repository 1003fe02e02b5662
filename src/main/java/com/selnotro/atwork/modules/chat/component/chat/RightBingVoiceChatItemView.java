/*
 * Renders a bing voice message as a bubble with a title line and the voice duration text. The
 * title is built from the sender, and from the discussion when the message went to one. The
 * constructors inflate the layout and then wire listeners, so every click or long press on the
 * bubble, title, voice label or jump text reaches one shared handler of each kind. Selection mode
 * changes what those handlers do: a click toggles selection and a long press goes unconsumed.
 * Outside it, the inherited click and long-click listeners receive the message. No send-status or
 * message-source view is provided.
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
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.ViewHelper;

public class RightBingVoiceChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private BingVoiceMessage bingMessage;

    private TextView mTvTitle;

    private ImageView selectView;
    private TextView jumpView;
    private LinearLayout contentLayout;
    private TextView voiceView;

    public RightBingVoiceChatItemView(Context context) {
        super(context);
        // The views must exist before registerListener attaches listeners to them, so initView
        // runs first.
        initView();
        registerListener();
    }

    public RightBingVoiceChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        registerListener();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.chat_right_bing_voice_message, this);
        contentLayout = view.findViewById(R.id.ll_chat_right_content);

        avatarView = (ImageView) view.findViewById(R.id.chat_right_text_avatar);
        selectView = (ImageView) view.findViewById(R.id.right_text_select);

        mTvTitle = view.findViewById(R.id.tv_title);
        voiceView = view.findViewById(R.id.tv_voice);
        jumpView = view.findViewById(R.id.tv_click_jump);
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        // The bubble and its three text children all route to the same handlers, so a tap anywhere
        // on the bubble gives one behaviour.
        contentLayout.setOnClickListener(v -> onItemClick());

        voiceView.setOnClickListener(this::onContentClick);
        mTvTitle.setOnClickListener(this::onTitleClick);
        jumpView.setOnClickListener(this::onJumpClick);

        contentLayout.setOnLongClickListener(this::onContentLongClick);
        voiceView.setOnLongClickListener(this::onContentTextLongClick);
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
     * Outside select mode the long-click listener is invoked without a null check and the event is
     * consumed. In select mode it returns false, so the long press is not consumed.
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
            // The select flag lives on the message and is flipped, then handed to select; a
            // selected message clicked again becomes unselected.
            bingMessage.select = !bingMessage.select;
            select(bingMessage.select);
        } else if(chatItemClickListener != null) {
            chatItemClickListener.onClick(bingMessage);
        }

    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // The base bind runs while bingMessage still holds the previous message (null on the first
        // bind), so getMessage reflects the new message only after the assignment below.
        super.bindMessage(chatPostMessage);

        bingMessage = (BingVoiceMessage) chatPostMessage;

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

        // The builder bundles mTvTitle, the sender's id and domain, and the bing receive title
        // format for FloatWindowManager to display.
        FloatWindowManager.getInstance().displayTitle(builder);

        // The voice label shows the message's duration text rather than any audio content.
        voiceView.setText(bingMessage.getShowDuration());
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        // With no status view, updateSendStatus in the base class returns early, and no resend
        // listener is wired for this item.
        return null;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return bingMessage;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }


    @Override
    protected void applyNormalStyle() {
        super.applyNormalStyle();

        // The bubble on contentLayout is refreshed after the base style in both normal and burn
        // mode.
        ViewHelper.updateBubbleStyle(contentLayout);

    }

    @Override
    protected void applyBurnStyle() {
        super.applyBurnStyle();

        ViewHelper.updateBubbleStyle(contentLayout);
    }
}
