package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.component.NewMessageTipView;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.article.ChatEventHelper;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager;
import com.selnotro.atwork.modules.contact.helper.ContactAvatarHelper;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.List;
import java.util.UUID;

/**
 * The view is rebound to different sessions, for example in a list. Each async lookup stores a
 * fresh random tag on its target view. The callback applies its result only while that tag is
 * unchanged, so a late answer for an earlier session cannot overwrite the current one.
 */
public class SessionItemView extends RelativeLayout {

    private ImageView avatarView;
    private TextView titleView;
    private TextView lastMessageView;
    private TextView timeView;
    private NewMessageTipView newMessageTipView;

    private RelativeLayout titleArea;
    private TextView statusText;
    private ImageView statusImage;
    private ImageView silenceIcon;
    private ImageView topStickIcon;
    private ImageView internalDiscussionLabel;

    private View rootView;
    private View lineView;

    private Context mContext;

    private Session session;

    public SessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        ViewUtils.setClickEffect(rootView);
        ViewUtils.setScaleEffect(avatarView, 1.1f);
    }

    public SessionItemView(Context context) {
        super(context);
        initView();
        ViewUtils.setClickEffect(rootView);
        ViewUtils.setScaleEffect(avatarView, 1.1f);
    }



    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = mInflater.inflate(R.layout.component_chat_list_head, this);
        this.rootView = rootView.findViewById(R.id.rl_root);
        avatarView = rootView.findViewById(R.id.chat_item_avatar);
        titleArea = rootView.findViewById(R.id.rl_title_area);
        titleView = rootView.findViewById(R.id.chat_item_title);
        lastMessageView = rootView.findViewById(R.id.chat_item_last_message);
        timeView = rootView.findViewById(R.id.chat_item_time);
        newMessageTipView = rootView.findViewById(R.id.chat_item_new_messages_count);
        statusImage = rootView.findViewById(R.id.chat_item_status_image);
        statusText = rootView.findViewById(R.id.chat_item_status_text);
        silenceIcon = rootView.findViewById(R.id.iv_notify_silence);
        topStickIcon = rootView.findViewById(R.id.iv_top_stick);
        internalDiscussionLabel = rootView.findViewById(R.id.iv_label_internal_discussion);
        lineView = rootView.findViewById(R.id.iv_line_chat_list);
    }

    public void bindSession(final Session session) {
        // Must run before this.session is replaced, because it compares against the previously
        // bound session. The result lets the avatar loader know whether the session differs.
        final boolean sessionChanged = isSessionChanged(session);

        this.session = session;

        setLastMessageContent(session);

        updateStatusIcon();
        // setNewMessageNumView below decides the final visibility and mode of the tip view.
        newMessageTipView.showDot();

        timeView.setText(DateFormatUtils.formatSessionTime(AtworkApplication.baseContext, session.lastTimestamp));

        setTopView(session);
        setNewMessageNumView(session);
        ContactAvatarHelper.loadSessionAvatar(avatarView, titleView, session, sessionChanged);
        setViewByNotifySilence(session);
        setInternalDiscussionLabel(session);
    }

    private void setNewMessageNumView(final Session session) {

        // Visibility depends only on the unread count. The mode chosen below applies only when the
        // view is visible.
        if (session.getUnreadNum() > 0) {
            newMessageTipView.setVisibility(View.VISIBLE);
        } else {
            newMessageTipView.setVisibility(View.GONE);
        }

        // hide discussionHelper and shield session unread count
        if (isHelperSession(session)) {
            newMessageTipView.showDot();

        } else {
            if (Session.NewMessageType.RedDot.equals(session.newMessageType)) {
                // 仅显示小红点
                newMessageTipView.showDot();

            } else if (Session.NewMessageType.Icon.equals(session.newMessageType)) {
                // 显示图标
                newMessageTipView.showIcon(session.newMessageIcon);

            } else {
                newMessageTipView.showNum(session.getUnreadNum());

            }
        }
    }

    private boolean isHelperSession(Session session) {
        // Returns true for the discussion helper identifier or for any shielded session.
        if ("discussion_conversations_helper".equals(session.identifier)) {
            return true;
        }

        if (!SessionManager.getInstance().isSessionShielded(session.identifier)) {
            return false;
        }

        return true;
    }

    private boolean isSessionChanged(Session session) {
        boolean isSessionChanged = false;

        // The first bind always counts as a change. After that, Session.equals decides.
        if (null == this.session) {
            isSessionChanged = true;

        } else {
            isSessionChanged = !(this.session.equals(session));
        }

        return isSessionChanged;
    }

    public void setInternalDiscussionLabel(Session session) {

        if (SessionType.Discussion.equals(session.type)) {
            Discussion discussion = DiscussionCache.getInstance().getDiscussion(session.identifier);
            if (null != discussion) {
                showInternalDiscussionLabel(discussion);
            } else {
                setInternalDiscussionLabelAsync(session);
            }
        } else {
            hideInternalDiscussionLabel();
        }
    }

    /**
     * 异步查询群，设置群的 Label
     */
    public void setInternalDiscussionLabelAsync(Session session) {
        // Replacing the tag drops any pending lookup from an earlier bind.
        final String discussionTag = UUID.randomUUID().toString();
        internalDiscussionLabel.setTag(discussionTag);

        // Hidden while the lookup runs, so a label left over from the previous session is not
        // shown.
        hideInternalDiscussionLabel();
        DiscussionManager.getInstance().queryDiscussion(getContext(), session.identifier, new DiscussionApi.DiscussionCallback2() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                if (discussionTag.equals(internalDiscussionLabel.getTag())) {
                    showInternalDiscussionLabel(discussion);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (discussionTag.equals(internalDiscussionLabel.getTag())) {
                    hideInternalDiscussionLabel();
                }
                // Error handling runs even when the tag no longer matches.
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    public void showInternalDiscussionLabel(Discussion discussion) {
        if (discussion.isInternalDiscussion()) {
            setTitleViewMaxWidth(true);
            internalDiscussionLabel.setVisibility(View.VISIBLE);
        } else {
            hideInternalDiscussionLabel();
        }
    }

    public void hideInternalDiscussionLabel() {
        setTitleViewMaxWidth(false);
        internalDiscussionLabel.setVisibility(View.GONE);
    }

    /**
     * 设置 title 最大宽度
     */
    public void setTitleViewMaxWidth(boolean isShowInternalDiscussionLabel) {
        int unReadWidth = DensityUtil.dip2px(getContext(), 55.4f) + DensityUtil.dip2px(getContext(), 11f);
        int timeWidth = ViewUtils.getViewWidth(timeView) + DensityUtil.dip2px(getContext(), 11f);
        // getWidth() returns 0 until the label has been laid out. A call before layout therefore
        // reserves no room for it.
        int internalDiscussionLabelWidth = isShowInternalDiscussionLabel ? internalDiscussionLabel.getWidth() : 0;

        // The title width is the value returned by dy, less the label, unread area, time area and
        // a 25 dp margin.
        int maxWidth = com.fsck.k9.activity.setup.a_2.dy(getContext()) - internalDiscussionLabelWidth - unReadWidth - timeWidth - DensityUtil.dip2px(getContext(), 25);
        titleView.setMaxWidth(maxWidth);
    }

    /**
     * 设置该会话置顶
     */
    private void setTopView(final Session session) {
        final String tagUUID = UUID.randomUUID().toString();
        // The tag is reset even when the session is already on top. This cancels a pending check
        // from an earlier bind that could otherwise hide the icon.
        topStickIcon.setTag(tagUUID);
        if (session.isTop()) {
            topStickIcon.setVisibility(VISIBLE);
        } else {
            ConfigSettingManager.INSTANCE.checkSessionTop(session, isTopStick -> {
                if (tagUUID.equals(topStickIcon.getTag())) {
                    ViewUtils.setVisible(topStickIcon, isTopStick.booleanValue());
                }
                return null;
            });
        }
    }

    public void setViewByNotifySilence(final Session session) {
        final String tagUUID = UUID.randomUUID().toString();
        silenceIcon.setTag(tagUUID);
        ConfigSettingManager.INSTANCE.checkSessionSilence(session, isNotify -> {
            if (tagUUID.equals(silenceIcon.getTag())) {
                ViewUtils.setVisible(silenceIcon, isNotify.booleanValue());
            }
            return null;
        });
    }

    private void updateStatusIcon() {
        // Any other status leaves the status image as it was from the previous bind.
        if (ChatStatus.Sended.equals(session.lastMessageStatus)) {
            statusImage.setVisibility(View.GONE);
        } else if (ChatStatus.Not_Send.equals(session.lastMessageStatus)) {
            statusImage.setImageResource(R.mipmap.icon_failure);
            statusImage.setVisibility(View.VISIBLE);
        } else if (ChatStatus.Sending.equals(session.lastMessageStatus)) {
            statusImage.setImageResource(R.mipmap.message_sending);
            statusImage.setVisibility(View.VISIBLE);
        }
    }


    private void setLastMessageContent(Session session) {
        // Reset first, because only some branches below show the status text. The order of the
        // branches sets priority: mention, emergency, red envelope, draft, then the plain last
        // message.
        statusText.setVisibility(GONE);

        if (Session.ShowType.At.equals(session.lastMessageShowType)) {
            statusText.setVisibility(VISIBLE);
            statusText.setText(getResources().getString(R.string.at));

            if (!StringUtils.isEmpty(session.lastMessageText)) {
                lastMessageView.setText(KeyboardUtils.formatLastMessage(session, session.lastMessageText));
                lastMessageView.setTextColor(getSecondaryTextColor());
            } else {
                lastMessageView.setText("");
                lastMessageView.setTextColor(getSecondaryTextColor());
            }

        } else if (Session.ShowType.Emergency.equals(session.lastMessageShowType)) {
            statusText.setText(getResources().getString(R.string.emergency));
            statusText.setVisibility(VISIBLE);
            lastMessageView.setText("");

        } else if ((Session.ShowType.RedEnvelope.equals(session.lastMessageShowType))) {
            lastMessageView.setText(KeyboardUtils.formatLastMessage(session, session.lastMessageText));
            lastMessageView.setTextColor(getTipsColor());

        } else if (!StringUtils.isEmpty(session.draft)) {
            statusText.setVisibility(VISIBLE);
            statusText.setText(getResources().getString(R.string.draft));
            lastMessageView.setText(session.draft);
            lastMessageView.setTextColor(getSecondaryTextColor());

        } else {

            if (!StringUtils.isEmpty(session.lastMessageText)) {
                lastMessageView.setText(KeyboardUtils.formatLastMessage(session, session.lastMessageText));

                // For audio, the colour is set later. It turns to the tips colour only when the
                // first loaded message is an unplayed voice message not sent by the current user.
                if (Session.ShowType.Audio.equals(session.lastMessageShowType)) {
                    loadAudioLastMessage(session);
                } else {
                    styleNotifyMessage(session);
                }
            } else {
                lastMessageView.setText("");
                lastMessageView.setTextColor(getSecondaryTextColor());
            }
        }
    }

    private void loadAudioLastMessage(final Session session) {
        final String uuid = UUID.randomUUID().toString();
        lastMessageView.setTag(uuid);

        ChatMessageService.getInstance().loadRecentMessages(mContext, session.identifier, messages -> {
            if (lastMessageView.getTag() != null) {
                if (uuid.equals(lastMessageView.getTag())) {
                    if (hasUnplayedVoice(messages) && !isFirstMessageFromSelf(messages)) {
                        lastMessageView.setTextColor(getTipsColor());
                    } else {
                        lastMessageView.setTextColor(getSecondaryTextColor());
                    }
                }
            }
        });
    }

    private int getMainColor() {
        return Color.parseColor("#1A98FF");
    }

    private int getTipsColor() {
        return Color.parseColor("#FF5858");
    }

    private int getSecondaryTextColor() {
        return Color.parseColor("#888888");
    }

    private void styleNotifyMessage(Session session) {
        if ("workplus_system".equals(session.identifier)) {

            lastMessageView.setTextColor(getSecondaryTextColor());
            SpannableString spannableString = new SpannableString(session.lastMessageText);

            String agreeToJoinOrg = getContext().getString(R.string.tip_approved_to_join_org, "");
            // The template filled with "" gives the fixed prefix. Everything after its length is
            // coloured, which assumes the prefix starts the text.
            if (session.lastMessageText.contains(agreeToJoinOrg)) {
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), agreeToJoinOrg.length(), session.lastMessageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);

            } else if (session.lastMessageText.endsWith(getContext().getString(R.string.tip_rejected_to_join_org_end_key))) {

                String[] dealWithStrArray = session.lastMessageText.split(" ");
                // Needs exactly 4 space-separated words. Word 0 is coloured, plus the span from
                // word 2 up to the space before word 3. Example: in "a b cc d", "a" covers 0 to 1
                // and "cc" covers 4 to 6. indexOf finds the first occurrence, so a word that also
                // appears earlier shifts the span.
                if (dealWithStrArray.length == 4) {
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, dealWithStrArray[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageText.indexOf(dealWithStrArray[2]),
                            session.lastMessageText.indexOf(dealWithStrArray[3]) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(spannableString);

            } else if (session.lastMessageText.endsWith(getContext().getString(R.string.tip_org_end_key))) {

                String[] dealWithStrArray = session.lastMessageText.split(" ");
                // Same scheme with 6 words, and word 4 is coloured up to the space before word 5.
                if (dealWithStrArray.length == 6) {
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, dealWithStrArray[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageText.indexOf(dealWithStrArray[2]),
                            session.lastMessageText.indexOf(dealWithStrArray[3]) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageText.indexOf(dealWithStrArray[4]),
                            session.lastMessageText.indexOf(dealWithStrArray[5]) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(spannableString);
            }

        } else if (OrgNotifyMessage.FROM.equals(session.identifier)) {

            lastMessageView.setTextColor(getSecondaryTextColor());
            ChatEventHelper.showOrgNotifyContent(lastMessageView, session.lastMessageText);


        } else if (FriendNotifyMessage.FROM.equals(session.identifier)) {

            lastMessageView.setTextColor(getSecondaryTextColor());
            SpannableString spannableString = new SpannableString(session.lastMessageText);

            String messageHead = getContext().getString(R.string.tip_invite_friend, "");
            String acceptHead = getContext().getString(R.string.me_accept_friend_tip_head);
            String acceptTail = getContext().getString(R.string.me_accept_friend_tip_tail);
            if (session.lastMessageText.contains(messageHead)) {

                int start = session.lastMessageText.indexOf(messageHead);
                // Colours everything before the invite text.
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);

            } else if (session.lastMessageText.contains(acceptHead) && session.lastMessageText.contains(acceptTail)) {

                // Assumes the accept head starts the text. The part between the head and the tail
                // is coloured.
                int start = acceptHead.length();
                int end = session.lastMessageText.indexOf(acceptTail);
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);

            }

        } else {
            lastMessageView.setTextColor(getSecondaryTextColor());
        }
    }


    public void setLineVisible(boolean visible) {
        ViewUtils.setVisible(lineView, visible);
    }

    private boolean hasUnplayedVoice(List<ChatPostMessage> messages) {
        // Only the first loaded message is checked. An empty list gives false.
        return messages.size() > 0 && messages.get(0) instanceof VoiceChatMessage && !((VoiceChatMessage) messages.get(0)).play;
    }

    private boolean isFirstMessageFromSelf(List<ChatPostMessage> messages) {
        // An empty list counts as from self. A blank sender counts as not from self. Sender ids
        // are compared to the login user id ignoring case.
        boolean isFromSelf = true;

        if (messages.size() > 0) {
            ChatPostMessage message = messages.get(0);
            if (TextUtils.isEmpty(message.from) || !message.from.equalsIgnoreCase(LoginUserInfo.getInstance().getLoginUserId(getContext()))) {
                isFromSelf = false;
            }
        }
        return isFromSelf;
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public Session getSession() {
        return session;
    }
}
