/*
 * Shows a received text-style chat message as a left-aligned bubble, with an optional translation
 * block and an emergency-confirm button. The constructor inflates and caches the views, wires the
 * click and long-click handlers, and then assigns a random per-view id. bindMessage fills the
 * bubble according to the message type: formatted, linkified text for text messages, a fixed
 * string for unknown messages, and a meeting notice or the unknown-message string for
 * audio-meeting messages. Taps on the bubble, text or translation all go to one handler, and long
 * presses all go to one menu opener; both read the select-mode flag shared with the base class.
 * The confirm button sends a confirmation request and updates the message once the server accepts
 * it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.message.model.EmergencyMessageConfirmRequest;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ESpaceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.modules.chat.article.EmergencyMessageHelper;
import com.selnotro.atwork.modules.chat.article.ChatTextFormatter;
import com.selnotro.atwork.modules.chat.article.ChatTranslationHelper;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.theme.manager.ThemeColors;

import java.util.UUID;

public class LeftTextChatItemView extends LeftBasicUserChatItemView {

    /**
     * Last bound message. Only bindMessage sets it, and every click handler and the confirm button
     * read it, so they all depend on a prior bind.
     */
    private ChatPostMessage chatMessage;

    private ImageView avatarView;
    private TextView nameView;
    private MessageSourceView messageSourceView;
    private TextView subTitleView;
    private LinearLayout contentLayout;
    private TextView contentView;
    private TextView translateView;
    private ImageView selectView;
    private View dividerView;
    private TextView translateSourceView;
    private TextView confirmEmergencyView;
    /**
     * Generated once per view instance rather than per message, so rebinding a different message
     * keeps the same id. It is sent along with every text tap.
     */
    private String uniqueId;

    public LeftTextChatItemView(Context context) {
        super(context);

        // initView runs first because listener registration dereferences contentLayout,
        // contentView, translateView and confirmEmergencyView, which stay null until inflation.
        initView();
        registerListener();
        this.uniqueId = UUID.randomUUID().toString();
    }

    @Override
    protected ImageView getAvatarView() {
        return this.avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return this.selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return this.messageSourceView;
    }

    @Override
    protected TextView getNameView() {
        return this.nameView;
    }

    @Override
    protected TextView getSubTitleView() {
        return this.subTitleView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        return this.confirmEmergencyView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return this.chatMessage;
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        registerClickListeners();

        registerLongClickListeners();

        confirmEmergencyView.setOnClickListener((View v) ->{
            onConfirmEmergencyClick();
        });
    }

    private void onConfirmEmergencyClick() {
        // On an already-confirmed message the tap does nothing, so repeated taps after a success
        // send no further requests.
        if (!chatMessage.isEmergencyConfirmed()) {
            // The request copies the delivery id, sender, org id and plan id from the bound
            // message. It dereferences mEmergencyInfo, so this path needs a message that carries
            // emergency info.
            EmergencyMessageConfirmRequest messageConfirmRequest = EmergencyMessageConfirmRequest.newInstance()
                    .setDeliveryId(chatMessage.deliveryId).setFrom(chatMessage.from).setOrgId(chatMessage.mOrgId)
                    .setType(EmergencyMessageConfirmRequest.Type.SERVE_NO)
                    .setPlanId(chatMessage.mEmergencyInfo.mPlanId);

            // Both callbacks dismiss the dialog, so it stays on screen for exactly as long as the
            // request is outstanding.
            LoadingDialog loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();

            MessageApi.confirmEmergencyMessage(getContext(), messageConfirmRequest, new ApiCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    // The helper is called only after the server reports success, so a failed
                    // request leaves the message unconfirmed and the button can be tapped again.
                    // The cast expects the bound message to be a TextChatMessage.
                    EmergencyMessageHelper.confirmEmergencyTextMessage((TextChatMessage) chatMessage);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    loadingDialog.dismiss();
                    ErrorHandleUtil.handleError(errorCode, errorMessage);
                }
            });
        }

    }

    private void registerLongClickListeners() {
        // Each of the three areas gets its own long-click listener because a child view that
        // handles long clicks consumes the press before the parent bubble sees it. All three lead
        // to openMessageMenu.
        contentLayout.setOnLongClickListener(this::onBubbleLongClick);
        contentView.setOnLongClickListener(this::onContentLongClick);
        translateView.setOnLongClickListener(this::onTranslateLongClick);
    }

    /**
     * long click on the bubble area
     */
    private boolean onBubbleLongClick(View view) {
        return openMessageMenu();
    }

    /**
     * long click on content area
     */
    private boolean onContentLongClick(View view) {
        return openMessageMenu();
    }

    /**
     * long click on translate area
     */
    private boolean onTranslateLongClick(View view) {
        return openMessageMenu();
    }

    private void registerClickListeners() {
        // As with long presses, the bubble and both inner text views each register a click
        // listener, and all of them end in onItemClick.
        contentLayout.setOnClickListener(this::onBubbleClick);
        contentView.setOnClickListener(this::onContentClick);
        translateView.setOnClickListener(this::onTranslateClick);
    }

    /**
     * click on the bubble area
     */
    private void onBubbleClick(View view) {
        onItemClick();
    }

    /**
     * click on content area
     */
    private void onContentClick(View view) {
        onItemClick();
    }

    /**
     * click on translate area
     */
    private void onTranslateClick(View view) {
        onItemClick();
    }

    /**
     * Every tap clears the shared ignore flag and every long press sets it, so the flag on
     * ChatInteractionManager reflects whether this row's latest gesture was a long press.
     */
    private void onItemClick() {
        ChatInteractionManager.getDefaultInstance().setIgnoreNextClick(false);
        if (selectMode) {
            chatMessage.select = !chatMessage.select;
            select(chatMessage.select);
        } else if (chatMessage instanceof TextChatMessage  && chatItemClickListener != null) {
            chatItemClickListener.onTextClick((TextChatMessage) chatMessage, uniqueId);
        }
    }

    private boolean openMessageMenu() {
        // The flag is set before the select-mode check, so it becomes true even when select mode
        // blocks the menu and false is returned.
        ChatInteractionManager.getDefaultInstance().setIgnoreNextClick(true);
        if (!selectMode) {
            chatItemLongClickListener.onItemLongClick(chatMessage);
            return true;
        }
        return false;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_left_text_message, this);

        this.avatarView = (ImageView) view.findViewById(R.id.chat_left_text_avatar);
        this.nameView = (TextView) view.findViewById(R.id.chat_left_text_username);
        this.subTitleView = (TextView) view.findViewById(R.id.chat_left_text_sub_title);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_left_content);
        this.contentView = (TextView) view.findViewById(R.id.chat_left_text_content);
        this.translateView = (TextView) view.findViewById(R.id.chat_left_text_translate);
        this.dividerView = view.findViewById(R.id.v_line);
        this.translateSourceView = (TextView) view.findViewById(R.id.tv_translate_source);
        this.selectView = (ImageView) view.findViewById(R.id.left_text_select);

        this.selectView.setVisibility(View.GONE);

        //文本link链接过滤
        Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        this.contentView.setTextColor(ThemeColors.getPrimaryTextColor());

        this.messageSourceView = view.findViewById(R.id.message_srouce_from);
        this.confirmEmergencyView = view.findViewById(R.id.tv_confirm_emergency);
    }

    @Override
    protected void adjustContentWidth(ChatPostMessage message) {
        super.adjustContentWidth(message);

        // Emergency bubbles stretch to the full available width; all other bubbles shrink to fit
        // their content.
        if (message.isEmergency()) {
            contentLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            contentLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void bindMessage(final ChatPostMessage chatMessage) {
        super.bindMessage(chatMessage);
        this.chatMessage = chatMessage;
        // Only text messages show a translation or adjust gravity. Other messages hide the
        // translation views and use the default gravity.
        setTranslateVisible(false);
        // For unknown and meeting messages this gravity is final. For text messages, updateGravity
        // below replaces it.
        contentLayout.setGravity(chatMessage.isEmergency() ? Gravity.LEFT : Gravity.CENTER);
        if (chatMessage instanceof TextChatMessage) {

            TextChatMessage textMessage = (TextChatMessage) chatMessage;
            String text = ChatTextFormatter.getText(textMessage);
            // The text goes through the shared linkify helper on every bind. The Linkify call in
            // initView only scanned the text that was present at inflation.
            this.contentView.setText(ChatInteractionManager.getDefaultInstance().linkifyText(getContext(), contentView, text));

            updateTranslation(textMessage);

            updateGravity(textMessage);
        } else if (chatMessage instanceof UnknownChatMessage) {
            String resourceString = AtworkApplication.getResourceString(R.string.unknown_message);
            this.contentView.setText(ChatInteractionManager.getDefaultInstance().linkifyText(getContext(), contentView, resourceString));
        } else if (chatMessage instanceof ESpaceChatMessage) {
            // another user's audio meeting: the meeting they started (another kind shows as unknown)
            boolean started = ((ESpaceChatMessage) chatMessage).mIsActivity;
            // When the meeting was started, the sender's name from FileSizeUtils.getSenderName
            // fills the placeholder in the meeting string.
            this.contentView.setText(started ? getContext().getString(R.string.someone_create_audio_meeting, FileSizeUtils.getSenderName(getContext(), chatMessage))
                    : AtworkApplication.getResourceString(R.string.unknown_message));
        }
    }

    @Override
    protected void applyBubbleBackground() {
        super.applyBubbleBackground();

        // Runs after the base implementation and puts the left-bubble image on contentLayout,
        // replacing any background it had before.
        contentLayout.setBackgroundResource(R.mipmap.bg_chat_left);
    }

    private void updateTranslation(final TextChatMessage textMessage) {
        // There are three outcomes. If the status is hidden, or the translation finished with an
        // empty result, all translation views are hidden. While translating, the divider and
        // translation text are hidden and the source label shows the translating text. When
        // finished with a result, the divider, result and source label are all shown.
        if (textMessage.isTranslateStatusVisible()) {

            if (textMessage.isTranslating()) {
                showTranslatingState();
                this.translateSourceView.setText(R.string.text_translating);
                return;
            }
            
            if (!StringUtils.isEmpty(textMessage.getTranslatedResult())) {
                setTranslateVisible(true);

                this.translateView.setText(textMessage.getTranslatedResult());
                this.translateSourceView.setText(ChatTranslationHelper.getTranslateSourceText(textMessage));

                boolean translationTextLengthChange = textMessage.getTranslatedResult().length() != ChatTextFormatter.getText(textMessage).length();
                return;
            }

            setTranslateVisible(false);
            return;
        }

        setTranslateVisible(false);
    }

    private void updateGravity(TextChatMessage textMessage) {
        // Emergency messages are always left-aligned. Otherwise only a finished, non-empty
        // translation whose length differs from the original forces LEFT. For example, original
        // "Hello" (5 chars) and translation "Hola" (4) give LEFT, while "Hello" and "Salut" (both
        // 5) stay CENTER.
        boolean viewGravityChange = textMessage.isEmergency();

        if (!viewGravityChange) {
            viewGravityChange = textMessage.isTranslateStatusVisible() &&
                    !textMessage.isTranslating() &&
                    !StringUtils.isEmpty(textMessage.getTranslatedResult()) &&
                    (textMessage.getTranslatedResult().length() != ChatTextFormatter.getText(textMessage).length());
        }

        if (viewGravityChange) {
            contentLayout.setGravity(Gravity.LEFT);
        } else {
            contentLayout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Only the source label stays visible, and it carries the progress text set by the caller.
     */
    private void showTranslatingState() {
        ViewUtils.setVisible(this.dividerView, false);
        ViewUtils.setVisible(this.translateView, false);
        ViewUtils.setVisible(this.translateSourceView, true);
    }

    /**
     * 翻译相关视图
     */
    private void setTranslateVisible(boolean visible) {
        // The divider, translated text and source label are always toggled together, so the block
        // never shows a divider without its text.
        ViewUtils.setVisible(dividerView, visible);
        ViewUtils.setVisible(translateView, visible);
        ViewUtils.setVisible(translateSourceView, visible);
    }


}
