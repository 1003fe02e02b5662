/*
 * Renders the right-hand row for a text message. The constructor inflates the layout and wires the
 * container, the text and its translation to two shared handlers, one for click and one for long
 * press. bindMessage stores the message and fills the text with ChatTextFormatter and
 * ChatInteractionManager's linkify step. For text messages it then sets the translation block and
 * the alignment of both text views. A long press sets ChatInteractionManager's ignore-next-click
 * flag and a click clears it. Select mode, kept by the base class, turns clicks from opening the
 * message into toggling its selection.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.modules.chat.article.ChatTextFormatter;
import com.selnotro.atwork.modules.chat.article.ChatTranslationHelper;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.theme.manager.ThemeColors;

import java.util.UUID;

public class RightTextChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private ImageView selectView;
    private LinearLayout contentLayout;
    private TextView contentView;
    private TextView translateView;
    private TextView translateSourceView;
    private View translateLine;
    private ChatSendStatusView sendStatusView;
    private MessageSourceView sourceView;


    /**
     * Last message passed to bindMessage; the click handlers and getMessage read it, so it stays
     * null until the first bind.
     */
    private ChatPostMessage currentMessage;
    private String uuid;

    public RightTextChatItemView(Context context) {
        super(context);
        // initView has to run before registerListener, because the listeners are attached to the
        // views it inflates.
        initView();
        registerListener();

        // One random id per view instance, sent with every text click so the listener can tell
        // which row raised it.
        uuid = UUID.randomUUID().toString();
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return sourceView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return currentMessage;
    }


    @Override
    protected void registerListener() {
        super.registerListener();
        registerClickListener();
        registerLongClickListener();
    }

    private void registerLongClickListener() {
        contentLayout.setOnLongClickListener(this::onContentLongClick);
        contentView.setOnLongClickListener(this::onTextLongClick);
        translateView.setOnLongClickListener(this::onTranslateLongClick);
    }


    private boolean onContentLongClick(View view) {
        return onLongPress();
    }

    private boolean onTextLongClick(View view) {
        return onLongPress();
    }

    private boolean onTranslateLongClick(View view) {
        return onLongPress();
    }

    private void registerClickListener() {
        contentLayout.setOnClickListener(this::onContentClick);
        contentView.setOnClickListener(this::onTextClick);
        translateView.setOnClickListener(this::onTranslateClick);
    }

    private void onContentClick(View view) {
       onClickContent();
    }

    private void onTextClick(View view) {
        onClickContent();
    }

    private void onTranslateClick(View view) {
        onClickContent();
    }

    /**
     * Sets the ignore-next-click flag in both modes. Outside select mode it hands the message to
     * the long-click listener and returns true, consuming the gesture. In select mode it returns
     * false and leaves the gesture unconsumed, so the ordinary click on release can still reach
     * onClickContent and toggle selection.
     */
    private boolean onLongPress() {
        ChatInteractionManager.getDefaultInstance().setIgnoreNextClick(true);

        if (!selectMode) {
            chatItemLongClickListener.onItemLongClick(currentMessage);
            return true;
        }

        return false;
    }

    /**
     * Clears the flag a long press may have set. In select mode the message's select field is
     * flipped and the row redrawn through select, so a second tap undoes the first. Otherwise only
     * a TextChatMessage is forwarded, and only when a click listener has been set.
     */
    private void onClickContent() {

        ChatInteractionManager.getDefaultInstance().setIgnoreNextClick(false);

        if (selectMode) {
            currentMessage.select = !currentMessage.select;

            select(currentMessage.select);
        } else {
            if (currentMessage instanceof TextChatMessage && chatItemClickListener != null) {
                chatItemClickListener.onTextClick((TextChatMessage) currentMessage, uuid);

            }
        }

    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_text_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_text_avatar);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_right_content);
        contentView = (TextView) view.findViewById(R.id.chat_right_text_content);
        translateView = (TextView) view.findViewById(R.id.chat_right_text_translate);
        translateLine = view.findViewById(R.id.v_line);
        translateSourceView = (TextView) view.findViewById(R.id.tv_translate_source);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_text_send_status);
        selectView = (ImageView) view.findViewById(R.id.right_text_select);

        // The text starts in the theme's primary color; onSelectModeExit later replaces it with
        // the common_text_color resource.
        contentView.setTextColor(ThemeColors.getPrimaryTextColor());

        sourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        super.bindMessage(message);
        this.currentMessage = message;

        if (message instanceof TextChatMessage) {
            TextChatMessage textChatMessage = (TextChatMessage) message;

            String messageContent = ChatTextFormatter.getText(textChatMessage);

            contentView.setText(ChatInteractionManager.getDefaultInstance().linkifyText(getContext(), this.contentView, messageContent));

            updateTranslation(textChatMessage);
        } else if (message instanceof UnknownChatMessage) {
            String unknownMessageTip = AtworkApplication.getResourceString(R.string.unknown_message);
            contentView.setText(unknownMessageTip);

            setTranslateVisible(false);
            setContentGravity(false, contentView);
            setContentGravity(false, translateView);
        }
    }

    @Override
    protected void onSelectModeEnter() {
        super.onSelectModeEnter();


        ViewHelper.refreshView(contentLayout);
    }

    @Override
    protected void onSelectModeExit() {
        // After the base class leaves select mode, the container is refreshed and the text color
        // is set from a resource color, not from the theme color applied in initView.
        super.onSelectModeExit();

        ViewHelper.refreshView(contentLayout);

        contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));

    }

    /**
     * Left alignment is kept only when a finished, non-empty translation exists whose length
     * differs from the original text's. The translating state, a missing result and a hidden
     * translation status all center the views. Both text views always receive the same gravity.
     */
    private void updateTranslation(TextChatMessage message) {
        boolean alignLeft = true;

        if(message.isTranslateStatusVisible()) {
            if(message.isTranslating()) {
                alignLeft = false;
                showTranslating();
                translateSourceView.setText(R.string.text_translating);
            } else if(!StringUtils.isEmpty(message.getTranslatedResult())) {
                setTranslateVisible(true);
                translateView.setText(message.getTranslatedResult());
                translateSourceView.setText(ChatTranslationHelper.getTranslateSourceText(message));

                // Lengths are compared on the same formatted text shown above. Original "Hello"
                // (5) with translation "Bonjour" (7) aligns left, while translation "Salut" (5)
                // keeps both views centered.
                if(message.getTranslatedResult().length() == ChatTextFormatter.getText(message).length()) {
                    alignLeft = false;
                }
            } else {
                setTranslateVisible(false);
                alignLeft = false;
            }
        } else {
            setTranslateVisible(false);
            alignLeft = false;
        }

        setContentGravity(alignLeft, contentView);
        setContentGravity(alignLeft, translateView);
    }

    /**
     * While translating, only the source line stays visible, carrying the translating text; the
     * divider and the translated text are hidden.
     */
    private void showTranslating() {
        ViewUtils.setVisible(translateLine, false);
        ViewUtils.setVisible(translateView, false);
        ViewUtils.setVisible(translateSourceView, true);
    }

    /**
     * Casts to LinearLayout.LayoutParams, so both views must sit directly inside a LinearLayout.
     * setLayoutParams is called again so the changed gravity is applied in the next layout pass.
     */
    private void setContentGravity(boolean alignLeft, View view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        if(alignLeft) {
            layoutParams.gravity = Gravity.LEFT;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }

        view.setLayoutParams(layoutParams);
    }

    private void setTranslateVisible(boolean visible) {
        ViewUtils.setVisible(translateLine, visible);
        ViewUtils.setVisible(translateView, visible);
        ViewUtils.setVisible(translateSourceView, visible);
    }

}
