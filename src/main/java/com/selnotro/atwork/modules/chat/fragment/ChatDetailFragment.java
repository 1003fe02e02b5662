/*
 * Runs one session's chat screen. initViews resolves the session from the identifier argument,
 * wires the input bar, the more panel and the service menu, registers local broadcast receivers
 * and loads messages. loadMessages filters, marks, sends receipts, merges burned tips, sorts by
 * delivery time and refreshes MessageAdapter, which maps each message to one of eighteen view
 * types and wires user rows back to this fragment as listeners. Typed text, picks returned in
 * onActivityResult, recordings and videos become messages handed to ChatMessageSender. Receivers
 * registered in initViews are removed in onDestroyView, and the next-voice receiver follows
 * onStart and onStop.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ServeEventChatMessage;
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
import com.selnotro.atwork.modules.chat.component.chat.ImageChatItemView;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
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
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.component.ServiceMenuView;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeRollbackNoticeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.component.chat.LeftRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightFileChatDetailItem;
import com.selnotro.atwork.modules.chat.component.chat.RightESpaceChatItemView;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ESpaceChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.utils.FileTypeUtils;
import com.selnotro.atwork.modules.chat.component.chat.MultiImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.SingleImageArticleItemView;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileUriUtil;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.modules.bing.activity.BingComposeActivity;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.article.AudioPlayer;
import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;
import com.selnotro.atwork.modules.chat.component.ChatMoreView;
import com.selnotro.atwork.modules.chat.component.chat.LeftFileChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.MicroVideoChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RecordVideoDialogFragment;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.chat.service.ReceiptQueryService;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionReadUnreadActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.GrabRedEnvelopeDialog;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.utils.SystemChatMessageSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat screen of one session: its messages, each shown by the item view of its kind, and the
 * input bar. Opening it marks the session read; new messages and recalls reload the list.
 */
public class ChatDetailFragment extends ChatBaseFragment implements ChatItemClickListener, ChatItemLongClickListener, ResendCallback {

    /**
     * Required argument: the session's identifier, read in initViews and used for the session
     * lookup, loading, read marks and receipts.
     */
    public static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";

    public static final String KEY_MESSAGE = "KEY_MESSAGE";

    /** Messages (ready built for this session) to send once the screen opens. */
    public static final String KEY_SEND_MESSAGES = "KEY_SEND_MESSAGES";

    /** How long a burn-after-reading message lives once read, in ms. */
    static final long BURN_DURATION = 30 * 1000;

    /**
     * View type codes for MessageAdapter; they must stay the contiguous range 0 to
     * TYPE_RIGHT_BING_VOICE, because getViewTypeCount returns the largest plus one and ListView
     * requires every type below that count.
     */
    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_LEFT_TEXT = 1;
    private static final int TYPE_RIGHT_TEXT = 2;
    private static final int TYPE_TEMPLATE = 3;
    private static final int TYPE_RED_ENVELOPE_NOTICE = 4;
    private static final int TYPE_LEFT_RED_ENVELOPE = 5;
    private static final int TYPE_RIGHT_RED_ENVELOPE = 6;
    private static final int TYPE_RED_ENVELOPE_ROLLBACK = 7;
    private static final int TYPE_SINGLE_ARTICLE = 8;
    private static final int TYPE_MULTI_ARTICLE = 9;
    private static final int TYPE_RIGHT_FILE = 10;
    private static final int TYPE_RIGHT_ESPACE = 11;
    private static final int TYPE_IMAGE = 12;
    private static final int TYPE_LEFT_FILE = 13;
    private static final int TYPE_MICRO_VIDEO = 14;
    private static final int TYPE_VOICE = 15;
    private static final int TYPE_RIGHT_BING_TEXT = 16;
    private static final int TYPE_RIGHT_BING_VOICE = 17;

    /**
     * Matched in onActivityResult; each must differ from the others so a result reaches the right
     * branch.
     */
    private static final int REQUEST_ALBUM = 11;
    private static final int REQUEST_CAMERA = 12;
    private static final int REQUEST_CAMERA_PREVIEW = 13;
    private static final int REQUEST_FILE = 14;
    private static final int REQUEST_AT = 15;
    private static final int REQUEST_DROPBOX = 16;

    /** The recording of the voice button, while it is held. */
    private AudioPlayer mRecorder;

    /** Where the camera writes the photo being taken. */
    private String mCameraImagePath;

    private String mIdentifier;

    /**
     * Not null after initViews: either the stored session or a bare one holding only the
     * identifier.
     */
    private Session mSession;

    private TextView mTitleView;

    private ListView mListView;

    private ChatDetailInputView mInputView;

    /** The group members picked to @ in the text being typed. */
    private final List<UserHandleInfo> mAtUsers = new ArrayList<>();

    /** The finger left the held voice button: letting go drops the recording. */
    private boolean mRecordCancelZone;

    /**
     * The adapter's data. Each loadMessages clears and rebuilds it, sorted by delivery time, and
     * the next-voice receiver and openImageSwitch scan it in that order.
     */
    private final List<ChatPostMessage> mMessages = new ArrayList<>();

    private final MessageAdapter mAdapter = new MessageAdapter();

