/*
 * Shows and edits email background-sync settings: a switch for whether sync is enabled and a row
 * that opens a popup list of fixed range labels. Both values are read from and written to
 * EmailSettings through the attached activity, and the chosen label itself is stored as the range.
 * findViews must bind the views before onViewCreated, because registerListener and initData use
 * them.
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
import com.selnotro.atwork.modules.chat.component.ChatPopupDialog;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;

public class EmailBackgroundSyncFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightText;

    private WorkplusSwitchCompat syncSwitch;

    private View timePicker;
    private TextView dayText;

    /**
     * Fixed range labels added in findViews and passed to the popup under "DATA_ITEMS_LIST".
     * Whichever label the user picks is stored exactly as shown.
     */
    private ArrayList<String> syncOptions = new ArrayList<>();

    /**
     * Captured in onAttach. It serves as the context for every EmailSettings read and write and is
     * the activity finished on back.
     */
    private Activity mActivity;

    public EmailBackgroundSyncFragment() {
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
        View view = inflater.inflate(R.layout.fragment_email_background_sync_setting, container, false);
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

        syncSwitch = v.findViewById(R.id.email_sync_setting_switch_btn);
        timePicker = v.findViewById(R.id.sync_time_picker);
        dayText = v.findViewById(R.id.day_tv);


        syncOptions.add("1天内");
        syncOptions.add("2天内");
        syncOptions.add("1周内");
        syncOptions.add("2周内");
        syncOptions.add("1月内");
    }


    private void registerListener() {

        backButton.setOnClickListener(view -> onBackPressed());
        // The switch handler changes the state itself. It reads the current check, sets the
        // opposite and persists that same value, so the display and the stored flag change
        // together.
        syncSwitch.setOnClickNotPerformToggle(this::toggleSync);
        timePicker.setOnClickListener(this::showTimePicker);

    }

    private void toggleSync() {
        boolean on = syncSwitch.isChecked();
        syncSwitch.setChecked(!on);
        EmailSettings.getInstance().setEmailSyncEnabled(mActivity, !on);
    }

    private void showTimePicker(View view) {
        ChatPopupDialog chatPopupDialog = new ChatPopupDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("DATA_ITEMS_LIST", syncOptions);

        chatPopupDialog.setArguments(bundle);
        chatPopupDialog.setOnClickItemListener(this::onTimeSelected);

        // The popup is shown only while the fragment has an activity; otherwise the click does
        // nothing.
        if (getActivity() != null) {
            chatPopupDialog.show(getChildFragmentManager(), "TEXT_POP_DIALOG");
        }
    }

    private void onTimeSelected(String s) {
        dayText.setText(s);
        // Stores the display label rather than an index or a duration, so initData can put the
        // saved value straight back into dayText.
        EmailSettings.getInstance().setEmailSyncRange(mActivity, s);
    }

    private void initData() {
        String timeRange = EmailSettings.getInstance().getEmailSyncRange(mActivity);
        dayText.setText(timeRange);

        syncSwitch.setChecked(EmailSettings.getInstance().isEmailSyncEnabled(mActivity));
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
