package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.beeworks.CopyrightUtil;
import com.selnotro.atwork.infrastructure.utils.AppInfoUtils;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.IntroFriendsActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.support.BaseFragment;

/**
 * About the app: its name and version, and the entries to feedback, inviting friends and inviting
 * members to the user's organization.
 */
public class AboutFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are filled in initViews, not here.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        // Read once and used for both the title and the name row.
        String appName = AppInfoUtils.getAppName(mActivity);
        ((TextView) rootView.findViewById(R.id.title_bar_common_title)).setText(getString(R.string.about) + appName);
        ((TextView) rootView.findViewById(R.id.about_app_name)).setText(appName);
        ((TextView) rootView.findViewById(R.id.about_version)).setText(getString(R.string.about_version, AppInfoUtils.getVersionName(mActivity)));
        ((TextView) rootView.findViewById(R.id.tv_about_copyright_common)).setText(CopyrightUtil.getCopyright(mActivity, true));
        // Back closes this screen.
        rootView.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        // Each row starts a new activity on top of this one; this screen stays open underneath.
        rootView.findViewById(R.id.about_feedback).setOnClickListener(v -> startActivity(FeedbackActivity.newIntent(mActivity)));
        rootView.findViewById(R.id.about_intro_friends).setOnClickListener(v -> startActivity(IntroFriendsActivity.newIntent(mActivity)));
        rootView.findViewById(R.id.about_org_invite).setOnClickListener(v -> startActivity(OrgInviteShareActivity.newIntent(mActivity)));
    }
}