    /**
     * Each registered action reloads the whole list rather than patching it.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    /** A file message's file is sent again from its file screen: once uploaded, the message goes to the server. */
    private final BroadcastReceiver mFileResendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra must hold the message; its deliveryId keys the upload listener.
            FileTransferChatMessage message = (FileTransferChatMessage) intent.getSerializableExtra("bundle_file_message");
            // one listener sends it, however many chat screens heard the broadcast
            if (null != MediaCenterNetManager.getUploadListener(message.deliveryId, MediaCenterNetManager.UploadType.CHAT_FILE)) {
                return;
            }
            // Registered under the message's deliveryId and the CHAT_FILE type, which is what the
            // lookup just above matches.
            MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {
                @Override
                public String getMsgId() {
                    return message.deliveryId;
                }

                @Override
                public MediaCenterNetManager.UploadType getUploadType() {
                    return MediaCenterNetManager.UploadType.CHAT_FILE;
                }

                @Override
                public void onUploadSuccess(String mediaId) {
                    // Removing itself first lets a later resend of the same message register a
                    // fresh listener; the returned mediaId is set before sending, so the message
                    // points at the uploaded file.
                    MediaCenterNetManager.removeUploadListener(this);
                    message.mediaId = mediaId;
                    ChatMessageSender.sendMessage(message);
                }

                @Override
                public void onUploadProgress(double progress) {
                }

                @Override
                public void onUploadFailed(int errorCode, String errorMsg, boolean isFailure) {
                    // A failed upload only removes the listener: the message is not sent, and a
                    // new resend broadcast can start over.
                    MediaCenterNetManager.removeUploadListener(this);
                }
            });
        }
    };

    /**
     * Inflated without attaching; the fragment manager adds the view to the container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    /**
     * initViews reads these views, so they must be found before it runs.
     */
    @Override
    protected void findViews(View rootView) {
        mTitleView = rootView.findViewById(R.id.chat_detail_title);
        mListView = rootView.findViewById(R.id.chat_detail_list);
        mInputView = rootView.findViewById(R.id.chat_detail_input_include);
    }

    @Override
    protected void initViews(View rootView) {
        // getArguments() must be non-null here; the identifier keys every lookup below.
        mIdentifier = getArguments().getString(KEY_IDENTIFIER);
        mSession = SessionManager.getInstance().findSession(mIdentifier, null);
        // For an unknown identifier, a bare Session gets only the identifier; e.g. the title then
        // shows the identifier, and the type checks below see whatever type a new Session holds.
        if (null == mSession) {
            mSession = new Session();
            mSession.identifier = mIdentifier;
        }
        // An empty or null name falls back to the identifier.
        mTitleView.setText(TextUtils.isEmpty(mSession.name) ? mIdentifier : mSession.name);
        mListView.setAdapter(mAdapter);
        initInputBar(rootView);
        View redEnvelopeEntry = rootView.findViewById(R.id.chat_detail_red_envelope);
        // The give entry needs the wallet on and a one-to-one or discussion chat; e.g. a Service
        // session hides it even with the wallet on.
        boolean canGive = AppConfig.walletEnabled && (SessionType.User == mSession.type || SessionType.Discussion == mSession.type);
        redEnvelopeEntry.setVisibility(canGive ? View.VISIBLE : View.GONE);
        // The source type follows the session, DISCUSSION for a discussion and USER otherwise; the
        // session's domain and name go along.
        redEnvelopeEntry.setOnClickListener(v -> startActivity(GiveRedEnvelopeActivity.getIntent(mActivity, SourceInfo.newInstance(
                SessionType.Discussion == mSession.type ? SourceType.DISCUSSION : SourceType.USER, mIdentifier, mSession.mDomainId, mSession.name))));
        rootView.findViewById(R.id.chat_detail_video).setOnClickListener(v -> openVideoRecorder());
        // The info key passes session type, identifier, domain and org to ChatInfoActivity.
        rootView.findViewById(R.id.chat_detail_info).setOnClickListener(v -> startActivity(
                ChatInfoActivity.createIntent(mActivity, mSession.type, mIdentifier, mSession.mDomainId, mSession.orgId)));
        CheckBox burnSwitch = rootView.findViewById(R.id.chat_detail_burn);
        burnSwitch.setVisibility(DomainSettingsManager.getInstance().isBurnMessageEnabled() ? View.VISIBLE : View.GONE);
        // The burn switch reads and writes the static ChatDetailActivity.sIsBurnMode, so its state
        // is shared by every chat screen in the process; it shows only when the domain setting
        // allows burning.
        burnSwitch.setChecked(ChatDetailActivity.sIsBurnMode);
        burnSwitch.setOnCheckedChangeListener((button, checked) -> ChatDetailActivity.sIsBurnMode = checked);
        if (SessionType.Service == mSession.type) {
            loadServiceMenus(rootView);
        }
        // One receiver serves the refresh, recall, hide and roaming actions, and any of them
        // reloads the list.
        IntentFilter filter = new IntentFilter(ChatRefresher.ACTION_REFRESH_CHAT);
        filter.addAction("UNDO_MESSAGE_RECEIVED");
        filter.addAction(MessageBroadcastUtil.ACTION_HIDE_MESSAGES);
        // messages fetched from the server in the chat info (roaming) show here too
        filter.addAction("ROMAING_MESSAGE_RECEIVED");
        // Registered with the view and removed in onDestroyView, so a recreated view registers
        // again without doubling.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshReceiver, filter);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFileResendReceiver, new IntentFilter("add_sending_listener"));
        // Messages are loaded before any queued ones are sent.
        loadMessages();
        // An unchecked cast: the argument must hold a list of ChatPostMessage.
        List<ChatPostMessage> toSend = (List<ChatPostMessage>) getArguments().getSerializable(KEY_SEND_MESSAGES);
        // Removed from the arguments, which outlive the view, so a recreated view does not send
        // the same messages again.
        getArguments().remove(KEY_SEND_MESSAGES);
        // A missing argument means nothing to send.
        if (null != toSend) {
            for (ChatPostMessage message : toSend) {
                ChatMessageSender.sendMessage(message);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The open-session mark is set while resumed and cleared in onPause; the session is marked
        // read on every resume, not just the first.
        SessionManager.getInstance().setOpenSession(mIdentifier);
        SessionManager.getInstance().markSessionRead(mIdentifier);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so no session counts as open while this screen is paused.
        SessionManager.getInstance().setOpenSession(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in initViews.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFileResendReceiver);
    }

    /**
     * The input bar (ChatDetailInputView): text, with an @ typed in a group asking whom to
     * mention, hold-to-talk voice, and the more panel: camera, album, file and dropbox
     * (ChatMoreView), then this chat's own entries (video, bing, red envelope, burn switch).
     */
    private void initInputBar(View rootView) {
        // Toggled by the more key and hidden by onInputReset.
        View morePanel = rootView.findViewById(R.id.chat_detail_more_panel);
        // the chat screen has no emoji panel
        rootView.findViewById(R.id.chat_input_emoji).setVisibility(View.GONE);
        mInputView.setFragment(this);
        mInputView.setChatDetailInputListener(new ChatDetailInputListener() {
            @Override
            public void onMoreClick() {
                // The keyboard is hidden before the panel toggles, so the two are not shown
                // together.
                KeyboardUtils.hideKeyboard(mActivity);
                // e.g. a visible panel becomes GONE; any other state becomes VISIBLE.
                morePanel.setVisibility(View.VISIBLE == morePanel.getVisibility() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onEmojiClick() {
            }

            @Override
            public void onPanelsHide() {
                // Hiding the panels shares the reset below: the panel goes and the input state is
                // cleared.
                onInputReset();
            }

            @Override
            public void onRecordSystemCancel() {
                // The system taking the touch drops the recording, as a cancel does.
                cancelVoiceRecording();
            }

            @Override
            public void onRecordStart() {
                // A new hold starts outside the cancel zone, whatever the last gesture left.
                mRecordCancelZone = false;
                startVoiceRecording();
            }

            @Override
            public void onRecordEnd() {
                // End and stop both finish and send; cancel and system cancel both drop the
                // recording. Both helpers do nothing when no recording is held.
                stopVoiceRecording();
            }

            @Override
            public void onRecordCancelHint() {
                // The input view asks isCancelZone below; this hint sets it true and
                // onRecordingHint sets it back to false.
                mRecordCancelZone = true;
            }

            @Override
            public void onRecordCancel() {
                cancelVoiceRecording();
            }

            @Override
            public void onRecordStop() {
                stopVoiceRecording();
            }

            @Override
            public void onSendText(String text) {
                // sendText drops blank text, so an empty send does nothing.
                sendText(text);
            }

            @Override
            public void onUnused() {
            }

            @Override
            public void onAtClick() {
                openAtPicker();
            }

            @Override
            public void onRecordingHint() {
                mRecordCancelZone = false;
            }

            @Override
            public void onInputReset() {
                morePanel.setVisibility(View.GONE);
                mInputView.clearInputState();
            }

            @Override
            public boolean isCancelZone() {
                return mRecordCancelZone;
            }

            @Override
            public void onAtCancelled() {
                // Backing out of mentions drops every picked user, so the next text sent mentions
                // no one.
                mAtUsers.clear();
            }
        });
        ChatMoreView moreView = rootView.findViewById(R.id.chat_detail_chat_more_view);
        // Items are set up before the listener is attached.
        moreView.initItems();
        moreView.setChatMoreViewListener(new ChatMoreView.ChatMoreViewListener() {
            @Override
            public void onExtra1() {
            }

            @Override
            public void onExtra2() {
            }

            @Override
            public void onExtra3() {
            }

            @Override
            public void onExtra4() {
            }

            @Override
            public void onExtra5() {
            }

            @Override
            public void onExtra6() {
            }

            @Override
            public void onCameraClick() {
                openCamera();
            }

            @Override
            public void onAlbumClick() {
                openAlbum();
            }

            @Override
            public void onFileClick() {
                // The file picker in SEND mode; its result is read under REQUEST_FILE.
                startActivityForResult(FileSelectActivity.newIntent(mActivity,
                        FileSelectActivity.SelectMode.SEND, false), REQUEST_FILE);
            }

            @Override
            public void onDropboxClick() {
                openDropbox();
            }
        });
        // a bing from a group chat goes to members of the group, and shows in the chat
        View bingEntry = rootView.findViewById(R.id.chat_detail_bing);
        // The bing entry needs the feature enabled and a discussion chat.
        bingEntry.setVisibility(AppConfig.BING_ENABLED && SessionType.Discussion == mSession.type ? View.VISIBLE : View.GONE);
        bingEntry.setOnClickListener(v -> {
            BingSourceInfo source = new BingSourceInfo();
            // The source names this discussion by identifier and domain.
            source.mSourceType = SourceType.DISCUSSION;
            source.mId = mIdentifier;
            source.mDomainId = mSession.mDomainId;
            startActivity(BingComposeActivity.newIntent(mActivity, source));
        });
    }

    /** An @ typed in a group chat: the group's members to pick from (GroupAtFragment, with "@all"). */
    private void openAtPicker() {
        // An @ opens the picker only in a discussion; in other chats nothing happens here.
        if (SessionType.Discussion != mSession.type) {
            return;
        }
        // The shared static selection store is emptied first, because onActivityResult reads the
        // picks from it under REQUEST_AT.
        UserSelectActivity.SelectedUserStore.clear();
        DiscussionMemberSelectControlAction action = new DiscussionMemberSelectControlAction()
                .setDiscussionId(mIdentifier).setSelectMode(0);
        startActivityForResult(DiscussionMemberSelectActivity.createIntent(mActivity, action), REQUEST_AT);
    }

    /** The picked members go in the text as "@name " in place of the typed @, and are mentioned when it is sent. */
    private void insertAtUsers(List<ShowListItem> picked) {
        List<UserHandleInfo> users = ModelUtil.toUserHandleInfos(picked);
        // insertingAt is set before the spans go in and clearData follows them; the names inserted
        // and the users kept come from the same converted list.
        mInputView.insertingAt = true;
        for (UserHandleInfo user : users) {
            // e.g. a user shown as Ann is inserted as "@Ann " with a trailing space.
            mInputView.insertSpan("@" + user.showName + " ");
        }
        mInputView.clearData();
        // Picks add to earlier ones until onAtCancelled clears them, so a member picked in two
        // rounds appears twice.
        mAtUsers.addAll(users);
    }

    /** The login user's dropbox in send mode: the picked files are sent here. */
    private void openDropbox() {
        Dropbox dropbox = new Dropbox();
        // The dropbox belongs to the login user in the app's configured domain, not to this chat.
        dropbox.mDomainId = AppConfig.DOMAIN_ID;
        dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(mActivity);
        dropbox.mSourceType = Dropbox.SourceType.User;
        startActivityForResult(SaveToDropboxActivity.createIntent(mActivity, dropbox,
                DropboxBaseActivity.DisplayMode.Send, false), REQUEST_DROPBOX);
    }

    private void loadMessages() {
        // The service hands back the stored messages and the burned ones as separate lists; the
        // callback does all the list work.
        ChatMessageService.getInstance().loadMessages(mActivity, mIdentifier, null, (messages, burnedMessages) -> {
            // Hidden messages go first, so they are neither marked, reported read nor shown.
            HiddenMessageHelper.removeHiddenMessages(messages);
            // Both steps change the loaded messages in place before the list is rebuilt from them.
            markBurnMessagesRead(messages);
            sendReceipts(messages);
            // Rebuilt from scratch on each load, so deleted or hidden messages drop out.
            mMessages.clear();
            for (ChatPostMessage message : messages) {
                // a service app's menu event is stored as sent, but shows no bubble
                if (!(message instanceof ServeEventChatMessage)) {
                    // Only these reach the adapter; service events still count as loaded for the
                    // tip check below.
                    mMessages.add(message);
                }
            }
            // burned messages stay in place as a tip line, stored as the chat's system tip (once:
            // a tip stored already came with the messages)
            Set<String> shown = new HashSet<>();
            // Ids come from every loaded message, service events included, so a tip matching any
            // of them is left out.
            for (ChatPostMessage message : messages) {
                shown.add(message.deliveryId);
            }
            for (ChatPostMessage tip : burnedMessages) {
                // add returns false for an id already seen: a tip already among the loaded
                // messages, or a second tip with the same id, is neither shown nor saved. E.g.
                // loaded ids {a, b} and tips {b, c} add only c.
                if (shown.add(tip.deliveryId)) {
                    mMessages.add(tip);
                    // Every burned entry must be a SystemChatMessage, or this cast fails.
                    SystemChatMessageSaver.saveSystemMessage(mActivity, (SystemChatMessage) tip);
                }
            }
            // Long.compare avoids the overflow that subtracting two times could give; the sort is
            // stable, so a tip with the same time as a message stays after it.
            Collections.sort(mMessages, (a, b) -> Long.compare(a.deliveryTime, b.deliveryTime));
            mAdapter.notifyDataSetChanged();
            // Scrolls to the newest message.
            mListView.setSelection(mMessages.size() - 1);
        });
    }

    /**
     * A service app's chat shows the app's menu bar in place of the input bar; the keyboard key
     * and the menu key switch between them.
     */
    private void loadServiceMenus(View rootView) {
        ServiceMenuView menuView = rootView.findViewById(R.id.chat_detail_service_menu);
        View inputBar = rootView.findViewById(R.id.chat_detail_input_bar);
        View toMenu = rootView.findViewById(R.id.chat_detail_to_menu);
        // The app is fetched by identifier and org; the menu bar replaces the input bar only when
        // the answer is a service app with menus.
        AppManager.getInstance().queryApp(mActivity, mIdentifier, mSession.orgId, new AppManager.AppCallback() {
            @Override
            public void onSuccess(@NonNull App app) {
                // The answer may come after the fragment left its activity; then, or for a
                // non-service app or one without menus, the input bar stays.
                if (!isAdded() || !(app instanceof ServiceApp) || ((ServiceApp) app).mServiceMenus.isEmpty()) {
                    return;
                }
                User user = UserManager.getInstance().getLoginUser(mActivity);
                // Without a stored login user, a new User carrying only the basic info's name goes
                // to the menu.
                if (null == user) {
                    user = new User();
                    user.mName = LoginUserInfo.getInstance().getLoginUserBasic(mActivity).mName;
                }
                // Session, app and user are set on the menu view before its menus.
                menuView.setSession(mSession);
                menuView.setApp(app);
                menuView.setUser(user);
                menuView.setServiceMenus(((ServiceApp) app).mServiceMenus);
                // Leaving the menu shows the input bar and the key that returns to the menu.
                menuView.setToInputModelListener(() -> {
                    menuView.setVisibility(View.GONE);
                    inputBar.setVisibility(View.VISIBLE);
                    toMenu.setVisibility(View.VISIBLE);
                });
                toMenu.setOnClickListener(v -> {
                    toMenu.setVisibility(View.GONE);
                    inputBar.setVisibility(View.GONE);
                    menuView.setVisibility(View.VISIBLE);
                });
                // Clicking the key once makes the menu the starting mode.
                toMenu.performClick();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    /** A burn-after-reading message from the other party starts burning once shown. */
    private void markBurnMessagesRead(List<ChatPostMessage> messages) {
        for (ChatPostMessage message : messages) {
            // Only burn messages not from the login user whose read time is still 0 start: the
            // time is set now and stored, so a reload finds it non-zero and does not restart the
            // countdown.
            if (message.isBurn() && 0 == message.mBurnInfo.mReadTime && !isMine(message)) {
                message.mBurnInfo.mReadTime = System.currentTimeMillis();
                // Stored at once, so the read time outlasts leaving the screen.
                BaseMessageDao.getInstance().updateMessage(message);
            }
        }
    }

    /** The other party's messages shown unread are reported read to their senders. */
    private void sendReceipts(List<ChatPostMessage> messages) {
        // Insertion order keeps senders in the order their first unread message appears.
        Map<String, List<ChatPostMessage>> unreadBySender = new LinkedHashMap<>();
        for (ChatPostMessage message : messages) {
            // Set read in memory before any request, and written to storage only after a
            // successful receipt; system messages and those without a sender are skipped.
            if (!isMine(message) && ReadStatus.Unread == message.read && !(message instanceof SystemChatMessage) && null != message.from) {
                message.read = ReadStatus.AbsolutelyRead;
                if (!unreadBySender.containsKey(message.from)) {
                    unreadBySender.put(message.from, new ArrayList<>());
                }
                unreadBySender.get(message.from).add(message);
            }
        }
        // One receipt request per sender; e.g. three unread from A and two from B give two
        // requests carrying three and two ids.
        for (Map.Entry<String, List<ChatPostMessage>> sender : unreadBySender.entrySet()) {
            List<String> ids = new ArrayList<>();
            for (ChatPostMessage message : sender.getValue()) {
                ids.add(message.deliveryId);
            }
            // The request runs on the shared pool, off the main thread, with the application
            // context, so it does not depend on this fragment.
            ThreadPoolHolder.getExecutor().execute(() -> {
                if (MessageApi.sendReceipt(AtworkApplication.baseContext, sender.getKey(), ids).isRequestSuccess()) {
                    // the read mark goes on the stored messages; one deleted meanwhile stays deleted
                    for (ChatPostMessage message : sender.getValue()) {
                        // Written only on success; on failure nothing is stored.
                        BaseMessageDao.getInstance().updateMessage(message);
                    }
                }
            });
        }
    }

    private boolean isMine(ChatPostMessage message) {
        // equals is called on the login id, so a message with a null sender does not count as
        // mine.
        return LoginUserInfo.getInstance().getLoginUserId(mActivity).equals(message.from);
    }

    private void sendText(String text) {
        // Whitespace-only text is not sent; e.g. "  " trims to empty and returns.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Built for this session; mentions and burn info are added before it is sent.
        TextChatMessage message = ChatMessageSender.newTextMessage(mSession, text);
        if (!mAtUsers.isEmpty()) {
            // With mentions pending, the message takes textType 1 and the picked users.
            message.textType = 1;
            message.setAtUsers(mAtUsers);
        }
        // an emptied text mentions no one any more
        mInputView.clearTextInput();
        // When burning is allowed, the text carries burn info lasting BURN_DURATION, 30 * 1000 =
        // 30000 ms.
        if (BurnMessageHelper.isBurnAllowed()) {
            message.mBurnInfo = new ChatPostMessage.BurnInfo();
            message.mBurnInfo.mDuration = BURN_DURATION;
        }
        ChatMessageSender.sendMessage(message);
    }

    @Override
    public void onTextClick(TextChatMessage textChatMessage, String uniqueId) {
    }

    /** A bing bubble opens its bing. */
    @Override
    public void onClick(ChatPostMessage message) {
        if (message instanceof BingPostMessage) {
            // Other messages tapped through this callback do nothing here.
            startActivity(BingDetailActivity.newIntent(mActivity, ((BingPostMessage) message).mBingId));
        }
    }

    /** A tap on the login user's own avatar opens her profile. */
    @Override
    public void onAvatarClick(String userId, String domainId) {
        User user = UserManager.getInstance().getLoginUser(mActivity);
        // Only the login user's own avatar opens a profile; any other id does nothing here.
        if (null != user && user.mUserId.equals(userId)) {
            startActivity(PersonalInfoActivity.createIntent(mActivity, user));
        }
    }

    /** A tap on a row outside its content closes the keyboard. */
    @Override
    public void onChatItemClick() {
        KeyboardUtils.hideKeyboard(mActivity);
    }

    @Override
    public void onVoipChatLongClick(VoipChatMessage message) {
        // A null message opens no menu.
        if (null != message) {
            onItemLongClick(message);
        }
    }

    /** A file message opens its file screen: download, open, share, forward, preview, send again. */
    @Override
    public void onFileMessageClick(FileTransferChatMessage message) {
        FileDialogFragment fileDialog = new FileDialogFragment();
        // The dialog gets the session identifier and the message, with null for the third
        // argument.
        fileDialog.setData(mIdentifier, message, null);
        fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");
    }

    /**
     * A red envelope the login user took, or her own one-to-one one, shows its detail; else it is
     * opened: the server hands out a share and the grab dialog shows the outcome.
     */
    @Override
    public void onRedEnvelopeClick(RedEnvelopeChatMessage message) {
        // The detail shows when money was already taken, or for the login user's own envelope
        // outside a discussion; e.g. her own envelope in a discussion with nothing taken yet is
        // grabbed like anyone else's.
        if (0 < message.mGrabbedMoney || (isMine(message) && !message.isFromDiscussionChat())) {
            // The detail opens for the tapped message as it is, with no request.
            startActivity(RedEnvelopeDetailActivity.getIntent(mActivity, message));
            return;
        }
        // The grab goes to the server first; the dialog shows the envelope it answers with.
        WalletApi.grabRedEnvelope(message, new ApiCallback2<RedEnvelopeChatMessage>() {
            @Override
            public void onSuccess(RedEnvelopeChatMessage grabbed) {
                // The answer may return after the fragment left; then no dialog is shown.
                if (!isAdded()) {
                    return;
                }
                GrabRedEnvelopeDialog dialog = new GrabRedEnvelopeDialog();
                dialog.setRedEnvelopeMessage(grabbed);
                dialog.show(getChildFragmentManager(), "grabRedEnvelope");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    /** The message's menu: recall (own messages within the time limit) and delete. */
    @Override
    public void onItemLongClick(ChatPostMessage message) {
        // Labels are built in the order the click handler below relies on.
        List<String> items = new ArrayList<>();
        // Recall needs the login user's own message, recall enabled and the message still inside
        // the recall time.
        boolean canUndo = isMine(message) && UndoMessageHelper.isUndoAllowed() && UndoMessageHelper.isWithinUndoTime(message);
        if (canUndo) {
            items.add(getString(R.string.undo_message));
        }
        items.add(getString(R.string.delete_message));
        // who read it: the login user's own messages in a discussion or to one user
        boolean canSeeReads = isMine(message) && (com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion == message.mToType
                || com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User == message.mToType);
        // Read status, when offered, is the last item.
        if (canSeeReads) {
            items.add(getString(R.string.message_read_status));
        }
        new AlertDialog.Builder(mActivity).setItems(items.toArray(new String[0]), (dialog, which) -> {
            // which is the index of the tapped item. E.g. an own discussion message inside the
            // time gives [recall, delete, read status]: 0 recalls, 1 deletes, 2 opens the read
            // list. Another user's message gives [delete], and 0 deletes through the last branch.
            if (canSeeReads && items.size() - 1 == which && com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User == message.mToType) {
                // A one-to-one message shows its receipt in a dialog.
                showReceipt(message);
            } else if (canSeeReads && items.size() - 1 == which) {
                startActivity(DiscussionReadUnreadActivity.createIntent(mActivity, message.deliveryId, mSession.orgId));
            } else if (canUndo && 0 == which) {
                undo(message);
            } else {
                // Any other index deletes: the delete item, or the first item when recall is not
                // offered.
                delete(message);
            }
        }).show();
    }

    /** Whether (and when) the other user read the login user's message, from the stored read receipt. */
    private void showReceipt(ChatPostMessage message) {
        // No receipt reads as unread; otherwise the read time shows as month-day hour:minute. The
        // dialog is skipped once the fragment has left.
        ReceiptQueryService.getInstance().queryP2PReceipt(message.deliveryId, mIdentifier, receipt -> {
            if (isAdded()) {
                new AlertDialog.Builder(mActivity).setMessage(null == receipt ? getString(R.string.unread)
                        : getString(R.string.read_at, DateUtils.millisToString(receipt.timestamp, "MM-dd HH:mm"))).show();
            }
        });
    }

    private void undo(ChatPostMessage message) {
        // Success changes nothing here directly; failures go to the shared error handler.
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
        // A one-item list; success reloads the list from storage, and failure leaves it as it is.
        ChatMessageService.getInstance().deleteMessagesWithCallback(deleted, new ChatMessageService.ChatOperationCallback() {
            @Override
            public void onSuccess() {
                // Reloading redraws the list without the deleted message.
                loadMessages();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void reSendMessage(ChatPostMessage chatPostMessage) {
        // The failed message goes back through the sender as it is.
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
            // Ids are positions, so they change when the list is rebuilt.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // 18 types, 0 to 17; ListView keeps a separate pool of recycled views per type.
            return TYPE_RIGHT_BING_VOICE + 1;
        }

        @Override
        public int getItemViewType(int position) {
            ChatPostMessage message = getItem(position);
            // Checks run in this order and the first match wins: system messages, and recalled
            // messages of any kind, show as a system line.
            if (message instanceof SystemChatMessage || message.isUndo()) {
                return TYPE_SYSTEM;
            }
            if (message instanceof TemplateMessage) {
                return TYPE_TEMPLATE;
            }
            if (message instanceof RedEnvelopeGrabNoticeChatMessage) {
                return TYPE_RED_ENVELOPE_NOTICE;
            }
            if (message instanceof RedEnvelopeRollbackNoticeChatMessage) {
                return TYPE_RED_ENVELOPE_ROLLBACK;
            }
            if (message instanceof ArticleChatMessage) {
                // Exactly one article gives the single layout; any other count, zero included,
                // gives the multi one.
                return 1 == ((ArticleChatMessage) message).articles.size() ? TYPE_SINGLE_ARTICLE : TYPE_MULTI_ARTICLE;
            }
            // Only the login user's own ESpaceChatMessage gets this row; one from someone else
            // falls through to the checks below.
            if (message instanceof ESpaceChatMessage && isMine(message)) {
                return TYPE_RIGHT_ESPACE;
            }
            // File and red envelope messages pick a side by sender.
            if (message instanceof FileTransferChatMessage) {
                return isMine(message) ? TYPE_RIGHT_FILE : TYPE_LEFT_FILE;
            }
            if (message instanceof RedEnvelopeChatMessage) {
                return isMine(message) ? TYPE_RIGHT_RED_ENVELOPE : TYPE_LEFT_RED_ENVELOPE;
            }
            if (message instanceof ImageChatMessage) {
                return TYPE_IMAGE;
            }
            // Voice messages from both sides share one plain row type.
            if (message instanceof VoiceChatMessage) {
                return TYPE_VOICE;
            }
            // a bing reaches the chat only from the login user (ImSocketService)
            if (message instanceof BingTextMessage) {
                return TYPE_RIGHT_BING_TEXT;
            }
            if (message instanceof BingVoiceMessage) {
                return TYPE_RIGHT_BING_VOICE;
            }
            if (message instanceof MicroVideoChatMessage) {
                return TYPE_MICRO_VIDEO;
            }
            // Any other message shows as text, on the right when it is mine.
            return isMine(message) ? TYPE_RIGHT_TEXT : TYPE_LEFT_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // ListView hands back views of the same type, so a new view is built only when none is
            // offered; the bind below refreshes it either way.
            if (null == view) {
                view = createItemView(getItemViewType(position));
            }
            ((ChatItemView) view).bindMessage(getItem(position));
            // The side is set on every bind, since a recycled image or video row may have shown
            // the other party's message.
            if (view instanceof ImageChatItemView || view instanceof MicroVideoChatItemView) {
                ((LinearLayout) view).setGravity(isMine(getItem(position)) ? Gravity.RIGHT : Gravity.LEFT);
            }
            return view;
        }

        private View createItemView(int type) {
            // System, template, notice and article rows get no listeners from here; image and
            // video rows get openImageSwitch.
            if (TYPE_SYSTEM == type) {
                return new SystemChatItemView(mActivity);
            }
            if (TYPE_TEMPLATE == type) {
                return new TemplateMessageView(mActivity, mSession);
            }
            if (TYPE_RED_ENVELOPE_NOTICE == type) {
                return new RedEnvelopeNoticeChatItemView(mActivity);
            }
            if (TYPE_SINGLE_ARTICLE == type) {
                return new SingleImageArticleItemView(mActivity, mSession);
            }
            if (TYPE_MULTI_ARTICLE == type) {
                return new MultiImageArticleItemView(mActivity, mSession);
            }
            if (TYPE_RIGHT_ESPACE == type) {
                RightESpaceChatItemView eSpaceView = new RightESpaceChatItemView(mActivity);
                // Wired for clicks, long clicks and resend, like the right-side user rows below.
                eSpaceView.setChatItemClickListener(ChatDetailFragment.this);
                eSpaceView.setChatItemLongClickListener(ChatDetailFragment.this);
                eSpaceView.setReSendListener(ChatDetailFragment.this);
                return eSpaceView;
            }
            if (TYPE_RED_ENVELOPE_ROLLBACK == type) {
                return new RedEnvelopeRollbackNoticeView(mActivity);
            }
            if (TYPE_IMAGE == type) {
                // Images and micro videos both open the full-screen viewer through
                // openImageSwitch.
                return new ImageChatItemView(mActivity, ChatDetailFragment.this::openImageSwitch);
            }
            if (TYPE_VOICE == type) {
                return new VoiceRowView(mActivity);
            }
            if (TYPE_MICRO_VIDEO == type) {
                return new MicroVideoChatItemView(mActivity, ChatDetailFragment.this::openImageSwitch);
            }
            // User rows share the base class, so the listeners below are attached once, whatever
            // the subclass.
            BasicUserChatItemView itemView;
            if (TYPE_LEFT_RED_ENVELOPE == type) {
                itemView = new LeftRedEnvelopeChatItemView(mActivity);
            } else if (TYPE_RIGHT_FILE == type) {
                itemView = new RightFileChatDetailItem(mActivity);
            } else if (TYPE_LEFT_FILE == type) {
                itemView = new LeftFileChatItemView(mActivity);
            } else if (TYPE_RIGHT_RED_ENVELOPE == type) {
                itemView = new RightRedEnvelopeChatItemView(mActivity);
            } else if (TYPE_RIGHT_BING_TEXT == type) {
                itemView = new RightBingTextChatItemView(mActivity);
            } else if (TYPE_RIGHT_BING_VOICE == type) {
                itemView = new RightBingVoiceChatItemView(mActivity);
            } else {
                // Left or right text row, the fallback for every type not matched above.
                itemView = TYPE_RIGHT_TEXT == type ? new RightTextChatItemView(mActivity) : new LeftTextChatItemView(mActivity);
            }
            itemView.setChatItemClickListener(ChatDetailFragment.this);
            itemView.setChatItemLongClickListener(ChatDetailFragment.this);
            // Resend applies only to right-side rows, which the types above give to the login
            // user's own messages.
            if (itemView instanceof RightBasicUserChatItemView) {
                ((RightBasicUserChatItemView) itemView).setReSendListener(ChatDetailFragment.this);
            }
            return itemView;
        }
    }

    /** The album: pick images (original size allowed) to send here. */
    private void openAlbum() {
        Intent intent = MediaSelectActivity.createIntent(mActivity);
        // Allows choosing original size; the choice comes back as DATA_SELECT_FULL_MODE.
        intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", true);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** The camera: the photo is looked at (MediaPreviewActivity) before it is sent. */
    private void openCamera() {
        // Named by the current time in ms under the image directory; the path is kept in a field
        // because onActivityResult checks this file, not the returned intent.
        File photo = new File(FileConfigHelper.getInstance().getImageDirectory(mActivity) + System.currentTimeMillis() + ".jpg");
        mCameraImagePath = photo.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A content URI with write permission lets the camera app write the photo to this path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(mActivity, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_AT == requestCode) {
            // Picks are read from the static store cleared in openAtPicker.
            insertAtUsers(UserSelectActivity.SelectedUserStore.getSelectedUsers());
        } else if (REQUEST_DROPBOX == requestCode && null != data) {
            List<ChatPostMessage> files = (List<ChatPostMessage>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
            // A missing list sends nothing.
            for (ChatPostMessage file : null == files ? new ArrayList<ChatPostMessage>() : files) {
                // the file is on the server already: the message only names it
                ChatMessageSender.sendMessage(ChatMessageSender.prepare(file, mSession));
            }
            // The shared dropbox selection is emptied after sending.
            DropboxBaseActivity.selectedDropboxes.clear();
        } else if (REQUEST_ALBUM == requestCode && null != data) {
            List<MediaItem> items = (List<MediaItem>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");
            // The full-mode choice from the album applies to every picked image.
            boolean fullMode = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);
            for (MediaItem item : null == items ? new ArrayList<MediaItem>() : items) {
                sendImage(item.filePath, fullMode);
            }
        } else if (REQUEST_CAMERA == requestCode && new File(mCameraImagePath).exists()) {
            // The file exists only if a photo was taken. It goes to the preview first, whose
            // result comes back under REQUEST_CAMERA_PREVIEW and is sent without full mode.
            ArrayList<MediaItem> photo = new ArrayList<>();
            ImageItem item = new ImageItem();
            item.filePath = mCameraImagePath;
            photo.add(item);
            Intent preview = MediaPreviewActivity.newIntent(mActivity, MediaPreviewActivity.FromAction.CAMERA);
            preview.putExtra("image_select_list", photo);
            // The photo goes to the preview as a one-item list.
            startActivityForResult(preview, REQUEST_CAMERA_PREVIEW);
        } else if (REQUEST_FILE == requestCode && null != data) {
            List<FileData> files = (List<FileData>) data.getSerializableExtra(FileSelectActivity.RESULT_FILE_LIST);
            for (FileData file : null == files ? new ArrayList<FileData>() : files) {
                // Each picked file becomes its own file message.
                ChatMessageSender.sendFileMessage(ChatMessageSender.newFileMessage(mSession, file));
            }
        } else if (REQUEST_CAMERA_PREVIEW == requestCode && null != data && null != data.getStringExtra("data_img_path")) {
            // Sent only when the preview returned a path; sendImage checks the file again.
            sendImage(data.getStringExtra("data_img_path"), false);
        }
    }

    private void sendImage(String path, boolean fullMode) {
        // An empty path or a missing file is skipped, with no message.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        // Built for this session and sent as an image; fullMode is passed through.
        ChatMessageSender.sendImageMessage(ChatMessageSender.newImageMessage(mSession, path, fullMode));
    }


    /**
     * The micro video recorder; a clip recorded there, or one picked from its history sheet, is
     * uploaded and sent here.
     */
    private void openVideoRecorder() {
        RecordVideoDialogFragment recorder = new RecordVideoDialogFragment();
        recorder.setHistoryDialog((fromRecord, filePath) -> {
            // The clip is sent only if its file exists.
            if (new File(filePath).exists()) {
                ChatMessageSender.sendMicroVideoMessage(ChatMessageSender.newMicroVideoMessage(mSession, filePath));
            }
        });
        recorder.show(getChildFragmentManager(), "RECORD_VIDEO_DIALOG");
    }

    /** Holding the voice button records; letting go sends the recording (AudioPlayer tells when it is too short or silent). */
    private void startVoiceRecording() {
        // A fresh recorder for each hold; stop or cancel clears the field.
        mRecorder = new AudioPlayer();
        mRecorder.setListener(new AudioPlayer.RecordCallback() {
            @Override
            public void timeout() {
                // The recorder's callbacks are posted to the main thread; a timeout finishes and
                // sends, as letting go does.
                AtworkApplication.runOnMainThread(() -> stopVoiceRecording());
            }

            @Override
            public void onTooShort() {
                AtworkApplication.runOnMainThread(() -> toast(R.string.recored_too_short));
            }

            @Override
            public void onRecordFinished(String msgId, int recordTime) {
                // The finished recording is sent by its message id and recorded time.
                AtworkApplication.runOnMainThread(() -> ChatMessageSender.sendVoiceMessage(ChatMessageSender.newVoiceMessage(mSession, msgId, recordTime)));
            }

            @Override
            public void onSilentRecord() {
                AtworkApplication.runOnMainThread(() -> toast(R.string.voice_silent));
            }
        });
        // Recording starts once the callbacks are in place.
        mRecorder.startRecording();
    }

    /** Letting go off the voice button, or the system taking the touch: nothing is sent. */
    private void cancelVoiceRecording() {
        if (null != mRecorder) {
            // The null check makes a second stop or cancel a no-op, e.g. a cancel after a timeout
            // already finished the recording.
            mRecorder.cancelRecording();
            mRecorder = null;
        }
    }

    private void stopVoiceRecording() {
        if (null != mRecorder) {
            mRecorder.finishRecording();
            mRecorder = null;
        }
    }

    /** At the end of a voice AudioPlayer asks for the next: the next received voice not heard yet plays on. */
    private final BroadcastReceiver mNextVoiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ended voice comes in the extra; its deliveryId marks where the search starts.
            ChatPostMessage finished = (ChatPostMessage) intent.getSerializableExtra("stop_playing_voice_content");
            // after turns true at the ended voice; the first later voice from someone else not yet
            // played then plays on. E.g. [V1 ended, text, V2 mine, V3 not heard] plays V3.
            boolean after = false;
            for (ChatPostMessage message : mMessages) {
                // Skips the login user's own voices and ones already played; only voices after the
                // ended one count.
                if (after && message instanceof VoiceChatMessage && !isMine(message) && !((VoiceChatMessage) message).play) {
                    playVoice(mActivity, (VoiceChatMessage) message, true);
                    return;
                }
                // |= keeps the flag set once the ended voice is passed.
                after |= message.deliveryId.equals(finished.deliveryId);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Chaining works only between onStart and onStop, while the screen is visible.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mNextVoiceReceiver, new IntentFilter("plaing_next_voice"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mNextVoiceReceiver);
        super.onStop();
    }

    /** Plays the voice (downloaded first when it is not here) and keeps it as heard; playingOn: it follows the one that ended. */
    private static void playVoice(Context context, VoiceChatMessage voice, boolean playingOn) {
        // Marked as played and playing, and stored, before playback, so the chain above does not
        // pick it again.
        voice.play = true;
        voice.playing = true;
        BaseMessageDao.getInstance().updateMessage(voice);
        AudioPlayer.playVoiceMessage(context, voice, playingOn, null);
    }

    /** A voice message's row: its length; a tap plays it (downloaded first when it is not here). */
    private static class VoiceRowView extends TextView implements ChatItemView {

        VoiceRowView(Context context) {
            super(context);
            setPadding(24, 16, 24, 16);
        }

        @Override
        public void bindMessage(ChatPostMessage message) {
            VoiceChatMessage voice = (VoiceChatMessage) message;
            // The duration is formatted into the voice_row string.
            setText(getContext().getString(R.string.voice_row, voice.duration));
            // The listener is replaced on each bind, so a recycled row plays its current voice.
            setOnClickListener(v -> playVoice(getContext(), voice, false));
        }
    }

    /**
     * The full-screen viewer, opened at the tapped image: it pages through the chat's images and
     * videos (and image files), in the order of the list.
     */
    private void openImageSwitch(ChatPostMessage tapped) {
        // The viewer reads this static list, so it is cleared and refilled on each open.
        List<ChatPostMessage> media = ImageSwitchInChatActivity.sImageChatMessageList;
        media.clear();
        for (ChatPostMessage message : mMessages) {
            // Images, micro videos, and file messages holding a GIF or a still image go in, in
            // list order.
            if (message instanceof ImageChatMessage || message instanceof MicroVideoChatMessage
                    || (message instanceof FileTransferChatMessage && (((FileTransferChatMessage) message).isGifType() || ((FileTransferChatMessage) message).isStaticImgType()))) {
                media.add(message);
            }
        }
        Intent intent = new Intent(mActivity, ImageSwitchInChatActivity.class);
        // indexOf gives -1 when the tapped message is not in the list; max turns that into 0, the
        // first item.
        intent.putExtra("image_count", Math.max(0, media.indexOf(tapped)));
        // The session goes along with the start index.
        intent.putExtra("session", mSession);
        startActivity(intent);
    }
}
