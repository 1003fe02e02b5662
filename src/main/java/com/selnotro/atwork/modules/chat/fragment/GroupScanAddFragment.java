/*
 * Lets a user join a group from a scanned QR code. The scanned group info arrives through the
 * arguments, and its avatar and name are shown. The join button asks DiscussionManager to add the
 * user and, on success, opens the group chat built from the same info. The canClick flag blocks
 * repeat joins while a request is pending. It is reset only by the local "action_canclick"
 * broadcast, which the failure path sends and the receiver registered in onActivityCreated
 * handles; that receiver is unregistered in onDestroy.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderUtil;

/**
 * 群二维码入群申请Fragment
 */
public class GroupScanAddFragment extends BaseFragment {

    private ImageView backView;
    private TextView mTvTitle;
    private ImageView groupAvatarView;
    private TextView groupNameView;
    private TextView joinView;

    /**
     * Read from the "data_group_scan_info" argument; when it is null the avatar and name are not
     * set.
     */
    private WorkplusQrCodeInfo qrCodeInfo;

    /**
     * Turns joining back on when the "action_canclick" broadcast arrives; LocalBroadcastManager
     * delivers sendBroadcast on the main thread, the same thread the click handler runs on.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            canClick = true;
        }
    };
    /**
     * True while no join request is pending. A request sets it to false, and only the broadcast
     * receiver sets it back.
     */
    private boolean canClick = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_scan_add, container, false);
    }

    @Override
    protected void findViews(View view) {
        backView = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        groupAvatarView = view.findViewById(R.id.iv_group_avatar);
        groupNameView = view.findViewById(R.id.tv_group_name);
        joinView = view.findViewById(R.id.tv_join);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        mTvTitle.setText(R.string.join_group);
        if (qrCodeInfo != null) {
            // The default group-chat image is used as the display option while the avatar loads or
            // if it is missing.
            ImageLoaderUtil.displayImage(qrCodeInfo.avatar, groupAvatarView, ImageLoaderUtil.getDisplayOptions(R.mipmap.default_groupchat));
            groupNameView.setText(qrCodeInfo.name);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        registerCanClickReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so the receiver does not outlive the
        // fragment.
        unregisterCanClickReceiver();
    }

    private void initData() {
        Bundle arg = getArguments();
        if (arg != null) {
            qrCodeInfo = arg.getParcelable("data_group_scan_info");
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(this::onBackClick);
        joinView.setOnClickListener(this::onJoinClick);
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * There are two guards. First, clicks that ClickUtils reports as fast within a 3000 ms window
     * are dropped. Second, while canClick is false, a pending request blocks a new one.
     */
    private void onJoinClick(View view) {
        if (ClickUtils.isFastClick(3000)) {
            return;
        }
        if (canClick) {
            canClick = false;
            DiscussionManager.getInstance().joinByQrCode(mActivity, qrCodeInfo, new DiscussionApi.DiscussionCallback() {
                @Override
                public void success() {
                    // The chat session is keyed by the scanned discussion id and domain id and
                    // named with the scanned group name.
                    SessionBuilder builder = SessionBuilder.newBuilder()
                            .setSessionType(SessionType.Discussion)
                            .setName(qrCodeInfo.name)
                            .setIdentifier(qrCodeInfo.getDiscussionId())
                            .setDomainId(qrCodeInfo.getDomainId());
                    DiscussionManager.getInstance().startChat(mActivity, builder);
                }

                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    // lets the join button be clicked again after a failed attempt
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("action_canclick"));
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });

        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    private void registerCanClickReceiver() {
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, new IntentFilter("action_canclick"));
    }

    private void unregisterCanClickReceiver() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

}
