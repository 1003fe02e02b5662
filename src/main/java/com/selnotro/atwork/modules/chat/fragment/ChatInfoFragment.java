/*
 * Shows and edits the settings screen for one chat session: a one-to-one user chat, a group
 * discussion or an app session. The arguments pick the session. loadData runs on every resume
 * unless a member operation is still in flight; it branches on the session type to fill the views,
 * then loads the server conversation settings and mirrors them into local config so the notice and
 * top switches follow. Tapping a switch does not flip it; the new state is applied only after the
 * server update succeeds. Member adds and ownership transfer come back through activity results 1
 * and 2, and local "only owner adds" lookups are ordered against server settings through the
 * lastSettingTime timestamp.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.WatermarkCache;
import com.velbevan.db.service.dao.WatermarkDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSetting;
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSettingParticipant;
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.request.ConversationSettingUpdateRequest;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.NotScrollGridView;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.store.DiscussionStore;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.setting.BusinessCase;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.DropboxConfigManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.callback.ConfigSettingCallback;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.chat.activity.MessageHistoryActivity;
import com.selnotro.atwork.modules.chat.activity.MessageHistoryViewAction;
import com.selnotro.atwork.modules.chat.adapter.CanOperationType;
import com.selnotro.atwork.modules.chat.adapter.MemberGridAdapter;
import com.selnotro.atwork.modules.chat.article.BurnMessageHelper;
import com.selnotro.atwork.modules.chat.article.ChatEventHelper;
import com.selnotro.atwork.modules.chat.article.HiddenMessageHelper;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.sync.ChatSessionManager;
import com.selnotro.atwork.modules.common.fragment.AvatarPickFragment;
import com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.file.service.FileTransferService;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionModifyActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.fragment.DiscussionModifyFragment;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.RequestExecutor;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.cache.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends AvatarPickFragment so that a picked and uploaded group avatar comes back through
 * onAvatarUploaded. The retained instance keeps the loaded discussion, other user or app across
 * view recreations.
 */
public class ChatInfoFragment extends AvatarPickFragment {
    /**
     * Passed as the caller tag to the user selection screen and used as the log tag for roaming
     * debug output.
     */
    public static final String TAG = "b";
    private Discussion discussion;
    /**
     * Decides which leading action cells the member grid offers and which threshold
     * updateMoreButton uses. It stays null until loadUserSession, updateOperationType or
     * updateOperationTypeByPolicy sets it, and updateMoreButton treats null like Noting.
     */
    private CanOperationType operationType = null;
    /**
     * Cleared by hideGroupInfo when the expanded grid has nothing further to reveal, which keeps
     * updateMoreButton from showing the more row; showGroupInfoSection sets it back to true.
     */
    private boolean canShowMore = true;
    /**
     * True while the group info section is shown; it picks the title string in updateTitle and
     * decides whether loadDiscussion reveals the info layout.
     */
    private boolean showGroupInfo = true;
    private User otherUser;
    /**
     * Filled by loadAppInfo once the app query returns and null for user and discussion sessions,
     * so the history row and Service roaming both check it before use.
     */
    @Nullable
    private App app;
    /**
     * Set while members are being added or ownership transferred. onActivityResult runs before
     * onResume, so setting it there keeps onResume from calling loadData and redrawing over the
     * change still in flight; each success and failure callback of those flows clears it.
     */
    private boolean operating = false;
    private String mDomainId;
    private String mOrgId;
    private com.selnotro.atwork.component.LoadingDialog progressDialog;
    /**
     * User ids whose online status was requested. updatePendingUsers prepends to this list without
     * removing duplicates, and removePendingUser drops only the first matching entry, as
     * List.remove(Object) does.
     */
    private List<String> pendingUserIds = new ArrayList();
    /**
     * Lets only the first successful discussion load reset the screen to the info section, so a
     * reload on resume leaves an expanded member list as it is.
     */
    private boolean firstLoad = true;
    /**
     * Wall-clock time of the last server discussion-settings response, or -1 before any has
     * arrived. Local "only owner adds" lookups record their start time and are applied only if
     * they began after this, so a slower local read cannot undo fresher server values. Example: a
     * lookup started at 1000 ms whose answer lands after a server response at 1200 ms is dropped,
     * because 1000 > 1200 is false.
     */
    private long lastSettingTime = -1;
    private boolean dismissing = false;
    /**
     * False before the first roaming page of a run and again after the last page or a failure.
     * loadRoamingMessages passes its negation, so only the opening request of a run is sent with
     * true.
     */
    private boolean roamingInProgress = false;

    private SessionType sessionType;
    private String sessionIdentifier;
    /**
     * Parceled session from the arguments, if one was passed; loadAppInfo prefers it over a lookup
     * in SessionManager.
     */
    private Session session;

    private TextView mTvTitle;
    private View groupInfoLayout;
    private TextView groupNameText;
    private TextView groupCountText;
    private TextView createTimeText;
    private TextView groupOwnerText;
    private TextView detailInfoText;
    private TextView detailInfoTitleText;
    private RelativeLayout groupOwnerLayout;
    private RelativeLayout groupNameLine;
    private RelativeLayout detailInfoLine;
    private TextView exitGroupText;
    private View otherLayout;
    private View roamingMessagesLayout;
    private RelativeLayout newMsgNoticeLayout;
    private View setTopDivider;
    private WorkplusSwitchCompat messageNoticeSwitch;
    private RelativeLayout setTopLayout;
    private WorkplusSwitchCompat setTopSwitch;
    private ImageView ownerAvatar;
    private ImageView ownerArrow;
    private TextView appNameText;
    private NotScrollGridView memberGrid;
    private com.selnotro.atwork.modules.chat.adapter.MemberGridAdapter memberAdapter;
    private View moreLayout;
    private View appNameLayout;
    private RelativeLayout qrcodeLayout;
    private View watermarkLayout;
    private WorkplusSwitchCompat watermarkSwitch;
    private View groupFileLayout;
    private View groupFileSettingLayout;
    private RelativeLayout groupAvatarLayout;
    private ImageView groupAvatarImage;

    private LinearLayout ownerHandleArea;
    private RelativeLayout ownerOnlyAddLayout;
    private WorkplusSwitchCompat memberHandleSwitch;
    private RelativeLayout transferOwnerLayout;

    private WorkplusSwitchCompat syncWechatSwitch;
    private View syncWechatLayout;

    private LinearLayout messageHistoryArea;
    private RelativeLayout messageHistoryLayout;

    /**
     * Closes this screen when an ACTION_FINISH broadcast, such as one sent by sendFinishBroadcast,
     * names the same chat identifier; broadcasts for other chats are ignored.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_FINISH".equals(intent.getAction())) {
                String sessionIdentifier = intent.getStringExtra("DATA_CHAT_IDENTIFIER");
                if (ChatInfoFragment.this.sessionIdentifier.equals(sessionIdentifier)) {
                    ChatInfoFragment.this.finish(false);
                }
            }
        }
    };
    /**
     * A "refresh_chat_info" broadcast only redraws the member grid from the adapter's current
     * data; nothing is reloaded from the server.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatInfoFragment.this.memberAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Shows a toast when a SESSION_INVALID broadcast names this session, compared ignoring case.
     * The type extra defaults to -1 when absent, and SessionInvalidTypeHelper turns it into the
     * message resource.
     */
    private BroadcastReceiver sessionInvalidReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String sessionId = intent.getStringExtra("SESSION_INVALID_ID");
            int type = intent.getIntExtra("SESSION_INVALID_TYPE", -1);

