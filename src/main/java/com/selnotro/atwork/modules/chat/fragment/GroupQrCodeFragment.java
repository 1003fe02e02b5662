/*
 * Shows the QR code for a group chat and lets the user save it to the gallery. initData reads the
 * Discussion from the arguments in onViewCreated, which sets the avatar and name;
 * onActivityCreated then uses the same Discussion to request the code image and its expiry time. A
 * successful reply fills the image and the expiry line and stores the bitmap in qrBitmap. The
 * "more" title button opens a save or cancel popup only once that bitmap is present.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.modules.chat.component.ChatPopupDialog;
import com.selnotro.atwork.modules.qrcode.manager.QrCodeRequestManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 群二维码Fragment
 */
public class GroupQrCodeFragment extends BaseFragment {

    private ImageView backView;
    private TextView mTvTitle;
    private TextView rightTextView;
    private ImageView qrCodeView;
    private ImageView groupAvatarView;
    private TextView groupNameView;
    private TextView validTimeView;

    /**
     * Group read from the "data_discussion" argument; it stays null when there are no arguments,
     * and then the avatar and name are left unset.
     */
    private Discussion discussion;

    /**
     * Set only by a successful QR request and never cleared, so the more button does nothing until
     * the code has arrived and the save path always has a bitmap.
     */
    private Bitmap qrBitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_qrcode, container, false);
    }

    @Override
    protected void findViews(View view) {
        backView = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        rightTextView = view.findViewById(R.id.title_bar_common_right_text);
        qrCodeView = view.findViewById(R.id.iv_qrcode);
        groupAvatarView = view.findViewById(R.id.iv_group_avatar);
        groupNameView = view.findViewById(R.id.tv_group_name);
        validTimeView = view.findViewById(R.id.tv_valid_time);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before anything else here, because the avatar, the name and the request in
        // onActivityCreated all read discussion.
        initData();
        mTvTitle.setText(R.string.group_qrcode_title);
        rightTextView.setText(R.string.more);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(getResources().getColor(R.color.common_item_black));
        if (discussion != null) {
            AvatarLoader.loadAvatar(groupAvatarView, discussion.id, true, true);
            groupNameView.setText(discussion.mName);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();

        // The code is requested by group id and domain id. On success the image, the expiry tip
        // and qrBitmap are set together; on failure the shared error handler reports it and no
        // image is shown.
        QrCodeRequestManager.getInstance().getDiscussionQrCode(mActivity, discussion.id, discussion.mDomainId,
                new QrCodeApi.OnQrCodeListener() {
            @Override
            public void onSuccess(Bitmap bitmap, long expiredTime) {
                // the screen may have been left before the code came
                if (!isAdded()) {
                    return;
                }
                // The expiry timestamp is formatted with the app's configured time format and then
                // inserted into the tip string.
                String expiredDate = DateUtils.formatTime(expiredTime, DateUtils.getTimeFormat(AtworkApplication.baseContext));
                qrCodeView.setImageBitmap(bitmap);
                validTimeView.setText(getString(R.string.tip_qrcode_expire, expiredDate));
                qrBitmap = bitmap;
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void initData() {
        Bundle arg = getArguments();
        if (arg != null) {
            discussion = arg.getParcelable("data_discussion");
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(this::onBackClick);
        rightTextView.setOnClickListener(this::onSaveClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Builds a two-item popup whose labels are passed as a string list under "DATA_ITEMS_LIST";
     * the dialog hands the tapped label back as text to handleMenuItem.
     */
    private void onSaveClick(View view) {
        if (qrBitmap == null) {
            return;
        }
        //tip:现在功能两个
        Bundle chatPopArgument = new Bundle();
        String[] strings = new String[]{mActivity.getResources().getString(R.string.save_img),
                mActivity.getResources().getString(R.string.cancel)};
        ArrayList<String> strItems = new ArrayList<>();
        strItems.addAll(Arrays.asList(strings));
        chatPopArgument.putStringArrayList("DATA_ITEMS_LIST", strItems);

        final ChatPopupDialog chatPopupDialog = new ChatPopupDialog();
        chatPopupDialog.setArguments(chatPopArgument);

        chatPopupDialog.setOnClickItemListener(menuItem -> {
            handleMenuItem(chatPopupDialog, menuItem);
        });
        chatPopupDialog.show(getChildFragmentManager(), "SESSION_POP");
    }

    /**
     * Matches the tapped label against the same string resources used to build the list, so the
     * two must stay in step. Saving turns qrBitmap into bytes and shows a success or failure
     * toast; only cancel dismisses the dialog.
     */
    private void handleMenuItem(ChatPopupDialog chatPopupDialog, String str) {

        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (str.equals(getString(R.string.save_img))) {
            byte[] bitmapes = BitmapUtil.toByteArray(qrBitmap);
            if (FileSaveUtil.saveImageToGallery(getActivity(), bitmapes, null, false)) {
                ToastUtil.showToast(R.string.save_success);
            } else {
                ToastUtil.showToast(R.string.save_wrong);
            }


        } else if (str.equals(getString(R.string.cancel))) {
            chatPopupDialog.dismiss();
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

}
