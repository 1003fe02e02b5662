/*
 * Shows a red envelope's detail screen: who sent it, its rule, the amount the current user
 * received, its remark, its grab status and the list of grab records. The data comes from a chat
 * message passed in the arguments; if there is none, it comes from the gain detail that is loaded
 * by transaction id. onViewCreated reads the arguments, binds whatever is already known, builds
 * the list and then loads the gain detail, whose callback fills in the rest. The notify button
 * sends a clone of the message through ChatMessageSender. A local broadcast receiver waits for
 * that clone's delivery id, then closes the loading dialog and removes the clone from the local
 * chat store.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.wallet.request.GainDetailRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.wallet.GrabbedInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.chat.sender.ChatMessageSender;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.adapter.GrabRedEnvelopeInfoAdapter;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.modules.wallet.util.RedEnvelopeUtils;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.RequestExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RedEnvelopeDetailFragment extends BaseFragment {

    private View mVTitleBar;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView tvName;
    private TextView tvUnit;
    private TextView tvAction;
    private TextView tvMoneyInfo;
    private TextView tvCongratulations;
    private TextView tvCheckAccount;
    private TextView tvGrabbedStatus;
    private ImageView ivAvatar;
    private RecyclerView rvGrabbedInfo;

    /**
     * Inflated on its own and added to the adapter as a header, so the sender, amount and status
     * views scroll together with the grab records.
     */
    private View headerView;
    private GrabRedEnvelopeInfoAdapter grabInfoAdapter;
    /**
     * The same list instance is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged is enough to update the RecyclerView.
     */
    private List<GrabbedInfo> grabbedInfoList;

    private FrameLayout flNotifyRedEnvelope;
    private TextView tvNotifyRedEnvelope;
    private View bottomLineView;
    /**
     * Null when the fragment is opened with only a red envelope id; that case switches every
     * binder to the loaded gain detail instead.
     */
    @Nullable
    private RedEnvelopeChatMessage redEnvelopeMessage;
    /**
     * Assigned only when redEnvelopeMessage is null, so getRedEnvelopeInfo never has to choose
     * between two non-null sources.
     */
    private QueryRedEnvelopeGainDetailResponseJson.GainDetail redEnvelopeGainDetail;
    /**
     * Holds the clone created by onNotifyClicked; its deliveryId is how the broadcast receiver
     * recognises its own send.
     */
    private RedEnvelopeChatMessage sentRedEnvelopeMessage;
    private LoadingDialog loadingDialog;
    private String mRedEnvelopeId;


    /**
     * Reacts only when the broadcast's delivery ids include the clone sent from this screen, so
     * other red envelope sends leave this dialog alone.
     */
    private BroadcastReceiver sendSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY".equals(action)) {
                List<String> deliveryIds = intent.getStringArrayListExtra("DATA_MSG_IDS");

                if (sentRedEnvelopeMessage != null && deliveryIds.contains(sentRedEnvelopeMessage.deliveryId)) {
                    // Runs before the dialog is dismissed; it deletes the sent clone and its
                    // attachment files from local storage rather than adding anything to the chat.
                    sendRedEnvelopeToChat();
                    loadingDialog.dismiss();
                    toast(R.string.send_red_envelope_successfully);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_red_envelope_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // registerListener touches tvCheckAccount, mIvBack and tvNotifyRedEnvelope, so those views
        // must already be assigned in initViews.
        registerListener();
        registerBroadcast();
        // initData must run before initTitleBar and loadGainDetail, because both read
        // redEnvelopeMessage and mRedEnvelopeId to pick the data source and the transaction id.
        initData();
        initTitleBar();

        // The list and adapter are created before loading, because the load callback appends to
        // grabbedInfoList and notifies grabInfoAdapter.
        initRecyclerView();
        loadGainDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registerBroadcast in onViewCreated, so the receiver lives only while the
        // view does.
        unregisterBroadcast();
    }

    /**
     * Deletes the sent clone from ChatMessageService and removes its attachment files; it is
     * called only after the broadcast confirms this clone's delivery id.
     */
    private void sendRedEnvelopeToChat() {
        ChatMessageService.getInstance().deleteChatMessage(AtworkApplication.baseContext, sentRedEnvelopeMessage);
        FileSizeUtils.removeAttachmentFiles(sentRedEnvelopeMessage);
    }

    @Override
    protected void initViews(View rootView) {
        mVTitleBar = rootView.findViewById(R.id.v_title_bar_common);
        mIvBack = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        rvGrabbedInfo = rootView.findViewById(R.id.rv_grabbed_info);
        bottomLineView = rootView.findViewById(R.id.v_line_bottom);
        flNotifyRedEnvelope = rootView.findViewById(R.id.fl_notify_red_envelope);
        tvNotifyRedEnvelope = rootView.findViewById(R.id.tv_notify_red_envelope);
        // The header views are found here, so initRecyclerView can attach the header and the
        // binders can write into it.
        initHeaderView();
        loadingDialog = new LoadingDialog(getActivity());
    }

    private void initHeaderView() {
        // Inflated with no parent because the adapter attaches the header itself.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_red_envelope_detail_header, null);
        ivAvatar = headerView.findViewById(R.id.iv_avatar);
        tvName = headerView.findViewById(R.id.tv_name);
        tvAction = headerView.findViewById(R.id.tv_action);
        tvMoneyInfo = headerView.findViewById(R.id.tv_money_info);
        tvUnit = headerView.findViewById(R.id.tv_unit);
        tvCongratulations = headerView.findViewById(R.id.tv_congratulations);
        tvCheckAccount = headerView.findViewById(R.id.tv_check_account);
        tvGrabbedStatus = headerView.findViewById(R.id.tv_grabbed_status);
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach the
        // receiver.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(sendSuccessReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(sendSuccessReceiver);
    }

    private void registerListener() {
        tvCheckAccount.setOnClickListener(v -> startActivity(MyWalletActivity.getIntent(getActivity())));
        mIvBack.setOnClickListener(this::onBackClicked);
        tvNotifyRedEnvelope.setOnClickListener(this::onNotifyClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onNotifyClicked(View view) {
        // A rate check keyed by the transaction id; a rejected tap only shows a toast.
        // redEnvelopeMessage is read without a null check, which relies on the notify panel being
        // shown only when shouldShowNotify found a message.
        if (!WalletApi.getInstance().isRequestAllowed(redEnvelopeMessage.mTransactionId)) {
            toast(R.string.handle_too_frequent);
            return;
        }

        // The dialog stays open until the receiver sees the clone's delivery id.
        loadingDialog.show();
        try {
            // Cloning leaves the displayed message untouched; the clone gets the current delivery
            // time and a random UUID as its delivery id, so it goes out as a new message the
            // receiver can match.
            sentRedEnvelopeMessage = (RedEnvelopeChatMessage) redEnvelopeMessage.clone();
            sentRedEnvelopeMessage.deliveryTime = DateUtils.getCurrentTimeMillis();
            sentRedEnvelopeMessage.deliveryId = UUID.randomUUID().toString();
            ChatMessageSender.sendMessage(sentRedEnvelopeMessage);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is created here, before initRecyclerView hands it to the adapter. With no
     * arguments, both the message and the id stay null.
     */
    private void initData() {
        grabbedInfoList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            redEnvelopeMessage = (RedEnvelopeChatMessage) bundle.getSerializable("DATA_RED_ENVELOPE_MESSAGE");
            mRedEnvelopeId = bundle.getString("DATA_RED_ENVELOPE_ID");
        }
    }

    /**
     * Prefers the chat message over the loaded gain detail. It returns null when the fragment was
     * opened by id and the detail has not arrived yet.
     */
    @Nullable
    private com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeInfo getRedEnvelopeInfo() {
        if (redEnvelopeMessage != null) {
            return redEnvelopeMessage;
        }
        return redEnvelopeGainDetail;
    }

    private void initRecyclerView() {
        grabInfoAdapter = new GrabRedEnvelopeInfoAdapter(grabbedInfoList);
        grabInfoAdapter.addHeaderView(headerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvGrabbedInfo.setLayoutManager(linearLayoutManager);
        rvGrabbedInfo.setAdapter(grabInfoAdapter);
    }

    private void initTitleBar() {
        // Gives the title bar a fixed red background with a white back icon and title, and hides
        // its bottom line.
        mVTitleBar.setBackgroundColor(Color.parseColor("#C73E41"));
        mIvBack.setImageResource(R.mipmap.icon_back_white);
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
        bottomLineView.setVisibility(View.GONE);
        mTvTitle.setText(R.string.red_envelop);

        // The unit text is set once here, ahead of bindGrabbedMoney, which only toggles its
        // visibility.
        tvUnit.setText(WalletHelper.getMoneyUnit());

        // First bind. When the fragment was opened by id only, every binder returns early here and
        // runs again after the gain detail loads.
        refreshRedEnvelopeInfo();
    }

    /**
     * A one-shot pre-draw listener: once the notify panel has a measured height, it pads the
     * bottom of the list by that height so the last rows can scroll out from under the panel. It
     * then removes itself, and returning false cancels that frame so the next draw uses the new
     * padding.
     */
    private void adjustListPaddingAfterLayout() {
        flNotifyRedEnvelope.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rvGrabbedInfo.setPadding(0, 0, 0, flNotifyRedEnvelope.getHeight());
                flNotifyRedEnvelope.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Each binder fetches getRedEnvelopeInfo and returns when it is null, so this can run both
     * before and after the gain detail arrives.
     */
    private void refreshRedEnvelopeInfo() {
        bindRedEnvelopeRule();
        bindSenderName();
        bindAvatar();
        bindGrabbedMoney();
        bindRemark();
    }

    private void bindAvatar() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelopeInfo();
        if (redEnvelopeInfo == null) {
            return;
        }
        AvatarLoader.loadAvatar(ivAvatar, redEnvelopeInfo.getSenderId(), redEnvelopeInfo.getSenderDomainId(), false, true);
    }

    private void bindRemark() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelopeInfo();
        if (redEnvelopeInfo == null) {
            return;
        }
        tvCongratulations.setText(redEnvelopeInfo.getRemark());
    }

    private void bindRedEnvelopeRule() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelopeInfo();
        if (redEnvelopeInfo == null) {
            return;
        }
        // Only the EQUIVALENT and RANDOM rules set a label; any other rule leaves tvAction
        // unchanged.
        if (RedEnvelopeRule.EQUIVALENT == redEnvelopeInfo.getRedEnvelopeRule()) {
            tvAction.setText(R.string.normal_red_envelope);
        } else if (RedEnvelopeRule.RANDOM == redEnvelopeInfo.getRedEnvelopeRule()) {
            tvAction.setText(R.string.lucky_red_envelope);
        }
    }

    private void bindGrabbedMoney() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelopeInfo();
        if (redEnvelopeInfo == null) {
            return;
        }
        // A grabbed amount of zero or less hides the amount, the unit and the wallet link; for
        // example, 0 hides all three, while any positive amount is formatted and shown with them.
        if (0L >= redEnvelopeInfo.getGrabbedMoney(AtworkApplication.baseContext)) {
            tvMoneyInfo.setVisibility(View.GONE);
            tvUnit.setVisibility(View.GONE);
            tvCheckAccount.setVisibility(View.GONE);
        } else {
            tvMoneyInfo.setText(WalletHelper.formatMoney(redEnvelopeInfo.getGrabbedMoney(AtworkApplication.baseContext)));
            tvMoneyInfo.setVisibility(View.VISIBLE);
            tvUnit.setVisibility(View.VISIBLE);
            tvCheckAccount.setVisibility(View.VISIBLE);
        }
    }

    private void bindSenderName() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelopeInfo();
        if (redEnvelopeInfo == null) {
            return;
        }
        // The builder writes the resolved sender name into tvName when RequestExecutor runs it.
        AvatarRequestBuilder avatarRequestBuilder = AvatarRequestBuilder.newInstance()
                .setUserId(redEnvelopeInfo.getSenderId())
                .setDomainId(redEnvelopeInfo.getSenderDomainId())
                .setNameView(tvName);

        // For discussion chats, the receiver id is passed as the discussion id.
        if (redEnvelopeInfo.isFromDiscussionChat()) {
            avatarRequestBuilder.setDiscussionId(redEnvelopeInfo.getReceiverId());
        }

        RequestExecutor.execute(avatarRequestBuilder);
    }

    private void loadGainDetail() {
        // The transaction id comes from the message when there is one, otherwise from
        // DATA_RED_ENVELOPE_ID.
        GainDetailRequest gainDetailRequest = GainDetailRequest.builder()
                .setTransactionId(getTransactionId());
        loadingDialog.show();
        WalletApi.getGainDetail(gainDetailRequest, new ApiCallback2() {
            @Override
            public void onSuccess(Object result) {
                onGainDetailLoaded((QueryRedEnvelopeGainDetailResponseJson.GainDetail) result);
            }

            // handleGainDetail runs first, so the message's grabbed money and state flags are
            // handled before the notify check reads mRedEnvelopeExpired.
            public void onGainDetailLoaded(QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail) {
                loadingDialog.dismiss();
                handleGainDetail(gainDetail);
                if (shouldShowNotify(gainDetail)) {
                    flNotifyRedEnvelope.setVisibility(View.VISIBLE);
                    adjustListPaddingAfterLayout();
                } else {
                    flNotifyRedEnvelope.setVisibility(View.GONE);
                }

                // When the fragment was opened by id, the loaded detail becomes the data source
                // and all header binders run again.
                if (redEnvelopeMessage == null) {
                    redEnvelopeGainDetail = gainDetail;
                    refreshRedEnvelopeInfo();
                }

                bindGrabStatus(gainDetail);
                showDiscussionReceiver();
                // Records are appended to the shared list, then the adapter is told the whole data
                // set changed.
                grabbedInfoList.addAll(gainDetail.grabbedInfos);
                grabInfoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                loadingDialog.dismiss();
                // On failure, the status line is hidden and the error code and message go to
                // ErrorHandleUtil.
                tvGrabbedStatus.setVisibility(View.GONE);
                ErrorHandleUtil.handleError(code, errorMsg);
            }
        });
    }

    /**
     * Gives the adapter the discussion id only for discussion chats, using the same receiver id
     * that bindSenderName uses.
     */
    private void showDiscussionReceiver() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelopeInfo();
        if (redEnvelopeInfo == null) {
            return;
        }

        if (redEnvelopeInfo.isFromDiscussionChat()) {
            grabInfoAdapter.setDiscussionReceiverId(redEnvelopeInfo.getReceiverId());
        }
    }

    private String getTransactionId() {
        if (redEnvelopeMessage != null) {
            return redEnvelopeMessage.mTransactionId;
        }
        return mRedEnvelopeId;
    }

    /**
     * The notify panel needs every condition at once: a message-backed screen, a discussion chat,
     * the current user as sender, fewer records than mCount, and no expiry either from the server
     * or from the message flag. For example, with mCount 5, 3 records and a live envelope from the
     * current user, the panel is shown.
     */
    private boolean shouldShowNotify(QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail) {
        if (redEnvelopeMessage == null) {
            return false;
        }
        if (gainDetail.isExpired()) {
            return false;
        }
        return redEnvelopeMessage.isFromDiscussionChat() &&
                User.isCurrentUser(AtworkApplication.baseContext, redEnvelopeMessage.from) &&
                !isFullyGrabbed(gainDetail) &&
                !redEnvelopeMessage.mRedEnvelopeExpired;
    }

    /**
     * Three branches: a discussion chat shows progress and total; a one-to-one envelope viewed by
     * its sender shows whether the peer has grabbed it; anyone else sees the receiver's text. The
     * status line is made visible only on this path.
     */
    private void bindGrabStatus(QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail) {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelopeInfo();
        if (redEnvelopeInfo == null) {
            return;
        }
        if (redEnvelopeInfo.isFromDiscussionChat()) {
            if (isFullyGrabbed(gainDetail)) {
                String money = WalletHelper.formatMoney(gainDetail.grabbedMoney);
                String unit = WalletHelper.getMoneyUnit();
                tvGrabbedStatus.setText(getStrings(R.string.red_envelope_grabbed_out_status, new Object[]{money, unit}));
            } else {
                // For example, 3 records with mCount 5 gives the progress "3/5".
                String progress = gainDetail.grabbedInfos.size() + "/" + gainDetail.mCount;
                String money = WalletHelper.formatMoney(gainDetail.grabbedMoney);
                String unit = WalletHelper.getMoneyUnit();
                tvGrabbedStatus.setText(getStrings(R.string.discussion_red_envelope_grabbed_status, new Object[]{progress, money, unit}));
            }
        } else if (User.isCurrentUser(AtworkApplication.baseContext, redEnvelopeInfo.getSenderId())) {
            if (isFullyGrabbed(gainDetail)) {
                String money = WalletHelper.formatMoney(gainDetail.grabbedMoney);
                String unit = WalletHelper.getMoneyUnit();
                tvGrabbedStatus.setText(getStrings(R.string.user_red_envelope_peer_grabbed_status, new Object[]{money, unit}));
            } else {
                String money = WalletHelper.formatMoney(gainDetail.grabbedMoney);
                String unit = WalletHelper.getMoneyUnit();
                tvGrabbedStatus.setText(getStrings(R.string.user_red_envelope_peer_not_grab, new Object[]{money, unit}));
            }
        } else {
            String money = WalletHelper.formatMoney(gainDetail.grabbedMoney);
            String unit = WalletHelper.getMoneyUnit();
            tvGrabbedStatus.setText(getStrings(R.string.user_red_envelope_self_grabbed_status, new Object[]{money, unit}));
        }
        tvGrabbedStatus.setVisibility(View.VISIBLE);
    }

    /**
     * True once the number of records reaches mCount; for example, 5 records with mCount 5 counts
     * as fully grabbed, and so does any number above it.
     */
    private boolean isFullyGrabbed(QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail) {
        return gainDetail.grabbedInfos.size() >= gainDetail.mCount;
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * Only a message-backed screen updates local state: it syncs the grabbed money and marks the
     * message snapped up or expired when the server says so and the local flag is still false.
     */
    private void handleGainDetail(QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail) {
        if (redEnvelopeMessage == null) {
            return;
        }
        updateGrabbedMoney(gainDetail);
        if (!redEnvelopeMessage.mSnappedUp && isFullyGrabbed(gainDetail)) {
            RedEnvelopeUtils.markSnappedUp(redEnvelopeMessage);
        }
        if (!redEnvelopeMessage.mRedEnvelopeExpired && gainDetail.isExpired()) {
            RedEnvelopeUtils.markExpired(redEnvelopeMessage);
        }
    }

    /**
     * Fills the amount only while the local value is zero or less. For example, if mGrabbedMoney
     * is 0 and the current user's record shows 120, the message gets 120, the value is saved
     * through RedEnvelopeUtils and the header amount is rebound.
     */
    private void updateGrabbedMoney(QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail) {
        if (redEnvelopeMessage == null) {
            return;
        }
        if (0L >= redEnvelopeMessage.mGrabbedMoney) {
            GrabbedInfo myGrabbedInfo = gainDetail.getMyGrabbedInfo(AtworkApplication.baseContext);
            if (myGrabbedInfo != null) {
                redEnvelopeMessage.mGrabbedMoney = myGrabbedInfo.grabbedMoney;
                RedEnvelopeUtils.saveGrabbedMoney(redEnvelopeMessage, redEnvelopeMessage.mGrabbedMoney);
                bindGrabbedMoney();
            }
        }
    }
}