            if (!TextUtils.isEmpty(sessionId) && sessionId.equalsIgnoreCase(sessionIdentifier)) {
                toast(SessionInvalidTypeHelper.getMessageResId(type));
            }

        }
    };
    /**
     * Handed to the member grid adapter in initData, and also called directly by
     * onMemberItemClicked for the leading add and remove cells.
     */
    private MemberActionListener actionListener = new MemberActionListener() {
        @Override
        public void add() {
            //进入添加人员界面, 用户选择界面
            if (discussion != null) {
                // In a discussion the current members come preselected in the picker; the choice
                // returns as request code 1 and is handled by onSelectMembersResult.
                UserSelectControlAction action = new UserSelectControlAction();
                action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
                action.setSelectedContacts(discussion.mMemberContactList);
                action.setCallerTag(ChatInfoFragment.TAG);

                Intent intent = UserSelectActivity.createIntent(getActivity(), action);
                startActivityForResult(intent, 1);
            } else {
                // In a one-to-one chat there is no discussion yet, so the logged-in user and the
                // other user are preselected; the picker's result then creates a new discussion
                // instead of adding to one.
                AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        List<ShowListItem> fixedMembers = new ArrayList();
                        fixedMembers.add(user);
                        fixedMembers.add(otherUser);

                        UserSelectControlAction action = new UserSelectControlAction();
                        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                        action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
                        action.setSelectedContacts(fixedMembers);
                        action.setCallerTag(ChatInfoFragment.TAG);

                        Intent intent = UserSelectActivity.createIntent(getActivity(), action);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleUserError(errorCode, errorMsg);
                    }
                });


            }
        }

        @Override
        public void remove() {
            //进入删除人员界面
            ChatInfoFragment.this.memberAdapter.enterDeleteMode();
        }

        @Override
        public void onRemoveMember(final ShowListItem item) {
            // 踢人
            if (ChatInfoFragment.this.discussion.owner == null
                    || !item.getId().equals(ChatInfoFragment.this.discussion.owner.mUserId)) {
                // The owner can never be kicked; when the discussion has no owner, any member can.
                // Example: tapping remove on the owner's own id falls to the else branch and only
                // shows a toast, with no server call.
                ChatInfoFragment.this.progressDialog.show(false);
                DiscussionManager.getInstance().removeMember(getActivity(), ChatInfoFragment.this.discussion.id, item, new DiscussionApi.DiscussionCallback() {
                    @Override
                    public void success() {
                        // Only after the server confirms does the member leave the local model and
                        // the pending list; the views are refreshed from that trimmed model.
                        ChatInfoFragment.this.discussion.removeMember(item);

                        ChatInfoFragment.this.removePendingUser(item);

                        // The refresh is posted 100 ms later on a Handler bound to the current
                        // thread's looper instead of running inline, so the toast and dialog
                        // dismissal below happen first.
                        new Handler().postDelayed(this::refreshAfterRemove, 100L);

                        ToastUtil.showToast(ChatInfoFragment.this.getResources().getString(R.string.remove_group_member_db_success));

                        if (ChatInfoFragment.this.progressDialog != null) {
                            ChatInfoFragment.this.progressDialog.dismiss();
                        }
                    }

                    // Redraws names, count and grid from the trimmed discussion, then copies the
                    // avatar that DiscussionCache now holds for it.
                    private void refreshAfterRemove() {
                        ChatInfoFragment.this.updateDiscussionInfo(ChatInfoFragment.this.discussion);
                        ChatInfoFragment.this.syncDiscussionAvatar();
                    }


                    @Override
                    public void networkFail(int errorCode, String errorMsg) {
                        if (ChatInfoFragment.this.progressDialog != null) {
                            ChatInfoFragment.this.progressDialog.dismiss();
                        }

                        ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
                    }
                });
            } else {
                ToastUtil.showToast(ChatInfoFragment.this.getResources().getString(R.string.not_allowed_delete_owner));
            }
        }
    };

    /**
     * Called after a member is removed, so that one entry no longer counts as pending.
     */
    public void removePendingUser(ShowListItem user) {
        pendingUserIds.remove(user.getId());
    }

    @Override
    protected void onAvatarUploaded(String avatar) {
        discussion.mAvatar = avatar;
        updateDiscussionAvatar();
    }


    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as discussion,
        // otherUser and the flags survive while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // The order matters: the title view must already be bound, receivers are registered before
        // data arrives, the listeners need getView(), and initData must set sessionType before
        // onResume calls loadData.
        super.onViewCreated(view, savedInstanceState);

        mTvTitle.setText(getResources().getString(R.string.chat_info_title));
        registerPreDrawListener();
        registerBroadcast();
        registerListener();
        initData();
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For discussions the loading dialog stays up until the first discussion query in
        // loadDiscussion succeeds or fails.
        if (SessionType.Discussion.equals(sessionType)) {
            if(progressDialog != null) {
                progressDialog.show();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        setUserVisibleHint(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, so edits made in the modify, QR code or
        // file screens are picked up by loadData here.
        if (memberAdapter != null) {
            memberAdapter.onResumeRefresh();
        }
        if (!operating) {
            loadData();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager ignores a receiver it no longer holds, so this second unregister
        // after onDestroyView does nothing.
        unregisterBroadcast();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroadcast();
    }

    @Override
    protected void initViews(View parentView) {
        // Binds every view reference in one place; the rest of the class reads these fields
        // without null checks.
        memberGrid = parentView.findViewById(R.id.chat_info_user_list);
        groupInfoLayout = parentView.findViewById(R.id.chat_info_group_info);
        groupNameText = parentView.findViewById(R.id.chat_info_group_name);
        groupCountText = parentView.findViewById(R.id.chat_info_group_count);
        createTimeText = parentView.findViewById(R.id.chat_info_create_time);
        groupOwnerText = parentView.findViewById(R.id.chat_info_group_owner);
        detailInfoText = parentView.findViewById(R.id.chat_info_detail_info);
        detailInfoTitleText = parentView.findViewById(R.id.chat_info_detail_info_title);
        mTvTitle  = parentView.findViewById(R.id.title_bar_common_title);
        otherLayout = parentView.findViewById(R.id.chat_info_other);
        roamingMessagesLayout = parentView.findViewById(R.id.chat_info_detail_romaing_messages);
        newMsgNoticeLayout = parentView.findViewById(R.id.rl_new_msg_notice);
        messageNoticeSwitch = parentView.findViewById(R.id.message_notice_switcher);
        exitGroupText = parentView.findViewById(R.id.exit_group);
        setTopSwitch = parentView.findViewById(R.id.chat_info_detail_set_top_switcher);
        setTopLayout = parentView.findViewById(R.id.rl_set_top);
        setTopDivider = parentView.findViewById(R.id.v_divider_set_top);
        ownerAvatar = parentView.findViewById(R.id.chat_info_group_owner_avatar);
        ownerArrow = parentView.findViewById(R.id.iv_group_owner_arrow);
        moreLayout = parentView.findViewById(R.id.chat_info_more_layout);
        appNameLayout = parentView.findViewById(R.id.chat_info_app_name_layout);
        appNameText = parentView.findViewById(R.id.chat_info_app_name);
        qrcodeLayout = parentView.findViewById(R.id.rl_group_qrcode);
        groupOwnerLayout = parentView.findViewById(R.id.chat_info_group_owner_layout);
        groupNameLine = parentView.findViewById(R.id.chat_info_group_name_line);
        detailInfoLine = parentView.findViewById(R.id.chat_info_detail_info_line);
        watermarkLayout = parentView.findViewById(R.id.watermark_settings_group);
        watermarkSwitch = parentView.findViewById(R.id.group_watermark_switcher);
        groupFileLayout = parentView.findViewById(R.id.chat_info_group_file_line);
        groupFileSettingLayout = parentView.findViewById(R.id.group_file_setting_layout);
        groupAvatarLayout = parentView.findViewById(R.id.rl_group_avatar);
        groupAvatarImage = parentView.findViewById(R.id.iv_group_avatar);

        ownerHandleArea = parentView.findViewById(R.id.ll_owner_handle_area);
        ownerOnlyAddLayout = parentView.findViewById(R.id.rl_owner_only_add);
        memberHandleSwitch = parentView.findViewById(R.id.sb_can_member_handle);
        transferOwnerLayout = parentView.findViewById(R.id.rl_transfer_owner);

        syncWechatSwitch = parentView.findViewById(R.id.sync_wechat_switcher);
        syncWechatLayout = parentView.findViewById(R.id.rl_sync_wechat_item);

        messageHistoryArea = parentView.findViewById(R.id.ll_message_history_area);
        messageHistoryLayout = parentView.findViewById(R.id.rl_message_history);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the add-member picker in actionListener.add and 2 from the
        // ownership transfer picker in onMemberClicked; other codes reach only the superclass.
        if (requestCode == 1) {
            onSelectMembersResult(resultCode, data);
            return;
        }

        if (requestCode == 2) {
            onTransferOwnerResult(resultCode);
            return;
        }

    }

    private void onSelectMembersResult(int resultCode, Intent intent) {
        // Skipped when the fragment has no activity, since the follow-up calls need one for
        // dialogs and managers.
        if (getActivity() == null) {
            return;
        }
        if (Activity.RESULT_OK == resultCode) {
            // The picker leaves its choice in the static SelectedUserStore, not in the result
            // intent.
            List<ShowListItem> selectedUsers = UserSelectActivity.SelectedUserStore.getSelectedUsers();
            List<UserHandleInfo> userHandleInfos = ModelUtil.toUserHandleInfos(selectedUsers);

            // Discussion: full user records are fetched and then added. User chat: the other user
            // joins the selection, a new discussion is created and then opened in
            // ChatDetailActivity.
            if (sessionType.equals(SessionType.Discussion)) {
                operating = true;
                progressDialog.show();
                fetchUserInfos(userHandleInfos);
            } else if (sessionType.equals(SessionType.User)) {
                // userHandleInfos was built before this add, so the other user is not among the
                // ids passed to updatePendingUsers below.
                selectedUsers.add(otherUser);
                progressDialog.show(getResources().getString(R.string.create_group_ing));
                createDiscussionWithMembers(selectedUsers);
            }
            updatePendingUsers(UserHandleInfo.toUserIdList(userHandleInfos));
        }

    }

    private void onTransferOwnerResult(int resultCode) {
        if (getActivity() == null) {
            return;
        }

        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // The selection is copied before the store is cleared, so the clear does not empty the
        // list read below; the first selected user becomes the new owner.
        List<ShowListItem> selectedUsers = new ArrayList();
        selectedUsers.addAll(UserSelectActivity.SelectedUserStore.getSelectedUsers());
        UserSelectActivity.SelectedUserStore.clear();

        operating = true;

        progressDialog.show();

        ShowListItem showListItem = selectedUsers.get(0);
        // On success the same discussion object is redrawn and the owner-only views are
        // recomputed, so the former owner loses the owner controls on screen.
        DiscussionManager.getInstance().transferOwner(getActivity(), discussion, showListItem, new com.selnotro.atwork.api.sdk.ApiCallback() {
            @Override
            public void onSuccess() {
                updateDiscussionInfo(discussion);
                refreshPermissionViews();
                progressDialog.dismiss();
                toast(R.string.group_owner_transfer_successfully);
                operating = false;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
                operating = false;

            }
        });

    }

    /**
     * Loads user records for the chosen ids and hands the first result element, a List<User>, to
     * addMembersToDiscussion; a failure ends the add operation here.
     */
    private void fetchUserInfos(List<UserHandleInfo> userHandleInfos) {
        UserManager.getInstance().loadUserInfos(getActivity(), UserHandleInfo.toUserIdList(userHandleInfos), true, new UserApi.UserListCallback() {
            @Override
            public void onSuccess(Object... t) {
                List<User> addedMembers = (List<User>) t[0];
                addMembersToDiscussion(addedMembers);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                operating = false;
                progressDialog.dismiss();
                ErrorHandleUtil.handleUserError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Creates a new discussion from the one-to-one chat's members; a successful call that yields a
     * null discussion only closes the dialog.
     */
    private void createDiscussionWithMembers(List<ShowListItem> selectedUsers ) {
        DiscussionManager.getInstance().createDiscussion(getActivity(), selectedUsers, true, new DiscussionApi.DiscussionCreateCallback() {
            @Override
            public void onSuccess(@Nullable Discussion discussion) {
                progressDialog.dismiss();
                if (discussion != null) {
                    Intent intent = ChatDetailActivity.getIntent(getActivity(), discussion.id);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
            }


        });
    }

    /**
     * The server is told first; only on success are the users added to the local model, the views
     * redrawn and the avatar copied from the cache, and then operating is cleared so the next
     * resume reloads.
     */
    public void addMembersToDiscussion(final List<User> addedMembers) {
        DiscussionManager.getInstance().addMembers(getActivity(), discussion.id, User.toShowListItems(addedMembers), new DiscussionApi.DiscussionCallback() {

            @Override
            public void success() {

                discussion.addMembers(discussion.id, addedMembers);
                updateDiscussionInfo(discussion);
                syncDiscussionAvatar();
                operating = false;
                progressDialog.dismiss();
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                operating = false;
                progressDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
            }
        });
    }

    private void initData() {
        // The dialog is created before the adapter because the adapter receives it; the adapter
        // starts with Noting until a session load chooses the type.
        progressDialog = new com.selnotro.atwork.component.LoadingDialog(getActivity());
        memberAdapter = new com.selnotro.atwork.modules.chat.adapter.MemberGridAdapter(getActivity(), CanOperationType.Noting, actionListener, progressDialog);
        memberGrid.setAdapter(memberAdapter);

        // A parceled Session in DATA_SESSION takes precedence; otherwise type, identifier, domain
        // and org come from separate extras. Without any arguments only a toast is shown and these
        // fields stay null.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            session = arguments.getParcelable("DATA_SESSION");
            if (session != null) {
                sessionType = session.type;
                sessionIdentifier = session.identifier;
                mDomainId = session.mDomainId;
                mOrgId = session.orgId;
            } else {
                sessionType = (SessionType) arguments.getSerializable("CHAT_INFO_TYPE");
                sessionIdentifier = arguments.getString("DATA_CHAT_IDENTIFIER");
                mDomainId = arguments.getString("DATA_CHAT_DOMAIN_ID");
                mOrgId = arguments.getString("DATA_ORG_ID");
            }
        } else {
            ToastUtil.showToast(getResources().getString(R.string.get_param_error));
        }

        //加载消息设置，免打扰
        loadShieldSetting();
        //加载置顶聊天设置
        loadTopSetting();
    }

    /**
     * Reads the locally stored do-not-disturb value for this session, so the switch shows it
     * before the server values from loadConversationSettings arrive.
     */
    private void loadShieldSetting() {
        ConfigSetting configSetting = new ConfigSetting();
        configSetting.mSourceId = sessionIdentifier;
        configSetting.sourceType = SourceType.valueOf(sessionType);
        configSetting.businessCase = BusinessCase.SESSION_SHIELD;

        ConfigSettingManager.INSTANCE.loadConfigSetting(configSetting, this::onShieldSettingLoaded);
    }

    /**
     * A stored value of 1 checks the switch and any other value unchecks it; a null setting leaves
     * the switch untouched.
     */
    private kotlin.Unit onShieldSettingLoaded(ConfigSetting configSetting) {
        if (configSetting != null) {
            if (1 == configSetting.mValue) {
                messageNoticeSwitch.setChecked(true);
            } else {
                messageNoticeSwitch.setChecked(false);
            }
        }
        return null;
    }

    /**
     * Same lookup as loadShieldSetting, but for the pinned-to-top setting that drives
     * setTopSwitch.
     */
    private void loadTopSetting() {
        ConfigSetting configSetting = new ConfigSetting();
        configSetting.mSourceId = sessionIdentifier;
        configSetting.sourceType = SourceType.valueOf(sessionType);
        configSetting.businessCase = BusinessCase.SESSION_TOP;

        ConfigSettingManager.INSTANCE.loadConfigSetting(configSetting, this::onTopSettingLoaded);

    }

    private kotlin.Unit onTopSettingLoaded(ConfigSetting configSetting) {
        if (configSetting != null) {
            if (1 == configSetting.mValue) {
                setTopSwitch.setChecked(true);
            } else {
                setTopSwitch.setChecked(false);
            }
        }

        return null;
    }

    /**
     * User chats, discussions and app sessions each fill their own views here. The server
     * conversation settings load for every type, including a type that matches none of the
     * branches.
     */
    private void loadData() {


        if (sessionType.equals(SessionType.User)) {
            loadUserSession();
        } else if (sessionType.equals(SessionType.Discussion)) {
            loadDiscussion();
        } else if (sessionType.isApp()) {
            loadAppInfo();
        }

        loadConversationSettings();
    }

    /**
     * App sessions have no members, group info, exit or WeChat sync rows; only Service apps keep
     * the message history and roaming rows.
     */
    private void loadAppInfo() {
        syncWechatLayout.setVisibility(View.GONE);
        exitGroupText.setVisibility(View.GONE);
        groupInfoLayout.setVisibility(View.GONE);
        boolean serviceApp = SessionType.Service == sessionType;
        if (serviceApp) {
            messageHistoryArea.setVisibility(View.VISIBLE);
            roamingMessagesLayout.setVisibility(View.VISIBLE);
        } else {
            messageHistoryArea.setVisibility(View.GONE);
            roamingMessagesLayout.setVisibility(View.GONE);
        }
        memberGrid.setVisibility(View.GONE);
        mTvTitle.setText(getResources().getString(R.string.chat_info_title_app));

        AppManager.getInstance().queryApp(mActivity, sessionIdentifier, mOrgId, new AppManager.AppCallback() {
            @Override
            public void onSuccess(@NonNull App loadedApp) {
                app = loadedApp;
                appNameText.setText(loadedApp.mAppName);
                appNameLayout.setVisibility(View.VISIBLE);

                // The set-top row follows the session's no-set-top flag. The parceled session is
                // used when present, otherwise the cached one; with neither, the row keeps its
                // current visibility.
                if (session != null) {
                    updateSetTopVisibility(session);

                } else {
                    Session session = SessionManager.getInstance().findSession(sessionIdentifier, null);
                    if (session != null) {
                        updateSetTopVisibility(session);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleAppError(errorCode, errorMsg);
            }
        });
    }

    private void updateSetTopVisibility(Session session) {
        if(session.isNoSetTop()) {
            setTopLayout.setVisibility(View.GONE);
            setTopDivider.setVisibility(View.GONE);

        } else {
            setTopLayout.setVisibility(View.VISIBLE);
            setTopDivider.setVisibility(View.VISIBLE);
        }
    }


    private void loadDiscussion() {
        if (showGroupInfo) {
            groupInfoLayout.setVisibility(View.VISIBLE);
        }

        DiscussionManager.getInstance().queryDiscussion(mActivity, sessionIdentifier, true, new DiscussionApi.DiscussionCallback2() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {

                applyDiscussion(discussion);
            }

            // Runs on each successful load: it stores the discussion, sets the file and exit rows,
            // recomputes owner-only views, asks the server for discussion settings, redraws the
            // info and dismisses the loading dialog.
            public void applyDiscussion(@NonNull Discussion discussion) {
                ChatInfoFragment.this.discussion = discussion;
                // The file row needs either file feature enabled, and a non-internal discussion
                // also needs external access enabled in the domain settings.
                ChatInfoFragment.this.groupFileLayout.setVisibility((AppConfig.showDiscussionFile || AppConfig.showDropboxFile) ? View.VISIBLE : View.GONE);
                if (!ChatInfoFragment.this.discussion.isInternalDiscussion() && !DomainSettingsManager.getInstance().isExternalEnabled()) {
                    ChatInfoFragment.this.groupFileLayout.setVisibility(View.GONE);
                }

                // Internal discussions cannot be left from here; for others the owner gets the
                // dismiss text and anyone else the exit text, matching the dialog onExitClicked
                // shows.
                if (discussion.isInternalDiscussion()) {
                    ChatInfoFragment.this.exitGroupText.setVisibility(View.GONE);
                } else {
                    if (discussion.isYouOwner(AtworkApplication.baseContext)) {
                        ChatInfoFragment.this.exitGroupText.setText(R.string.dismiss_group);
                    } else {
                        ChatInfoFragment.this.exitGroupText.setText(R.string.exit_group);
                    }

                    ChatInfoFragment.this.exitGroupText.setVisibility(View.VISIBLE);
                }

                refreshPermissionViews();
                loadDiscussionSettings(discussion);

                updateDiscussionInfo(discussion);
                if (firstLoad) {
                    showGroupInfoSection();
                }
                loadPendingMembers();

                progressDialog.dismiss();
                firstLoad = false;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A discussion the server no longer has is removed from the local session list and
                // store. showGroupInfoSection then does nothing unless an earlier load already set
                // discussion.
                if (ErrorCode.DISCUSSION_NOT_FOUND == errorCode) {

                    SessionManager.getInstance().deleteSession(sessionIdentifier);
                    DiscussionStore.getInstance().deleteDiscussionAsync(sessionIdentifier);

                    toast(R.string.discussion_not_found);
                    showGroupInfoSection();
                } else {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The participant type is the session type's name in upper case. The server values are written
     * to local config through saveShieldSetting and saveTopSetting, whose callbacks then set the
     * switches.
     */
    private void loadConversationSettings() {
        ConversionConfigSettingParticipant conversionConfigSettingParticipant = new ConversionConfigSettingParticipant(sessionIdentifier, mDomainId, sessionType.toString().toUpperCase());

        ConfigSettingManager.INSTANCE.loadConversationSetting(conversionConfigSettingParticipant, new ApiCallback2() {

            @Override
            public void onSuccess(Object response) {
                applyConversationSetting((ConversionConfigSetting) response);
            }

            public void applyConversationSetting(ConversionConfigSetting response) {
                // The WeChat sync value is taken from here only for one-to-one chats; discussions
                // get it from loadDiscussionSettings.
                if(SessionType.User.equals(sessionType)) {

                    syncWechatSwitch.setChecked(response.getWeixinSyncEnabled());
                    LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, sessionIdentifier, response.getWeixinSyncEnabled());
                }
                // The server stores whether notifications are on, while the local shield value
                // means the opposite. Example: notifyEnabled false saves shield 1 and checks the
                // do-not-disturb switch.
                saveShieldSetting(!response.getNotifyEnabled());
                saveTopSetting(response.getStickyEnabled());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleSettingError(errorCode, errorMsg);
            }
        });
    }

    private void loadDiscussionSettings(Discussion discussion) {
        DiscussionManager.getInstance().loadDiscussionSettings(mActivity, discussion.id, response -> applyDiscussionSettings(discussion, response));
    }

    /**
     * Applies the server's discussion settings: WeChat sync, the watermark for a customer-mode
     * owner, and the only-owner-adds policy, which is also stored locally and drives the grid's
     * operation type and the QR code row.
     */
    private void applyDiscussionSettings(Discussion discussion, Object response) {
        if(response == null){
            return;
        }
        // The timestamp is taken before the isAdded check, so a response arriving while detached
        // still marks older local lookups as stale.
        lastSettingTime = System.currentTimeMillis();

        if (!isAdded()) {
            return;
        }

        DiscussionSettingsResponse discussionSettingsResponse = (DiscussionSettingsResponse) response;

        syncWechatSwitch.setChecked(discussionSettingsResponse.syncWechat);
        LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, this.discussion.id, discussionSettingsResponse.syncWechat);

        if (isCustomerOwner()) {
            setWatermarkState(discussionSettingsResponse.mWatermarkEnable);
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }

        // Storing the server value locally means later fetchOnlyOwnerAddSetting calls read the
        // same policy.
        saveOnlyOwnerAdd(discussion, discussionSettingsResponse.onlyOwnerAdd);

        // The policy is known here, so the QR code row is set directly instead of through another
        // local lookup.
        updateOperationTypeByPolicy(discussionSettingsResponse.onlyOwnerAdd);
        updateQrcodeVisibility(discussionSettingsResponse.onlyOwnerAdd);
    }


    /**
     * Writes the shield flag to local config as 1 or 0; the switch changes only once the save
     * reports success.
     */
    private void saveShieldSetting(boolean isShield) {
        ConfigSetting configSetting = new ConfigSetting();
        configSetting.mSourceId = sessionIdentifier;
        configSetting.sourceType = SourceType.valueOf(sessionType);
        configSetting.businessCase = BusinessCase.SESSION_SHIELD;
        if(isShield) {
            configSetting.mValue = 1;
        } else {
            configSetting.mValue = 0;
        }

        ConfigSettingManager.INSTANCE.saveConfigSetting(configSetting, success ->  onShieldSaved(isShield, success));
    }

    private kotlin.Unit onShieldSaved(boolean isShield, Boolean success) {
        if(success) {
            messageNoticeSwitch.setChecked(isShield);
        }
        return null;
    }

    /**
     * Writes the pinned-to-top flag to local config as 1 or 0; the switch changes only once the
     * save reports success.
     */
    private void saveTopSetting(boolean stickEnabled) {
        ConfigSetting configSetting = new ConfigSetting();
        configSetting.mSourceId = sessionIdentifier;
        configSetting.sourceType = SourceType.valueOf(sessionType);
        configSetting.businessCase = BusinessCase.SESSION_TOP;
        if(stickEnabled) {
            configSetting.mValue = 1;
        } else {
            configSetting.mValue = 0;
        }

        ConfigSettingManager.INSTANCE.saveConfigSetting(configSetting, success -> onTopSaved(stickEnabled, success));
    }

    private kotlin.Unit onTopSaved(boolean stickEnabled, Boolean success) {
        if(success) {
            setTopSwitch.setChecked(stickEnabled);
        }
        return null;
    }

    /**
     * Recomputes every row whose visibility depends on whether the current user owns the
     * discussion; it is called after loading, after ownership transfer and after a missing owner
     * is set, and needs discussion to be loaded.
     */
    private void refreshPermissionViews() {
        updateWatermarkVisibility();
        updateFileSettingVisibility();
        updateAvatarVisibility();
        updateOwnerViews();
    }

    /**
     * True only when the domain mode is "customer", compared ignoring case, and the current user
     * owns the discussion.
     */
    private boolean isCustomerOwner() {
        return "customer".equalsIgnoreCase(DomainSettingsManager.getInstance().getDomainMode()) && discussion.isYouOwner(AtworkApplication.baseContext);
    }

    /**
     * The switch starts from the watermark cache; applyDiscussionSettings later overwrites it with
     * the server value.
     */
    private void updateWatermarkVisibility() {
        if (isCustomerOwner()) {
            watermarkLayout.setVisibility(View.VISIBLE);

            Watermark watermark = new Watermark(discussion.id, Watermark.Type.DISCUSSION);
            boolean isWatermarked = WatermarkCache.getInstance().hasWatermark(watermark);
            watermarkSwitch.setChecked(isWatermarked);
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    private void updateFileSettingVisibility() {
        groupFileSettingLayout.setVisibility(discussion.isYouOwner(AtworkApplication.baseContext) ? View.VISIBLE : View.GONE);
    }

    /**
     * Owners see the owner area and the transfer row, plus the only-owner-adds row unless the
     * discussion is internal; the stored only-owner-adds value is then read into its switch.
     */
    private void updateOwnerViews() {
        if (discussion.isYouOwner(AtworkApplication.baseContext)) {
            ownerHandleArea.setVisibility(View.VISIBLE);
            ViewUtils.setVisible(ownerOnlyAddLayout, !discussion.isInternalDiscussion());
            transferOwnerLayout.setVisibility(View.VISIBLE);
            loadOnlyOwnerAddSetting();
        } else {
            ownerHandleArea.setVisibility(View.GONE);
            ownerOnlyAddLayout.setVisibility(View.GONE);
            transferOwnerLayout.setVisibility(View.GONE);
        }

        updateSyncWechatVisibility();
    }

    /**
     * In a one-to-one chat the owner row and owner area are shown only when the domain enables
     * WeChat sync, with the switch set from the value stored locally for this session.
     */
    private void updateUserSessionViews() {
        if(DomainSettingsManager.getInstance().isWeChatSyncEnabled()) {
            groupOwnerLayout.setVisibility(View.VISIBLE);
            ownerHandleArea.setVisibility(View.VISIBLE);
            syncWechatSwitch.setChecked(LoginUserInfo.getInstance().getWeChatConversationSettings(mActivity, sessionIdentifier));
        } else {
            groupOwnerLayout.setVisibility(View.GONE);
            ownerHandleArea.setVisibility(View.GONE);
        }
    }

    /**
     * The sync row needs both the domain's WeChat sync flag and ownership of the discussion.
     */
    private void updateSyncWechatVisibility() {
        if (DomainSettingsManager.getInstance().isWeChatSyncEnabled() && discussion.isYouOwner(AtworkApplication.baseContext)) {
            syncWechatLayout.setVisibility(View.VISIBLE);
            syncWechatSwitch.setChecked(LoginUserInfo.getInstance().getWeChatConversationSettings(mActivity, this.sessionIdentifier));

        } else {
            syncWechatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Owners see the group avatar row with the current avatar loaded; AvatarPickFragment's picker
     * opens from it through onAvatarClicked.
     */
    private void updateAvatarVisibility() {
        if (discussion.isYouOwner(AtworkApplication.baseContext)) {
            groupAvatarLayout.setVisibility(View.VISIBLE);
            AvatarLoader.loadAvatar(groupAvatarImage, discussion.id, true, true);
        } else {
            groupAvatarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records the start time so onOnlyOwnerAddLoaded can tell whether a server settings response
     * arrived in the meantime.
     */
    private void loadOnlyOwnerAddSetting() {
        long loadTime = System.currentTimeMillis();
        fetchOnlyOwnerAddSetting(setting -> onOnlyOwnerAddLoaded(loadTime, setting));
    }

    /**
     * Applies the stored value only if the lookup began after the last server response and a
     * setting exists; otherwise the switch keeps what the server set.
     */
    private void onOnlyOwnerAddLoaded(long timestamp, @Nullable ConfigSetting setting) {
        if (timestamp > lastSettingTime && setting != null) {
            memberHandleSwitch.setChecked(setting.isOpen());
        }
    }

    /**
     * Keeps the switch, the in-memory watermark cache and the watermark table in step: enabling
     * adds the discussion's watermark row and disabling removes it.
     */
    private void setWatermarkState(boolean enabled) {
        watermarkSwitch.setChecked(enabled);

        Watermark watermark = new Watermark();
        watermark.mSourceId = discussion.id;
        watermark.mType = Watermark.Type.DISCUSSION;

        WatermarkDao watermarkDao = WatermarkDao.getInstance();

        WatermarkCache.getInstance().setWatermarked(watermark, enabled);

        if (enabled) {
            watermarkDao.addWatermark(watermark);
        } else {
            watermarkDao.removeWatermark(watermark);
        }
    }

    /**
     * Sets the switch at once and submits the local setting as 1 for only owner adds or 0
     * otherwise.
     */
    private void saveOnlyOwnerAdd(@NonNull Discussion discussion, boolean onlyOwner) {
        memberHandleSwitch.setChecked(onlyOwner);

        ConfigSetting submittingSetting = new ConfigSetting(discussion.id, SourceType.DISCUSSION, BusinessCase.ONLY_OWNER_ADD);

        if (onlyOwner) {
            submittingSetting.mValue = 1;
        } else {
            submittingSetting.mValue = 0;
        }

        ConfigSettingManager.INSTANCE.submitConfigSetting(submittingSetting);
    }

    private void fetchOnlyOwnerAddSetting(ConfigSettingCallback<ConfigSetting> configSettingCallback) {
        ConfigSettingManager.INSTANCE.loadConfigSetting(discussion.id, SourceType.DISCUSSION, BusinessCase.ONLY_OWNER_ADD, configSettingCallback);
    }

    /**
     * File transfer sessions hide the member grid and notice row. A user chat always allows adding
     * people, which turns it into a new discussion.
     */
    private void loadUserSession() {
        if (FileTransferService.instance.isFileTransfer(sessionIdentifier)) {
            memberGrid.setVisibility(View.GONE);
            newMsgNoticeLayout.setVisibility(View.GONE);

        }

        exitGroupText.setVisibility(View.GONE);
        groupInfoLayout.setVisibility(View.GONE);
        operationType = CanOperationType.OnlyCanAdd;

        UserManager.getInstance().loadUser(getActivity(), sessionIdentifier, mDomainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                otherUser = user;
                updateUserSessionViews();

                List<ShowListItem> users = new ArrayList();
                users.add(otherUser);
                // The grid shows only the other user, behind the add cell.
                memberAdapter.setMembers(CanOperationType.OnlyCanAdd, users);

                // Online status is requested only when the domain enables discussion sync.
                if (!DomainSettingsManager.getInstance().isDiscussionSyncEnabled()) {
                    return;
                }
                List<String> pendingUserIdList = new ArrayList();
                pendingUserIdList.add(otherUser.mUserId);
                updatePendingUsers(pendingUserIdList);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleAppError(errorCode, errorMsg);
            }
        });
    }


    /**
     * Redraws the info section from a discussion; skipped when not added, because getResources
     * needs the fragment attached to a context.
     */
    private void updateDiscussionInfo(Discussion discussion) {
        if (!isAdded()) {
            return;
        }

        groupNameText.setText(discussion.mName);
        // R.string.person is formatted with the member count as text, e.g. "5" for five members.
        groupCountText.setText(getResources().getString(R.string.person, "" + discussion.mMemberContactList.size()));

        if (discussion.createInfo != null) {
            createTimeText.setText(DateUtils.formatTime(discussion.createInfo.time, DateUtils.getDatePattern(AtworkApplication.baseContext)));
        }

        updateTitle(discussion);

        updateOwnerInfo(discussion);

        // The description is read from the field, not from the parameter.
        detailInfoText.setText(this.discussion.description);
        // The line count is known only after layout, so the check is posted; text that wraps to
        // more than one line is aligned left.
        detailInfoText.post(this::adjustDetailInfoGravity);

        // Passing null makes non-owners of non-internal discussions read the stored
        // only-owner-adds value.
        updateQrcodeVisibility(null);

        updateOperationType(discussion);
    }

    private void adjustDetailInfoGravity() {
        if (detailInfoText.getLineCount() > 1) {
            detailInfoText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    private void updateTitle(Discussion discussion) {
        // The group info title and the members title both take the member count, so a 12-member
        // discussion gets "12" in whichever string applies.
        int titleId = showGroupInfo ? R.string.chat_info_title_group_info : R.string.chat_info_title_group_members;
        mTvTitle.setText(getResources().getString(titleId, "" + discussion.mMemberContactList.size()));
    }

    /**
     * Shows the owner's name and avatar when an owner is set; otherwise shows the arrow or a blank
     * owner row, depending on isOwnerEmpty.
     */
    private void updateOwnerInfo(Discussion discussion) {
        if (this.discussion.owner != null) {
            showOwnerAvatar();
            AvatarRequestBuilder builder = AvatarRequestBuilder.newInstance()
                .setNameView(groupOwnerText)
                .setUserId(this.discussion.owner.mUserId)
                .setDomainId(this.discussion.owner.mDomainId);

            // Internal discussions add the org id to the owner's name and avatar request.
            if(this.discussion.isInternalDiscussion()) {
                builder.setOrgId(this.discussion.mOrgId);
            }

            RequestExecutor.execute(builder);

            AvatarLoader.loadAvatar(ownerAvatar, this.discussion.owner.mUserId, this.discussion.owner.mDomainId, false, true);

        } else {
            // An ownerless internal discussion in a registry org shows the arrow, and tapping the
            // owner row then offers to set an owner; any other ownerless discussion shows a blank
            // avatar and name.
            if(isOwnerEmpty(discussion)) {
                showOwnerArrow();
            } else {
                showOwnerAvatar();
                ownerAvatar.setImageDrawable(null);
                groupOwnerText.setText("");
            }
        }
    }

    private void showOwnerArrow() {
        ownerArrow.setVisibility(View.VISIBLE);
        ownerAvatar.setVisibility(View.GONE);
        groupOwnerText.setVisibility(View.GONE);

    }

    private void showOwnerAvatar() {
        ownerArrow.setVisibility(View.GONE);
        ownerAvatar.setVisibility(View.VISIBLE);
        groupOwnerText.setVisibility(View.VISIBLE);

    }


    /**
     * Internal discussions never show the QR code and owners always do. Others see it only when
     * members may add people: from the passed policy when known, otherwise from the stored
     * setting. Example: onlyOwnerAdd true hides the row for a non-owner.
     */
    private void updateQrcodeVisibility(@Nullable Boolean onlyOwnerAdd) {
        if (discussion.isInternalDiscussion()) {
            //内部组不显示二维码
            qrcodeLayout.setVisibility(View.GONE);
        } else if (discussion.isYouOwner(AtworkApplication.baseContext)) {
            //群主可见
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else if (onlyOwnerAdd != null) {
            setQrcodeVisible(!onlyOwnerAdd);
        } else {
            long loadTime = System.currentTimeMillis();
            fetchOnlyOwnerAddSetting(setting -> onQrcodeSettingLoaded(loadTime, setting));
        }
    }

    /**
     * A missing stored setting hides the row, since setting != null fails; a stale answer changes
     * nothing.
     */
    private void onQrcodeSettingLoaded(long timestamp, @Nullable ConfigSetting setting) {
        if (timestamp > lastSettingTime) {
            setQrcodeVisible(setting != null && !setting.isOpen());
        }
    }

    private void setQrcodeVisible(boolean visible) {
        //根据群成员加入的限制判断显示
        if (visible) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Internal: view only. Owner: add and remove. Anyone else: decided by the stored
     * only-owner-adds value, which is read asynchronously.
     */
    private void updateOperationType(Discussion discussion) {
        if (this.discussion.isInternalDiscussion()) {
            // 内部讨论只允许查看成员
            operationType = CanOperationType.Noting;
            memberAdapter.setMembers(operationType, this.discussion.mMemberContactList);

            updateMoreButton(discussion);
        } else if (discussion.isYouOwner(AtworkApplication.baseContext)) {
            // 群主可增删
            operationType = CanOperationType.CanAddAndRemove;

            memberAdapter.setMembers(operationType, this.discussion.mMemberContactList);

            updateMoreButton(discussion);
        } else {
            long loadTime = System.currentTimeMillis();

            fetchOnlyOwnerAddSetting(setting -> onOperationSettingLoaded(loadTime, discussion, setting));
        }
    }

    /**
     * A stale result keeps the current operationType but still refreshes the grid and the more row
     * with it. A null setting counts as open to member adds.
     */
    private void onOperationSettingLoaded(long loadTime, Discussion discussion, @Nullable ConfigSetting setting) {
        //根据群成员加入的限制判断操作类型
        if (loadTime > lastSettingTime) {
            if (setting != null && setting.isOpen()) {
                operationType = CanOperationType.Noting;
            } else {
                operationType = CanOperationType.OnlyCanAdd;
            }
        }

        memberAdapter.setMembers(operationType, this.discussion.mMemberContactList);

        updateMoreButton(discussion);
    }

    /**
     * Same decision as updateOperationType, made with the server's value already known; it changes
     * only the adapter's operation type, not its member list.
     */
    private void updateOperationTypeByPolicy(boolean onlyOwnerAdd) {
        if (discussion.isInternalDiscussion()) {
            operationType = CanOperationType.Noting;
        } else if (discussion.isYouOwner(AtworkApplication.baseContext)) {
            operationType = CanOperationType.CanAddAndRemove;
        } else {
            if (onlyOwnerAdd) {
                operationType = CanOperationType.Noting;
            } else {
                operationType = CanOperationType.OnlyCanAdd;
            }
        }

        memberAdapter.setOperationType(operationType);
        updateMoreButton(discussion);
    }

    /**
     * Copies the avatar held for this discussion in DiscussionCache after a member change; with no
     * cached entry the avatar is left as it is.
     */
    private void syncDiscussionAvatar() {
        Discussion tempDiscussion = DiscussionCache.getInstance().getDiscussion(discussion.id);
        if(tempDiscussion != null) {
            discussion.mAvatar = tempDiscussion.getAvatar();
        }
    }

    /**
     * After confirmation the participant is chosen from the session type. For app types other than
     * Service, or a Service app not yet loaded, domainId stays null and StringUtils.isEmpty
     * decides whether a fetch starts.
     */
    private void showRoamingConfirm() {
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.confirm_romaing_history)
                .setOnConfirmListener(alertDialogListener -> {
                    String identifier = null;
                    String domainId = null;
                    ParticipantType targetType = null;

                    if (sessionType.equals(SessionType.User)) {
                        domainId = otherUser.mDomainId;
                        identifier = otherUser.mUserId;
                        targetType = ParticipantType.User;
                    } else if (sessionType.equals(SessionType.Discussion)) {
                        domainId = discussion.mDomainId;
                        identifier = discussion.id;
                        targetType = ParticipantType.Discussion;
                    } else if (sessionType.equals(SessionType.Service) && app != null) {
                        domainId = app.mDomainId;
                        identifier = app.mAppId;
                        targetType = ParticipantType.App;
                    }

                    if (!StringUtils.isEmpty(domainId)) {
                        progressDialog.show(getResources().getString(R.string.romaing_messages));
                        // The window starts at getTimeByDuration(7); with roaming enabled, a later
                        // domain roaming time replaces it, while an earlier one is ignored.
                        // Example: if the configured time lies after the computed start, fetching
                        // begins at the configured time.
                        long romaingStartTime = DateUtils.getTimeByDuration(7);

                        if (AppConfig.roamingSettings.isRoamingEnabled()) {
                            long timeFromConfig = DomainSettingsManager.getInstance().getRoamingTime();
                            if(timeFromConfig > romaingStartTime) {
                                romaingStartTime = timeFromConfig;
                            }
                        }

                        // -1 is passed as the end time here and for every following page of the
                        // run.
                        loadRoamingMessages(domainId, targetType, identifier, romaingStartTime, -1L);
                    }
                }).show();
    }

    /**
     * Fetches roaming history page by page, calling itself again from its own success callback
     * until a page reports fewer than roamingMaxCount items.
     */
    private void loadRoamingMessages(String domainId, ParticipantType participantType, final String identifier, long startTime, long endTime) {
        ChatSessionManager.fetchRoamingMessages(mActivity, domainId, participantType, identifier, startTime, endTime, AppConfig.roamingPageSize, null, "first_in", AppConfig.roamingMaxCount, !roamingInProgress, new MessageApi.HistoryCallback() {
            @Override
            public void onSuccess(List<ChatPostMessage> messages, int dataLength) {
                roamingInProgress = true;
                // The last message is taken before hidden and expired burn messages are filtered
                // out, so the next page starts from the last message the server actually returned,
                // even if that message is dropped locally.
                ChatPostMessage lastFetched = messages.isEmpty() ? null : messages.get(messages.size() - 1);

                HiddenMessageHelper.removeHiddenMessages(messages);
                BurnMessageHelper.removeExpiredBurnMessages(messages);

                for (ChatPostMessage message : messages) {
                    FileSizeUtils.process(mActivity, message, false);
                }

                // Messages are added to the session first and then broadcast, so an open chat
                // reads them from the cache that is already updated.
                SessionManager.getInstance().addMessages(identifier, participantType, messages);


                // 消息放入缓存成功后，告知 chatDetailFragment, 缓存中的消息更新了
                Intent data = new Intent("ROMAING_MESSAGE_RECEIVED");
                data.putExtra(ChatDetailFragment.KEY_MESSAGE, (Serializable) messages);
                LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(data);

                ChatPostMessage roamPostMessage;
                // Example: with roamingMaxCount 100, a page reporting 100 asks for the next page
                // starting at the last message's delivery time, while a page reporting 99 ends the
                // run.
                if (dataLength < AppConfig.roamingMaxCount) {//拉取完毕
                    AtworkDebugLogger.d(TAG, "拉取7天漫游消息完毕");
                    roamingInProgress = false;
                    // getResources throws once the fragment has detached during paging, so the
                    // call is wrapped and the exception only printed.
                    try {
                        progressDialog.dismiss();
                        ToastUtil.showToast(getResources().getString(R.string.romaing_messages_success));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//继续拉取
                    roamPostMessage = lastFetched;
                    if (roamPostMessage == null) {
                        return;
                    }
                    loadRoamingMessages(domainId, participantType, identifier, roamPostMessage.deliveryTime, -1L);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // The failure toast and the reset happen only while the fragment is attached.
                if (isAdded()) {
                    ToastUtil.showToast(getResources().getString(R.string.romaing_messages_network_fail));

                    progressDialog.dismiss();
                    roamingInProgress = false;
                }
            }
        });
    }

    /**
     * Runs after the more row expands the grid: hides the info and other sections, hides the more
     * row once the adapter has nothing more to show, and switches to the members title.
     */
    private void hideGroupInfo() {
        groupInfoLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.GONE);

        if (!memberAdapter.hasMore()) {
            moreLayout.setVisibility(View.GONE);
            canShowMore = false;
        }

        showGroupInfo = false;
        updateTitle(discussion);
    }

    /**
     * Restores the default view: sections visible, grid collapsed, more row recomputed and the
     * info title back. Needs the fragment attached and a discussion loaded.
     */
    private void showGroupInfoSection() {
        if (!isAdded() || discussion == null) {
            return;
        }

        groupInfoLayout.setVisibility(View.VISIBLE);
        otherLayout.setVisibility(View.VISIBLE);
        canShowMore = true;
        showGroupInfo = true;
        memberAdapter.collapseMembers();
        updateMoreButton(discussion);
        updateTitle(discussion);
    }

    /**
     * Each threshold counts the members plus the leading action cells from onMemberItemClicked, so
     * every case triggers at nine cells. Example: an owner with 7 members has 7 + 2 = 9 cells and
     * sees the more row; a member with add rights and 7 members has 8 cells and does not.
     */
    private void updateMoreButton(Discussion discussion) {
        if (canShowMore) {
            if (CanOperationType.CanAddAndRemove.equals(operationType)) {
                if (7 <= discussion.mMemberContactList.size()) {
                    moreLayout.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (CanOperationType.OnlyCanAdd.equals(operationType)) {
                if (8 <= discussion.mMemberContactList.size()) {
                    moreLayout.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                if (9 <= discussion.mMemberContactList.size()) {
                    moreLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        moreLayout.setVisibility(View.GONE);
    }

    /**
     * Requests online status for every member, but only when the domain enables discussion sync.
     */
    private void loadPendingMembers() {
        if (!DomainSettingsManager.getInstance().isDiscussionSyncEnabled()) {
            return;
        }

        List<String> pendingUserIdList = new ArrayList();

        for (DiscussionMember member : discussion.mMemberList) {
            pendingUserIdList.add(member.mUserId);
        }

        updatePendingUsers(pendingUserIdList);
    }

    /**
     * Prepends the ids to pendingUserIds, then asks for their online status; when it returns, the
     * grid is redrawn.
     */
    private void updatePendingUsers(List<String> pendingUserIdList) {
        pendingUserIds.addAll(0, pendingUserIdList);

        OnlineStatusManager.getInstance().loadOnlineStatusList(mActivity, pendingUserIdList, it -> onPendingUsersUpdated(it));

    }

    private void onPendingUsersUpdated(List it) {
        if(memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The switches use setOnClickNotPerformToggle, so a tap does not flip them; each handler sets
     * the new state only after its server call succeeds.
     */
    private void registerListener() {
        moreLayout.setOnClickListener(this::onMoreClicked);

        groupOwnerLayout.setOnClickListener(this::onOwnerClicked);

        setTopSwitch.setOnClickNotPerformToggle(this::toggleSetTop);

        exitGroupText.setOnClickListener(this::onExitClicked);

        roamingMessagesLayout.setOnClickListener(this::onRoamingClicked);

        memberGrid.setOnItemClickListener(this::onMemberItemClicked);

        groupNameLine.setOnClickListener(this::onNameClicked);

        qrcodeLayout.setOnClickListener(this::onQrcodeClicked);

        detailInfoLine.setOnClickListener(this::onDetailClicked);

        getView().findViewById(R.id.title_bar_common_back).setOnClickListener(this::onBackClicked);

        messageNoticeSwitch.setOnClickNotPerformToggle(this::toggleMessageNotice);

        syncWechatSwitch.setOnClickNotPerformToggle(this::toggleSyncWechat);

        groupFileLayout.setOnClickListener(this::onFileClicked);

        watermarkSwitch.setOnClickNotPerformToggle(this::toggleWatermark);

        groupAvatarLayout.setOnClickListener(this::onAvatarClicked);

        transferOwnerLayout.setOnClickListener(this::onMemberClicked);

        groupFileSettingLayout.setOnClickListener(this::onDropboxClicked);

        memberHandleSwitch.setOnClickNotPerformToggle(this::toggleMemberHandle);

        messageHistoryLayout.setOnClickListener(this::onHistoryClicked);
    }

    /**
     * Expands the grid to all members, then hides the info section so the members fill the screen.
     */
    private void onMoreClicked(View view) {
        memberAdapter.expandMembers();
        hideGroupInfo();
    }

    /**
     * With an owner set, loads that user and opens their profile; with an empty owner in a
     * registry org, offers to set one instead.
     */
    private void onOwnerClicked(View view) {
        if (discussion != null) {
            if (discussion.owner != null) {
                UserManager.getInstance().loadUser(getActivity(), discussion.owner.mUserId, discussion.owner.mDomainId, new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        if (getActivity() == null) {
                            return;
                        }

                        Intent intent = PersonalInfoActivity.createIntent(getActivity(), user);

                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleAppError(errorCode, errorMsg);
                    }
                });
            } else if(isOwnerEmpty(discussion)) {
                showEmptyOwnerDialog();
            }
        }
    }


    /**
     * Asks the server for the opposite of the current pin state; on success the local config and
     * the switch follow.
     */
    private void toggleSetTop() {
        boolean newValue = !setTopSwitch.isChecked();
        ConversationSettingUpdateRequest settingUpdateRequest = new ConversationSettingUpdateRequest();

        ConversionConfigSettingParticipant participant = new ConversionConfigSettingParticipant(sessionIdentifier, mDomainId, sessionType.toString().toUpperCase());
        settingUpdateRequest.setParticipant(participant);
        settingUpdateRequest.setStickyEnabled(newValue);

        ConfigSettingManager.INSTANCE.updateConversationSetting(settingUpdateRequest, new ApiCallback() {
            @Override
            public void onSuccess() {
                saveTopSetting(newValue);

                // A pinned light app also gets its session stored, so it appears in the session
                // list.
                if(SessionType.LightApp.equals(sessionType)) {
                    saveLightAppSession();
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleAppError(errorCode, errorMsg);
            }
        });


    }

    /**
     * The owner confirms dismissing the discussion, anyone else confirms leaving it; the same
     * ownership check sets the button text in applyDiscussion.
     */
    private void onExitClicked(View view) {
        AtworkAlertDialog dialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE);
        if (discussion.isYouOwner(AtworkApplication.baseContext)) {
            dialog.setContent(R.string.dismiss_discussion_alert_tip)
                    .setOnConfirmListener(alertDialogListener -> {
                        dismissDiscussion();
                    });
        } else {
            dialog.setContent(R.string.exit_discussion_alert_tip)
                    .setOnConfirmListener(alertDialogListener -> {
                        exitDiscussion();
                    });
        }
        dialog.show();
    }

    private void onRoamingClicked(View view) {
        showRoamingConfirm();
    }

    /**
     * With add and remove rights, position 0 is the add cell and 1 the remove cell; with add
     * rights only, position 0 is the add cell. Example: an owner tapping position 1 enters delete
     * mode instead of opening a profile.
     */
    private void onMemberItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // 是否点击的是添加或者删除
        if (CanOperationType.CanAddAndRemove.equals(operationType)) {
            if (position == 0) {
                actionListener.add();
                return;
            }
            if (position == 1) {
                actionListener.remove();
                return;
            }
        } else if (CanOperationType.OnlyCanAdd.equals(operationType)) {
            if (position == 0) {
                actionListener.add();
                return;
            }
        }

        // In delete mode member taps do not open profiles; removal goes through onRemoveMember
        // instead.
        if (!memberAdapter.isInDeleteMode()) {
            ShowListItem member = (ShowListItem) memberAdapter.getItem(position);

            UserManager.getInstance().loadUser(mActivity, member.getId(), member.getDomainId(), new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = PersonalInfoActivity.createIntent(getActivity().getApplicationContext(), user);

                    startActivity(intent, false);

                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleAppError(errorCode, errorMsg);
                }
            });
        }
    }

    private void onNameClicked(View view) {
        if (discussion != null) {
            Intent intent = DiscussionModifyActivity.createIntent(getActivity(), discussion, DiscussionModifyFragment.DiscussionModifyType.NAME_MODIFY);
            startActivity(intent);
        }
    }

    private void onQrcodeClicked(View view) {
        if (discussion != null) {
            Intent intent = DiscussionQrcodeActivity.createIntent(mActivity, discussion);
            startActivity(intent);
        }
    }

    private void onDetailClicked(View view) {
        if (discussion != null) {

            Intent intent = DiscussionModifyActivity.createIntent(getActivity(), discussion, DiscussionModifyFragment.DiscussionModifyType.DETAIL_MODIFY);
            startActivity(intent);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The switch means do-not-disturb, while the server stores whether notifications are on.
     * Example: the switch is off and the user taps it, so newValue is true and the request sends
     * notifyEnabled false.
     */
    private void toggleMessageNotice() {
        boolean newValue = !messageNoticeSwitch.isChecked();
        boolean addNoticed = !newValue;

        ConversationSettingUpdateRequest settingUpdateRequest = new ConversationSettingUpdateRequest();
        ConversionConfigSettingParticipant participant = new ConversionConfigSettingParticipant(sessionIdentifier, mDomainId, sessionType.toString().toUpperCase());
        settingUpdateRequest.setParticipant(participant);
        settingUpdateRequest.setNotifyEnabled(addNoticed);

        ConfigSettingManager.INSTANCE.updateConversationSetting(settingUpdateRequest, new ApiCallback() {
            @Override
            public void onSuccess() {
                saveShieldSetting(newValue);
                checkDiscussionSession();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleAppError(errorCode, errorMsg);
            }
        });

    }

    /**
     * One-to-one chats update the conversation setting and discussions update the discussion
     * settings; other session types do nothing. Either path stores the new value locally on
     * success.
     */
    private void toggleSyncWechat() {
        boolean newValue = !syncWechatSwitch.isChecked();

        if(SessionType.User.equals(sessionType)) {
            ConversationSettingUpdateRequest settingUpdateRequest = new ConversationSettingUpdateRequest();

            ConversionConfigSettingParticipant participant = new ConversionConfigSettingParticipant();
            participant.setClientId(sessionIdentifier);

            participant.setDomainId(mDomainId);
            participant.setType(sessionType.toString().toUpperCase());

            settingUpdateRequest.setParticipant(participant);
            settingUpdateRequest.setWeixinSyncEnabled(newValue);

            ConfigSettingManager.INSTANCE.updateConversationSetting(settingUpdateRequest, new ApiCallback() {
                @Override
                public void onSuccess() {
                    syncWechatSwitch.setChecked(newValue);
                    LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, sessionIdentifier, newValue);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (isAdded()) {
                        // The failure text depends on whether the user tried to turn sync on or
                        // off.
                        showSyncFailToast(newValue);
                    }
                }


            });



        } else if(SessionType.Discussion.equals(sessionType)) {
            DiscussionSettingsRequest request = new DiscussionSettingsRequest();
            request.syncWechat = newValue;
            DiscussionManager.getInstance().updateDiscussionSettings(mActivity, sessionIdentifier, request, new UserApi.UserSettingCallback() {
                @Override
                public void onSuccess() {

                    syncWechatSwitch.setChecked(newValue);
                    LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, sessionIdentifier, newValue);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (isAdded()) {
                        showSyncFailToast(newValue);
                    }
                }


            });
        }
    }

    /**
     * The second-to-last flag is true when no dropbox setting value is stored for this discussion.
     */
    private void onFileClicked(View view) {
        if (discussion == null) {
            return;
        }

        String value = AgreementSettings.getInstance().getDropboxSettingValue(mActivity, discussion.id);

        Intent intent = OrgDropboxActivity.createIntent(mActivity, Dropbox.SourceType.Discussion, discussion.id, discussion.mDomainId, getString(R.string.group_file), discussion.mName, null, null, null, TextUtils.isEmpty(value), false);
        startActivity(intent);
    }

    /**
     * Only discussions send the watermark setting; on success setWatermarkState updates the
     * switch, the cache and the table together.
     */
    private void toggleWatermark() {
        boolean newValue = !watermarkSwitch.isChecked();

        if (sessionType.equals(SessionType.Discussion)) {
            DiscussionSettingsRequest request = new DiscussionSettingsRequest();
            request.watermarkEnable = newValue;
            DiscussionManager.getInstance().updateDiscussionSettings(mActivity, sessionIdentifier, request, new UserApi.UserSettingCallback() {
                @Override
                public void onSuccess() {

                    ToastUtil.showToast(getString(R.string.setting_success));

                    setWatermarkState(newValue);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleAppError(errorCode, errorMsg);
                }
            });
        }
    }

    private void onAvatarClicked(View view) {
        showTextPopDialog();
    }

    /**
     * Clears any earlier selection, then opens the discussion member picker in select mode 2; the
     * result comes back as request code 2.
     */
    private void onMemberClicked(View view) {
        UserSelectActivity.SelectedUserStore.clear();

        DiscussionMemberSelectControlAction action = new DiscussionMemberSelectControlAction();
        action.setDiscussionId(discussion.id);
        action.setSelectMode(2);

        Intent intent = DiscussionMemberSelectActivity.createIntent(getActivity(), action);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens the dropbox read/write settings with the read-only flag from the stored dropbox config
     * for this discussion.
     */
    private void onDropboxClicked(View view) {
        DropboxConfig dropboxConfig = DropboxConfigManager.getInstance().getDropboxConfig(mActivity, discussion.id);
        startActivity(DropboxRWSettingActivity.createIntent(getActivity(), discussion.getId(), discussion.getDomainId(), Dropbox.SourceType.Discussion, dropboxConfig.mReadOnly));
    }

    /**
     * The server receives the new value as memberHandle, and on success the same value is stored
     * locally as the only-owner-adds setting.
     */
    private void toggleMemberHandle() {
        boolean newValue = !memberHandleSwitch.isChecked();

        DiscussionSettingsRequest request = new DiscussionSettingsRequest();
        request.memberHandle = newValue;
        DiscussionManager.getInstance().updateDiscussionSettings(mActivity, sessionIdentifier, request, new UserApi.UserSettingCallback() {
            @Override
            public void onSuccess() {
                saveOnlyOwnerAdd(discussion, newValue);
                ToastUtil.showToast(getString(R.string.setting_success));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleAppError(errorCode, errorMsg);
            }
        });

    }

    /**
     * Needs the app loaded and an activity; otherwise the tap does nothing.
     */
    private void onHistoryClicked(View view) {
        FragmentActivity activity = getActivity();
        if (app != null && activity != null) {
            startActivity( MessageHistoryActivity.messageHistoryLauncher.createIntent(activity,new MessageHistoryViewAction(app)));
        }
    }


    private void checkDiscussionSession() {
        if (SessionType.Discussion.equals(sessionType)) {

        }
    }


    /**
     * Reloads the app and writes a light app session for it: name from the server, current time,
     * URL entry type and the "MOBILE" extra when present, then refreshes the session list.
     */
    private void saveLightAppSession() {
        AppManager.getInstance().queryApp(mActivity, sessionIdentifier, mOrgId, new AppManager.AppCallback() {
            @Override
            public void onSuccess(@NonNull App loadedApp) {
                Session session = SessionManager.getInstance().findSession(sessionIdentifier, null);
                if (null == session) {
                    session = new Session();
                }
                session.identifier = sessionIdentifier;
                //从服务器拿到名字
                session.name = loadedApp.mAppName;
                session.type = SessionType.LightApp;
                //设置时间
                session.lastTimestamp = DateUtils.getCurrentTime();
                session.entryType = Session.EntryType.To_URL;

                if (loadedApp instanceof LightApp) {
                    LightApp lightApp = (LightApp) loadedApp;
                    if (null != lightApp.extras) {
                        String mobileUrl = lightApp.extras.get("MOBILE");
                        session.mobileUrl = mobileUrl;
                    }
                }
                //判断是否有该session
                if (null == SessionManager.getInstance().findSession(sessionIdentifier, null)) {
                    CacheManager.getInstance().putSession(session);
                }
                SessionManager.getInstance().saveSession(session);
                //发送消息session改变时的广播
                ChatEventHelper.refreshSessionList();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleAppError(errorCode, errorMsg);
            }
        });

    }

    /**
     * First of two confirmations before an owner is set on an ownerless internal discussion.
     */
    private void showEmptyOwnerDialog() {
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.internal_discussion_empty_owner_set_tip)
                .setOnConfirmListener(alertDialogListener -> {
                    showSetOwnerAgainDialog();
                })
                .show();

    }

    /**
     * The second confirmation names the discussion and uses its own loading dialog; on success the
     * info and owner-only views are redrawn.
     */
    public void showSetOwnerAgainDialog() {
        String tip = getString(R.string.internal_discussion_empty_owner_set_tip_again, discussion.mName);
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setMessage(tip)
                .setOnConfirmListener(alertDialogListener -> {
                    LoadingDialog loading = new LoadingDialog(getActivity());
                    loading.show();
                    DiscussionManager.getInstance().setDiscussionOwner(getActivity(), discussion, new ApiCallback() {
                        @Override
                        public void onSuccess() {
                            updateDiscussionInfo(discussion);
                            refreshPermissionViews();

                            loading.dismiss();
                            ToastUtil.showToast(getString(R.string.setting_success));
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            loading.dismiss();
                            ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
                        }
                    });
                }).show();
    }

    /**
     * True for an internal discussion whose org is a registry org; updateOwnerInfo and
     * onOwnerClicked check it only when no owner is set.
     */
    private boolean isOwnerEmpty(Discussion discussion) {
        return discussion.isInternalDiscussion() && OrgRegistryManager.getInstance().isRegistryOrg(discussion.mOrgId);
    }

    /**
     * Picks the open or close failure text from the value the user tried to set.
     */
    public void showSyncFailToast(boolean enabled) {
        if (enabled) {
            ToastUtil.showErrorToast(getString(R.string.open_setting_we_chat_sync_fail));
        } else {
            ToastUtil.showErrorToast(getString(R.string.close_setting_we_chat_sync_fail));
        }
    }


    /**
     * All three receivers go to the one LocalBroadcastManager instance, which getInstance ties to
     * the application context. The same receivers are removed in onDestroyView.
     */
    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshReceiver, new IntentFilter("refresh_chat_info"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(finishReceiver, new IntentFilter("ACTION_FINISH"));
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(sessionInvalidReceiver, new IntentFilter("SESSION_INVALID"));
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(sessionInvalidReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(finishReceiver);
    }

    /**
     * The success toast uses the application context, so it still appears after the fragment has
     * detached; MainActivity opens only while attached.
     */
    private void exitDiscussion() {
        DiscussionManager.getInstance().exitDiscussion(getActivity(), LoginUserInfo.getInstance().getLoginUserId(getActivity()), discussion.id, new DiscussionApi.DiscussionCallback() {
            @Override
            public void success() {
                ToastUtil.showToast(AtworkApplication.baseContext.getString(R.string.exit_discussion_success));
                if (isAdded()) {
                    startActivity(MainActivity.createIntent(getActivity(), false));
                    finish();
                }
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
            }
        });
    }

    /**
     * Marks the discussion as being dismissed and clears the mark on failure; on success it
     * returns to MainActivity only while attached.
     */
    private void dismissDiscussion() {
        dismissing = true;
        progressDialog.show();
        DiscussionManager.getInstance().dismissDiscussion(getActivity(), discussion.id, new DiscussionApi.DiscussionCallback() {
            @Override
            public void success() {
                ToastUtil.showToast(AtworkApplication.baseContext.getString(R.string.dismiss_discussion_success));

                if (isAdded()) {
                    progressDialog.dismiss();
                    startActivity(MainActivity.createIntent(getActivity(), false));
                    finish();
                }
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                dismissing = false;
                if (isAdded()) {
                    progressDialog.dismiss();
                }

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends the whole discussion, with its new avatar, to the server; either outcome closes the
     * loading dialog, and success reloads the avatar row.
     */
    private void updateDiscussionAvatar() {
        DiscussionManager.getInstance().updateDiscussion(getActivity(), discussion, new DiscussionApi.DiscussionCallback() {
            @Override
            public void success() {
                toast(R.string.modify_group_info_success);
                dismissLoadingDialog();
                updateAvatarVisibility();
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
                dismissLoadingDialog();
            }

        });
    }


    /**
     * Keeps the description's maximum width in step with the title's measured width before each
     * draw.
     */
    private void registerPreDrawListener() {
        detailInfoTitleText.getViewTreeObserver().addOnPreDrawListener(this::onPreDraw);
    }

    /**
     * Example: a 1080 px screen, a 200 px title and a density of 3, so 60 dp is 180 px, give 1080
     * - 200 - 180 = 700 px.
     */
    private boolean onPreDraw() {
        int maxWidth = ScreenUtil.getScreenWidth(getActivity()) - detailInfoTitleText.getMeasuredWidth()
                - DensityUtil.dip2px(getActivity(), 60.0F);
        // setting the same width again would lay the screen out again before every draw
        if (detailInfoText.getMaxWidth() != maxWidth) {
            detailInfoText.setMaxWidth(maxWidth);
        }
        // Returning true lets the current draw go ahead.
        return true;
    }

    /**
     * In a discussion with the member list expanded, back first restores the info section; a
     * second back, or back in any other session, closes the screen.
     */
    @Override
    protected boolean onBackPressed() {
        if (SessionType.Discussion.equals(sessionType)) {
            if (!groupInfoLayout.isShown()) {
                showGroupInfoSection();
            } else {
                finish();
            }
        } else {
            finish();
        }
        return false;
    }

    /**
     * Paired with finishReceiver: any info screen open for this chat identifier closes, and others
     * stay open.
     */
    public static void sendFinishBroadcast(Context context, String chatIdentifier) {
        Intent intent = new Intent("ACTION_FINISH");
        intent.putExtra("DATA_CHAT_IDENTIFIER", chatIdentifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Contract between the member grid and this fragment: add opens the picker, remove enters
     * delete mode, and onRemoveMember removes one member on the server.
     */
    public interface MemberActionListener {
        void add();

        void remove();

        void onRemoveMember(ShowListItem showListItem);
    }

}
