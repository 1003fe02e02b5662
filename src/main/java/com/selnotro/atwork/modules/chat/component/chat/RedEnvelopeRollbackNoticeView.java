/*
 * Renders a notice that a red envelope's money was returned. The layout is inflated once at
 * construction, and bindMessage then fills in the time, the formatted amount, a type label and a
 * source line from a RedEnvelopeRollbackNoticeChatMessage. The source line uses the message's
 * conversation name when it has one. Otherwise it is filled asynchronously: through an avatar
 * request for a user conversation, or a discussion query for a discussion. Each bind clears the
 * source view's tag, and the discussion path stamps a fresh tag, so a callback that arrives late
 * only writes text if the view still carries its tag.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeRollbackNoticeChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.RequestExecutor;

import java.util.UUID;

public class RedEnvelopeRollbackNoticeView extends LinearLayout implements ChatItemView {

    private TextView timeView;
    private TextView moneyView;
    private TextView typeView;
    private TextView sourceView;
    /**
     * Set by each bindMessage call; getMsgId reads it, so getMsgId needs at least one prior bind.
     */
    private RedEnvelopeRollbackNoticeChatMessage message;

    public RedEnvelopeRollbackNoticeView(Context context) {
        super(context);
        initView();
    }

    public RedEnvelopeRollbackNoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * With this view as the non-null root, inflate attaches the layout's children here and returns
     * this view, so the lookups below search those children.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.chat_red_envelope_rollback, this);

        this.timeView = view.findViewById(R.id.tv_time);
        this.moneyView = view.findViewById(R.id.tv_money);
        this.typeView = view.findViewById(R.id.tv_type);
        this.sourceView = view.findViewById(R.id.tv_source);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // The cast accepts only rollback notices; any other ChatPostMessage throws
        // ClassCastException. Clearing the tag invalidates any discussion query still pending from
        // an earlier bind, even when this message takes the named or user path.
        message = (RedEnvelopeRollbackNoticeChatMessage) chatPostMessage;
        sourceView.setTag(null);

        timeView.setText(DateUtils.formatTime(message.deliveryTime, DateUtils.getTimeFormat(getContext())));

        moneyView.setText(WalletHelper.formatMoney(message.mTransactionAmount));

        // Only Discussion and User conversation types write the type and source lines; any other
        // type leaves them holding whatever an earlier bind set.
        if (ParticipantType.Discussion == message.mConversationType) {
            typeView.setText(R.string.discussion_red_envelope);

            showDiscussionSource();
        } else if (ParticipantType.User == message.mConversationType){
            typeView.setText(R.string.user_red_envelope);

            showUserSource();
        }
    }

    private void showUserSource() {
        // A non-empty stored name is formatted straight into the title string, skipping the
        // asynchronous lookup.
        if (!StringUtils.isEmpty(message.mConversationName)) {
            sourceView.setText(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope, message.mConversationName));
            return;
        }

        // Without a name, the request gets the user id, the transaction domain, sourceView as its
        // name view, and the unformatted title string as its format.
        RequestExecutor.execute(AvatarRequestBuilder.newInstance()
                .setUserId(message.mConversationId)
                .setDomainId(message.mTransactionDomainId)
                .setNameView(sourceView)
                .setTitleFormat(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope)));

    }

    private void showDiscussionSource() {
        if (!StringUtils.isEmpty(message.mConversationName)) {
            sourceView.setText(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope, message.mConversationName));
            return;
        }

        // A random tag per query marks which bind owns sourceView; a later bind clears or replaces
        // it, so the callback can recognise a stale result.
        String tag = UUID.randomUUID().toString();
        sourceView.setTag(tag);

        DiscussionManager.getInstance().queryDiscussion(getContext(), message.mConversationId, new DiscussionAsyncNetService.DiscussionCallback2() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                // skip results that arrive after the view was bound to another message
                if (tag.equals(sourceView.getTag())) {
                    sourceView.setText(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope, discussion.mName));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error the source line keeps its current text, and only the shared error
                // handler runs.
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    public String getMsgId() {
        return message.deliveryId;
    }
}
