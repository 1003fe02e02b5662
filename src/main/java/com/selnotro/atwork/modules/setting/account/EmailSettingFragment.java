/*
 * Serves as the email settings menu. The title bar shows the email settings title with the right
 * text hidden, and two rows open the remind and background-sync settings screens through their
 * activities' start helpers. Back closes the hosting activity. findViews binds the views, and they
 * must exist before onViewCreated registers the click listeners.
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
import com.selnotro.atwork.modules.setting.activity.EmailRemindActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSyncSettingActivity;
import com.selnotro.atwork.support.BaseFragment;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class EmailSettingFragment extends BaseFragment {

    /**
     * Set in onAttach and used to launch both sub-screens and to finish on back.
     */
    private Activity mActivity;

    private View remindLayout;
    private View syncLayout;

    private ImageView backButton;
    private TextView titleView;
    private TextView rightText;


    public EmailSettingFragment() {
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
        View view = inflater.inflate(R.layout.fragment_email_setting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
    }


    protected void findViews(View v) {

        remindLayout = v.findViewById(R.id.email_remind_layout);
        syncLayout = v.findViewById(R.id.email_sync_background_layout);

        backButton = v.findViewById(R.id.title_bar_common_back);
        titleView = v.findViewById(R.id.title_bar_common_title);
        rightText = v.findViewById(R.id.title_bar_common_right_text);
        titleView.setText(getString(R.string.email_setting));

        rightText.setVisibility(View.GONE);
    }

    private void registerListener() {

        backButton.setOnClickListener(view -> onBackPressed());
        // Each row starts its own activity, and this fragment does not finish itself when a row is
        // opened.
        syncLayout.setOnClickListener(this::openSyncSetting);
        remindLayout.setOnClickListener(this::openRemindSetting);

    }

    private void openSyncSetting(View view) {

        EmailSyncSettingActivity.start(mActivity);
    }

    private void openRemindSetting(View view) {

        EmailRemindActivity.start(mActivity);
    }
    @Override
    protected boolean onBackPressed() {
        // Back finishes the host activity and returns false.
        mActivity.finish();
        return false;
    }

    @Override
    protected void initViews(View v) {

    }
}
