/*
 * Shows four push-notification switches and stores each change through AgreementSettings.
 * onViewCreated first attaches the toggle callbacks, then loads the stored flags into the switches
 * and sets which rows are visible; both steps need the views found in initViews. Each switch hands
 * its click to a callback that toggles it, saves the new checked value and calls
 * AtworkApplication.modifyDeviceSettings. The notice switch also gates the others: while it is
 * off, the voice, shake and details rows and the shake divider are hidden.
 */
package com.selnotro.atwork.modules.setting.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.support.BaseFragment;

/**
 * 推送设置页面
 */
public class MessagePushSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "g";

    private ImageView backButton;
    private TextView mTvTitle;
    /**
     * Master switch. Its checked state decides, through updateContainersVisibility, whether the
     * other three rows are shown.
     */
    private WorkplusSwitchCompat noticeSwitch;
    private WorkplusSwitchCompat voiceSwitch;
    private WorkplusSwitchCompat shakeSwitch;
    private WorkplusSwitchCompat detailsSwitch;
    /**
     * These row containers are hidden or shown together with the notice switch. Hiding them does
     * not change the stored values of the switches inside.
     */
    private RelativeLayout shakeContainer;
    private RelativeLayout voiceContainer;
    private RelativeLayout detailsContainer;
    private View shakeLine;
    private View voiceLine;
    private View detailsLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_push_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setup();
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        noticeSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.push_setting_notice_switch_btn);
        voiceSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.push_setting_voice_switch_btn);
        shakeSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.push_setting_shake_switch_btn);
        detailsSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.push_setting_details_switch_btn);
        shakeContainer = (RelativeLayout) view.findViewById(R.id.activity_push_setting_shake_container);
        voiceContainer = (RelativeLayout) view.findViewById(R.id.activity_push_setting_voice_container);
        detailsContainer =(RelativeLayout)view.findViewById(R.id.activity_push_setting_details_container);
        shakeLine = view.findViewById(R.id.line_shake);
        voiceLine = view.findViewById(R.id.line_voice);
        detailsLine = view.findViewById(R.id.line_show_details);
    }

    private void setup() {
        backButton.setOnClickListener(this);
        // Each callback below calls toggle() itself before reading isChecked, so the stored value
        // is the state after the click. For example, a switch that was on becomes off and false is
        // saved.
        noticeSwitch.setOnClickNotPerformToggle(this::onNoticeToggled);
        voiceSwitch.setOnClickNotPerformToggle(this::onVoiceToggled);
        shakeSwitch.setOnClickNotPerformToggle(this::onShakeToggled);
        detailsSwitch.setOnClickNotPerformToggle(this::onDetailsToggled);
    }

    private void onNoticeToggled() {
        noticeSwitch.toggle();

        // Visibility follows the new state at once: turning notice from on to off hides the three
        // dependent rows and the shake divider.
        updateContainersVisibility(noticeSwitch.isChecked());

        // Saved after the view change. modifyDeviceSettings follows the save in each of the four
        // callbacks.
        AgreementSettings.getInstance().setNoticeEnabled(getActivity(), noticeSwitch.isChecked());
        AtworkApplication.modifyDeviceSettings();
    }

    private void onVoiceToggled() {
        voiceSwitch.toggle();
        AgreementSettings.getInstance().setVoiceEnabled(getActivity(), voiceSwitch.isChecked());
        AtworkApplication.modifyDeviceSettings();
    }

    private void onShakeToggled() {
        shakeSwitch.toggle();
        AgreementSettings.getInstance().setShakeEnabled(getActivity(), shakeSwitch.isChecked());
        AtworkApplication.modifyDeviceSettings();
    }

    private void onDetailsToggled() {
        detailsSwitch.toggle();

        AgreementSettings.getInstance().setDetailsEnabled(getActivity(), detailsSwitch.isChecked());

        AtworkApplication.modifyDeviceSettings();
    }

    private void initData() {
        mTvTitle.setText(getString(R.string.push_message_setting));

        // All four stored flags are read up front, and the notice flag is reused for the
        // visibility update at the end.
        boolean noticeEnabled = AgreementSettings.getInstance().isNoticeEnabled(getActivity());
        boolean voiceEnabled = AgreementSettings.getInstance().isVoiceEnabled(getActivity());
        boolean shakeEnabled = AgreementSettings.getInstance().isShakeEnabled(getActivity());
        boolean detailsEnabled = AgreementSettings.getInstance().isDetailsEnabled(getActivity());

        // Switches are only turned on here. A flag that is false leaves its switch in the state
        // the layout inflated it with.
        if (noticeEnabled) {
            noticeSwitch.setChecked(true);
        }
        if (shakeEnabled) {
            shakeSwitch.setChecked(true);
        }
        if (voiceEnabled) {
            voiceSwitch.setChecked(true);
        }

        if (detailsEnabled) {
            detailsSwitch.setChecked(true);
        }

        updateContainersVisibility(noticeEnabled);
    }

    /**
     * Shows or hides the shake, voice and details rows plus the shake divider as one group. The
     * notice row itself is not touched.
     */
    private void updateContainersVisibility(boolean noticeEnabled) {
        if (noticeEnabled) {
            shakeContainer.setVisibility(View.VISIBLE);
            voiceContainer.setVisibility(View.VISIBLE);
            detailsContainer.setVisibility(View.VISIBLE);
            shakeLine.setVisibility(View.VISIBLE);
        } else {
            shakeContainer.setVisibility(View.GONE);
            voiceContainer.setVisibility(View.GONE);
            detailsContainer.setVisibility(View.GONE);
            shakeLine.setVisibility(View.GONE);
        }
    }

    /**
     * Only the back arrow is registered with this listener, so any other id falls through with no
     * action.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_common_back) {
            finish();
        }
    }

    /**
     * Back always closes the screen. Nothing is left to save because each toggle was stored when
     * it was made.
     */
    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
