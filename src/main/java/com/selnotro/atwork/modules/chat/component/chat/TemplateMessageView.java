/*
 * Renders a template chat message as a bubble. The layout is inflated once in the constructor;
 * each bind then fills it with a coloured top bar, an app header, the title with the formatted
 * delivery time, content rows and actions taken from the message. Content and action views are
 * removed and rebuilt on every bind, so a recycled view can show another message. Content groups
 * with one entry become single views and all other groups become two-column views, and each is
 * given the message's shared data list. A single action becomes a detail view plus a click on the
 * whole bubble, both routed to ChatActionHandler with the session; several actions become a button
 * row.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.article.ChatActionHandler;
import com.selnotro.atwork.modules.chat.component.BaseTemplateContentView;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.modules.chat.component.TemplateActionButtonsView;
import com.selnotro.atwork.modules.chat.component.TemplateActionDetailView;
import com.selnotro.atwork.modules.chat.component.TemplateContentSingle;
import com.selnotro.atwork.modules.chat.component.TemplateContentTwoColumn;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.util.List;

public class TemplateMessageView extends RelativeLayout implements ChatItemView {

    /**
     * Set only by the ChatPostMessage overload of bindMessage; getMsgId reads it.
     */
    private TemplateMessage templateMessage;

    private Context mContext;

    /**
     * Passed to ChatActionHandler and the action views so actions run in this chat's context.
     */
    private Session session;


    private View colorView;
    private View appInfoView;
    private View dividerView;
    private TextView appNameView;
    private ImageView appAvatarView;
    private TextView titleView;
    private TextView dateView;
    private LinearLayout contentLayout;
    private LinearLayout actionLayout;
    private LinearLayout actionButtonsLayout;


    public TemplateMessageView(Context context, Session session) {
        super(context);
        this.mContext = context;
        this.session = session;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.chat_template_message, this);

        colorView = contentView.findViewById(R.id.color_view);
        appInfoView = contentView.findViewById(R.id.app_info_view);
        dividerView = contentView.findViewById(R.id.diver);
        appNameView = appInfoView.findViewById(R.id.app_name);
        appAvatarView = appInfoView.findViewById(R.id.app_avatar);
        titleView = contentView.findViewById(R.id.template_title);
        dateView = contentView.findViewById(R.id.template_date);
        contentLayout = contentView.findViewById(R.id.template_content_view);
        actionLayout = contentView.findViewById(R.id.template_action_layout);
        actionButtonsLayout = actionLayout.findViewById(R.id.action_buttons_layout);
    }

    /**
     * Calling this overload directly leaves templateMessage unchanged, so getMsgId reports the
     * message last bound through the ChatPostMessage overload.
     */
    public void bindMessage(TemplateMessage templateMessage) {
        setTopColor(templateMessage.mTopColor);
        setAppInfo(templateMessage.mTopTitle, templateMessage.mTopAvatar);
        setTitleAndDate(templateMessage.mTitle, DateUtils.formatTime(templateMessage.deliveryTime, DateUtils.getTimeFormat(mContext)));
        addContents(templateMessage.mTemplateContents, templateMessage.mDataList);
        addActions(templateMessage.mTemplateActions, templateMessage.mDataList);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        // The message must be a TemplateMessage; any other type raises a ClassCastException here.
        templateMessage = (TemplateMessage) message;
        bindMessage(templateMessage);
    }

    public String getMsgId() {
        // Returns null until a message has been bound through the ChatPostMessage overload.
        if (null == templateMessage) {
            return null;
        }
        return templateMessage.deliveryId;
    }

    /**
     * An empty string, or one that Color.parseColor rejects, hides the bar. For example "#1E88E5"
     * tints the bar, while "abc" throws and falls into the catch.
     */
    private void setTopColor(String color) {
        if (TextUtils.isEmpty(color)) {
            this.colorView.setVisibility(GONE);
            return;
        }

        try {
            int c = Color.parseColor(color);
            this.colorView.setVisibility(VISIBLE);
            // Tints the existing background, which must be a GradientDrawable; a failed cast is
            // caught like a bad colour and hides the bar.
            GradientDrawable gradientDrawable = (GradientDrawable) this.colorView.getBackground();
            gradientDrawable.setColor(c);
        } catch (Exception e) {
            e.printStackTrace();
            this.colorView.setVisibility(GONE);
        }
    }

    private void setAppInfo(String title, String imageUrl) {
        // The divider is made visible first, because a bubble reused from an app-less message may
        // have it hidden.
        dividerView.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(title)) {
            appInfoView.setVisibility(GONE);
            dividerView.setVisibility(GONE);
            return;
        }
        appInfoView.setVisibility(VISIBLE);

        // An empty URL hides the avatar but is still passed to displayImage. The title is shown
        // even when it is empty, as long as an avatar URL exists.
        appAvatarView.setVisibility(TextUtils.isEmpty(imageUrl) ? GONE : VISIBLE);
        ImageLoaderUtil.displayImage(imageUrl, appAvatarView, ImageLoaderUtil.getDefaultOptions());

        appNameView.setText(title);
    }

    private void setTitleAndDate(String title, String date) {
        titleView.setText(title);
        dateView.setText(date);
    }

    private void addContents(List<List<TemplateMessage.TemplateContent>> groupList, List<TemplateMessage.TemplateItem> dataList) {
        // Cleared before the empty check, so a message with no content groups shows no leftover
        // rows.
        contentLayout.removeAllViews();
        if (CollectionUtils.isEmpty(groupList)) {
            return;
        }
        for (List<TemplateMessage.TemplateContent> group: groupList) {
            // Only groups of exactly one entry use the single layout; groups of size 0 or more
            // than one go to the two-column view.
            BaseTemplateContentView contentView = group.size() == 1 ? createSingleContent(group.get(0), dataList) : createTwoColumnContent(group, dataList);
            contentLayout.addView(contentView);
        }
    }

    private TemplateContentSingle createSingleContent(TemplateMessage.TemplateContent content, List<TemplateMessage.TemplateItem> dataList) {
        TemplateContentSingle contentSingle = new TemplateContentSingle(mContext);
        contentSingle.setContent(content, dataList);
        return contentSingle;
    }

    private TemplateContentTwoColumn createTwoColumnContent(List<TemplateMessage.TemplateContent> group, List<TemplateMessage.TemplateItem> dataList) {
        TemplateContentTwoColumn contentTwoColumn = new TemplateContentTwoColumn(mContext);
        contentTwoColumn.setContent(group, dataList);
        return contentTwoColumn;
    }


    private void addActions(List<TemplateMessage.TemplateAction> actionList, List<TemplateMessage.TemplateItem> dataList) {
        // Action views and the bubble-wide click from an earlier bind are cleared first, so a
        // message with no actions shows none.
        actionButtonsLayout.removeAllViews();
        if (CollectionUtils.isEmpty(actionList)) {
            setOnClickListener(null);
            return;
        }
        // Exactly one action uses the detail view; two or more use the button row.
        if (actionList.size() == 1) {
            addSingleAction(actionList.get(0), dataList);
            return;
        }
        addActionButtons(actionList, dataList);
    }

    private void addSingleAction(TemplateMessage.TemplateAction action, List<TemplateMessage.TemplateItem> dataList) {
        TemplateActionDetailView actionDetailView = new TemplateActionDetailView(mContext);
        // Tapping anywhere on the bubble runs the same action as the detail view.
        setOnClickListener((v) -> ChatActionHandler.handleAction(mContext, action, dataList, session));

        actionDetailView.setAction(actionDetailView.actionView, action, dataList, session);
        actionButtonsLayout.addView(actionDetailView);
    }

    /**
     * Builds one button row for the whole list. The bubble-wide click is kept only for a
     * one-element list and cleared otherwise, so taps outside the buttons do nothing.
     */
    private void addActionButtons(List<TemplateMessage.TemplateAction> actionList, List<TemplateMessage.TemplateItem> dataList) {
        TemplateActionButtonsView actionDetailView = new TemplateActionButtonsView(mContext);
        if(1 == actionList.size()) {
            setOnClickListener((v) -> ChatActionHandler.handleAction(mContext, actionList.get(0), dataList, session));
        }else {
            setOnClickListener(null);
        }

        actionDetailView.setButtons(actionList, dataList, session);
        actionButtonsLayout.addView(actionDetailView);
    }


}
