package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.article.BurnMessageHelper;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.article.HiddenMessageHelper;
import com.selnotro.atwork.modules.chat.article.UndoMessageHelper;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.BasicUserChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBasicUserChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeNoticeChatItemView;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeGrabNoticeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.sender.ChatMessageSender;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.resend.ResendCallback;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.MessageBroadcastUtil;
import com.velbevan.db.service.dao.BaseMessageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one session: its messages, each shown by the item view of its kind, and the
 * input bar. Opening it marks the session read; new messages and recalls reload the list.
 */
public class ChatDetailFragment extends ChatBaseFragment implements ChatItemClickListener, ChatItemLongClickListener, ResendCallback {

    public static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";

    public static final String KEY_MESSAGE = "KEY_MESSAGE";

    /** Messages (ready built for this session) to send once the screen opens. */
    public static final String KEY_SEND_MESSAGES = "KEY_SEND_MESSAGES";

    /** How long a burn-after-reading message lives once read, in ms. */
    static final long BURN_DURATION = 30 * 1000;

    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_LEFT_TEXT = 1;
    private static final int TYPE_RIGHT_TEXT = 2;
    private static final int TYPE_TEMPLATE = 3;
    private static final int TYPE_RED_ENVELOPE_NOTICE = 4;

    private String mIdentifier;

    private Session mSession;

    private TextView mTitleView;

    private ListView mListView;

    private EditText mInputView;

    private final List<ChatPostMessage> mMessages = new ArrayList<>();

