/*
 * Shows the result of grabbing a red envelope as a full-screen dialog over a translucent
 * background: sender avatar and name, envelope type, remark, and either the grabbed amount or the
 * grab_out text. The message travels through the fragment arguments. setRedEnvelopeMessage stores
 * it, initData reads it back in onViewCreated, and updateViews renders it. Tapping the cancel icon
 * or the root dismisses the dialog; the detail link opens RedEnvelopeDetailActivity for the same
 * message and then dismisses.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtil;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.RequestExecutor;

public class GrabRedEnvelopeDialog extends BaseDialogFragment {


    private RedEnvelopeChatMessage redEnvelopeMessage;

    private ImageView avatarView;

    private TextView nameView;

    private TextView nameActionView;

    private LinearLayout moneyAreaLayout;

    private TextView moneyInfoView;

    private TextView unitView;

    private TextView remarkView;

    private TextView checkDetailView;

    private ImageView cancelButton;

    private RelativeLayout mRlRoot;




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with a Holo theme without an action
        // bar.
        setStyle(0, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grab_red_envelope, container, false);

        bindViews(view);
        // onCheckDetailClick reads redEnvelopeMessage only when clicked, so registering it before
        // initData runs still passes the loaded message.
        registerListener();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);


        // initData must come before updateViews, which dereferences redEnvelopeMessage, so
        // setRedEnvelopeMessage has to be called before the dialog is shown.
        initData();
        updateViews();

    }

    private void bindViews(View view) {
        mRlRoot = view.findViewById(R.id.rl_root);
        avatarView = view.findViewById(R.id.iv_giver_avatar);
        nameView = view.findViewById(R.id.tv_name);
        nameActionView = view.findViewById(R.id.tv_name_action);
        moneyAreaLayout = view.findViewById(R.id.ll_money_area);
        moneyInfoView = view.findViewById(R.id.tv_money_info);
        unitView = view.findViewById(R.id.tv_unit);
        remarkView = view.findViewById(R.id.tv_congratulations_remark);
        checkDetailView = view.findViewById(R.id.tv_check_detail);
        cancelButton = view.findViewById(R.id.iv_cancel);
    }


    private void updateViews() {

        loadAvatarAndName();

        AvatarLoader.loadAvatar(avatarView, redEnvelopeMessage.from, redEnvelopeMessage.mFromDomain, false, true);

        unitView.setText(WalletHelper.getMoneyUnit());
        remarkView.setText(redEnvelopeMessage.mRemark);
        // A positive grabbed amount is formatted and followed by the visible unit. Zero or a
        // negative value shows the grab_out text with the unit hidden; for example, 0 gives
        // grab_out alone.
        if(0 < redEnvelopeMessage.mGrabbedMoney) {
            unitView.setVisibility(View.VISIBLE);

            moneyInfoView.setText(WalletHelper.formatMoney(redEnvelopeMessage.mGrabbedMoney));
        } else {
            unitView.setVisibility(View.GONE);

            moneyInfoView.setText(R.string.grab_out);
        }

        // Only the two known rules set a label; any other rule leaves the text from the layout.
        if (RedEnvelopeRule.EQUIVALENT == redEnvelopeMessage.mRedEnvelopeRule) {
            nameActionView.setText(R.string.normal_red_envelope);
        } else if(RedEnvelopeRule.RANDOM == redEnvelopeMessage.mRedEnvelopeRule) {
            nameActionView.setText(R.string.lucky_red_envelope);
        }

    }

    /**
     * The request fills nameView for the sender's user and domain ids, and for discussion-chat
     * messages the message's to id is added as discussion id. The avatar image itself is loaded
     * separately in updateViews.
     */
    private void loadAvatarAndName() {
        AvatarRequestBuilder avatarRequestBuilder = AvatarRequestBuilder.newInstance().setUserId(redEnvelopeMessage.from).setDomainId(redEnvelopeMessage.mFromDomain)
                .setNameView(nameView);

        if (redEnvelopeMessage.isFromDiscussionChat()) {
            avatarRequestBuilder.setDiscussionId(redEnvelopeMessage.to);
        }


        RequestExecutor.execute(avatarRequestBuilder);
    }

    private void registerListener() {
        cancelButton.setOnClickListener(v -> dismiss());

        checkDetailView.setOnClickListener(this::onCheckDetailClick);
        mRlRoot.setOnClickListener(this::onRootClick);
    }

    private void onCheckDetailClick(View view) {
        startActivity(RedEnvelopeDetailActivity.getIntent(getActivity(), redEnvelopeMessage));
        dismiss();
    }

    private void onRootClick(View view) {
        dismiss();
    }

    @Override
    protected void changeStatusBar(View rootView) {
        // Tints the status bar with the same translucent colour as the window background set in
        // onViewCreated.
        StatusBarUtil.setWindowStatusBarColor((ViewGroup) rootView, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.baseContext,R.color.transparent_70));
    }

    /**
     * Keeps the message in the arguments Bundle rather than a field, so it survives fragment
     * recreation. The message must be Serializable, and initData reads it back under the same key.
     */
    public void setRedEnvelopeMessage(RedEnvelopeChatMessage redEnvelopeMessage) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA_RED_ENVELOPE_MESSAGE", redEnvelopeMessage);
        setArguments(bundle);
    }

    private void initData() {

        Bundle bundle = getArguments();
        if(null != bundle) {
            redEnvelopeMessage = (RedEnvelopeChatMessage) bundle.getSerializable("DATA_RED_ENVELOPE_MESSAGE");

        }

    }
}
