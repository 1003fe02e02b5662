/*
 * Edits email notification settings with three switches stored in EmailSettings: notice, voice and
 * shake. Each switch's handler flips it by hand and writes the new state. The notice switch also
 * shows or hides the voice and shake rows, both when it is toggled and when initData loads the
 * saved value. findViews binds the views, and they must exist before onViewCreated calls
 * registerListener and initData.
 */
package com.selnotro.atwork.modules.setting.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.EmailSettings;
import com.selnotro.atwork.support.BaseFragment;

public class EmailRemindFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightText;

    private WorkplusSwitchCompat noticeSwitch;
    private WorkplusSwitchCompat voiceSwitch;
    private WorkplusSwitchCompat shakeSwitch;

    private View voiceContainer;
    private View shakeContainer;

    /**
     * Captured in onAttach. It is the context for EmailSettings and the activity finished on back.
     */
    private Activity mActivity;

    public EmailRemindFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_remind, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
    }


    protected void findViews(View v) {
        backButton = v.findViewById(R.id.title_bar_common_back);
        titleView = v.findViewById(R.id.title_bar_common_title);
        rightText = v.findViewById(R.id.title_bar_common_right_text);
        titleView.setText(getString(R.string.email_setting));
        rightText.setVisibility(View.GONE);

        voiceContainer = v.findViewById(R.id.activity_push_setting_voice_container);
        shakeContainer = v.findViewById(R.id.activity_push_setting_shake_container);
        noticeSwitch = v.findViewById(R.id.email_push_setting_notice_switch_btn);
        voiceSwitch = v.findViewById(R.id.email_push_setting_voice_switch_btn);
        shakeSwitch = v.findViewById(R.id.email_push_setting_shake_switch_btn);
    }

    private void registerListener() {
       backButton.setOnClickListener(v -> onBackPressed());

        // Each handler flips its switch through toggleSwitch before saving the new state.
        noticeSwitch.setOnClickNotPerformToggle(this::toggleNotice);
        voiceSwitch.setOnClickNotPerformToggle(this::toggleVoice);
        shakeSwitch.setOnClickNotPerformToggle(this::toggleShake);
    }

    private void toggleNotice() {
        toggleSwitch(noticeSwitch);
        // The saved value is read after the flip. For example, a checked notice switch becomes
        // unchecked, false is stored, and then the voice and shake rows are hidden.
        EmailSettings.getInstance().setEmailNoticeEnabled(mActivity, noticeSwitch.isChecked());

        setButtonStatus(noticeSwitch.isChecked());
    }


    private void toggleVoice() {
        toggleSwitch(voiceSwitch);
        EmailSettings.getInstance().setEmailVoiceEnabled(mActivity, voiceSwitch.isChecked());
    }


    private void toggleShake() {
        toggleSwitch(shakeSwitch);
        EmailSettings.getInstance().setEmailShakeEnabled(mActivity, shakeSwitch.isChecked());
    }

    private void initData() {
        // setButtonStatus both sets the notice switch and sets the rows' visibility, so loading a
        // saved "off" also hides the voice and shake rows.
        setButtonStatus(EmailSettings.getInstance().isEmailNoticeEnabled(mActivity));
        voiceSwitch.setChecked(EmailSettings.getInstance().isEmailVoiceEnabled(mActivity));
        shakeSwitch.setChecked(EmailSettings.getInstance().isEmailShakeEnabled(mActivity));
    }

    /**
     * Inverts the switch's current check state.
     */
    private void toggleSwitch(WorkplusSwitchCompat button) {
        boolean off = button.isChecked();
        button.setChecked(!off);
    }

    /**
     * Hiding the voice and shake rows leaves their stored values and switch states untouched, so
     * turning notice back on shows them unchanged.
     */
    private void setButtonStatus(boolean on) {
        noticeSwitch.setChecked(on);

        voiceContainer.setVisibility(on ? View.VISIBLE : View.GONE);
        shakeContainer.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean onBackPressed() {
        // Back finishes the host activity directly and returns false.
        mActivity.finish();
        return false;
    }

    @Override
    protected void initViews(View v) {

    }

}