    private final MessageAdapter mAdapter = new MessageAdapter();

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        mTitleView = rootView.findViewById(R.id.chat_detail_title);
        mListView = rootView.findViewById(R.id.chat_detail_list);
        mInputView = rootView.findViewById(R.id.chat_detail_input);
    }

    @Override
    protected void initViews(View rootView) {
        mIdentifier = getArguments().getString(KEY_IDENTIFIER);
        mSession = SessionManager.getInstance().findSession(mIdentifier, null);
        if (null == mSession) {
            mSession = new Session();
            mSession.identifier = mIdentifier;
        }
        mTitleView.setText(TextUtils.isEmpty(mSession.name) ? mIdentifier : mSession.name);
        mListView.setAdapter(mAdapter);
        rootView.findViewById(R.id.chat_detail_send).setOnClickListener(v -> sendText());
        rootView.findViewById(R.id.chat_detail_info).setOnClickListener(v -> startActivity(
                com.selnotro.atwork.modules.chat.activity.ChatInfoActivity.createIntent(mActivity, mSession.type, mIdentifier, mSession.mDomainId, mSession.orgId)));
        android.widget.CheckBox burnSwitch = rootView.findViewById(R.id.chat_detail_burn);
        burnSwitch.setVisibility(DomainSettingsManager.getInstance().isBurnMessageEnabled() ? View.VISIBLE : View.GONE);
        burnSwitch.setChecked(ChatDetailActivity.sIsBurnMode);
        burnSwitch.setOnCheckedChangeListener((button, checked) -> ChatDetailActivity.sIsBurnMode = checked);
        IntentFilter filter = new IntentFilter(ChatRefresher.ACTION_REFRESH_CHAT);
        filter.addAction("UNDO_MESSAGE_RECEIVED");
        filter.addAction(MessageBroadcastUtil.ACTION_HIDE_MESSAGES);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshReceiver, filter);
        loadMessages();
        java.util.List<ChatPostMessage> toSend = (java.util.List<ChatPostMessage>) getArguments().getSerializable(KEY_SEND_MESSAGES);
        getArguments().remove(KEY_SEND_MESSAGES);
        if (null != toSend) {
            for (ChatPostMessage message : toSend) {
                ChatMessageSender.sendMessage(message);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionManager.getInstance().setOpenSession(mIdentifier);
        SessionManager.getInstance().markSessionRead(mIdentifier);
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionManager.getInstance().setOpenSession(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshReceiver);
    }

    private void loadMessages() {
        ChatMessageService.getInstance().loadMessages(mActivity, mIdentifier, null, (messages, burnedMessages) -> {
            HiddenMessageHelper.removeHiddenMessages(messages);
            markBurnMessagesRead(messages);
            sendReceipts(messages);
            mMessages.clear();
            mMessages.addAll(messages);
            // burned messages stay in place as a tip line
            mMessages.addAll(burnedMessages);
            java.util.Collections.sort(mMessages, (a, b) -> Long.compare(a.deliveryTime, b.deliveryTime));
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mMessages.size() - 1);
        });
    }

    /** A burn-after-reading message from the other party starts burning once shown. */
    private void markBurnMessagesRead(List<ChatPostMessage> messages) {
        for (ChatPostMessage message : messages) {
            if (message.isBurn() && 0 == message.mBurnInfo.mReadTime && !isMine(message)) {
                message.mBurnInfo.mReadTime = System.currentTimeMillis();
                BaseMessageDao.getInstance().updateMessage(message);
            }
        }
    }

    /** The other party's messages shown unread are reported read to their senders. */
    private void sendReceipts(List<ChatPostMessage> messages) {
        java.util.Map<String, List<ChatPostMessage>> unreadBySender = new java.util.LinkedHashMap<>();
        for (ChatPostMessage message : messages) {
            if (!isMine(message) && ReadStatus.Unread == message.read && !(message instanceof SystemChatMessage) && null != message.from) {
                message.read = ReadStatus.AbsolutelyRead;
                if (!unreadBySender.containsKey(message.from)) {
                    unreadBySender.put(message.from, new ArrayList<>());
                }
                unreadBySender.get(message.from).add(message);
            }
        }
        for (java.util.Map.Entry<String, List<ChatPostMessage>> sender : unreadBySender.entrySet()) {
            List<String> ids = new ArrayList<>();
            for (ChatPostMessage message : sender.getValue()) {
                ids.add(message.deliveryId);
            }
            ThreadPoolHolder.getExecutor().execute(() -> {
                if (MessageApi.sendReceipt(AtworkApplication.baseContext, sender.getKey(), ids).isRequestSuccess()) {
                    BaseMessageDao.getInstance().saveMessages(sender.getValue());
                }
            });
        }
    }

    private boolean isMine(ChatPostMessage message) {
        return LoginUserInfo.getInstance().getLoginUserId(mActivity).equals(message.from);
    }

    private void sendText() {
        String text = mInputView.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        mInputView.setText("");
        TextChatMessage message = ChatMessageSender.newTextMessage(mSession, text);
        if (BurnMessageHelper.isBurnAllowed()) {
            message.mBurnInfo = new ChatPostMessage.BurnInfo();
            message.mBurnInfo.mDuration = BURN_DURATION;
        }
        ChatMessageSender.sendMessage(message);
    }

    @Override
    public void onTextClick(TextChatMessage textChatMessage, String uniqueId) {
    }

    /** The message's menu: recall (own messages within the time limit) and delete. */
    @Override
    public void onItemLongClick(ChatPostMessage message) {
        List<String> items = new ArrayList<>();
        boolean canUndo = isMine(message) && UndoMessageHelper.isUndoAllowed() && UndoMessageHelper.isWithinUndoTime(message);
        if (canUndo) {
            items.add(getString(R.string.undo_message));
        }
        items.add(getString(R.string.delete_message));
        // who of the group read it: the login user's own messages in a discussion (wt-6)
        boolean canSeeReads = isMine(message) && com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion == message.mToType;
        if (canSeeReads) {
            items.add(getString(R.string.message_read_status));
        }
        new AlertDialog.Builder(mActivity).setItems(items.toArray(new String[0]), (dialog, which) -> {
            if (canSeeReads && items.size() - 1 == which) {
                startActivity(com.selnotro.atwork.modules.group.activity.DiscussionReadUnreadActivity.createIntent(mActivity, message.deliveryId, mSession.orgId));
            } else if (canUndo && 0 == which) {
                undo(message);
            } else {
                delete(message);
            }
        }).show();
    }

    private void undo(ChatPostMessage message) {
        MessageApi.undoMessage(mActivity, message.deliveryId, new ApiCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void delete(ChatPostMessage message) {
        List<ChatPostMessage> deleted = new ArrayList<>();
        deleted.add(message);
        ChatMessageService.getInstance().deleteMessagesWithCallback(deleted, new ChatMessageService.ChatOperationCallback() {
            @Override
            public void onSuccess() {
                loadMessages();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void reSendMessage(ChatPostMessage chatPostMessage) {
        ChatMessageSender.sendMessage(chatPostMessage);
    }

    /** Makes the item view of each message's kind. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public ChatPostMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            ChatPostMessage message = getItem(position);
            if (message instanceof SystemChatMessage || message.isUndo()) {
                return TYPE_SYSTEM;
            }
            if (message instanceof TemplateMessage) {
                return TYPE_TEMPLATE;
            }
            if (message instanceof RedEnvelopeGrabNoticeChatMessage) {
                return TYPE_RED_ENVELOPE_NOTICE;
            }
            return isMine(message) ? TYPE_RIGHT_TEXT : TYPE_LEFT_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (null == view) {
                view = createItemView(getItemViewType(position));
            }
            ((ChatItemView) view).bindMessage(getItem(position));
            return view;
        }

        private View createItemView(int type) {
            if (TYPE_SYSTEM == type) {
                return new SystemChatItemView(mActivity);
            }
            if (TYPE_TEMPLATE == type) {
                return new TemplateMessageView(mActivity, mSession);
            }
            if (TYPE_RED_ENVELOPE_NOTICE == type) {
                return new RedEnvelopeNoticeChatItemView(mActivity);
            }
            BasicUserChatItemView itemView = TYPE_RIGHT_TEXT == type ? new RightTextChatItemView(mActivity) : new LeftTextChatItemView(mActivity);
            itemView.setChatItemClickListener(ChatDetailFragment.this);
            itemView.setChatItemLongClickListener(ChatDetailFragment.this);
            if (itemView instanceof RightBasicUserChatItemView) {
                ((RightBasicUserChatItemView) itemView).setReSendListener(ChatDetailFragment.this);
            }
            return itemView;
        }
    }
}
