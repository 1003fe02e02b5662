package com.selnotro.atwork.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's fragments. After the view is made it calls the hooks subclasses override:
 * findViews, bindViews, then initViews.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        bindViews(view);
        initViews(view);
    }

    protected void findViews(View rootView) {
    }

    protected void bindViews(View rootView) {
    }

    protected void initViews(View rootView) {
    }

    /** Returns true when the fragment handled the back press. */
    protected boolean onBackPressed() {
        return false;
    }

    public void finish() {
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    public String getStrings(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    public void toast(String text) {
        if (null != mActivity) {
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opening the built-in mail app (a LocalApp) from the app grid. */
    public interface MailClickListener {
        void onAppClick(com.selnotro.atwork.infrastructure.model.app.App app);
    }

    /** The screen applies the app's default look (status bar); false when it draws its own. */
    protected boolean useDefaultSetting = true;

    /** The screen needs a logged-in user. */
    protected boolean mShouldCheckLogin = true;

    /** The view standing in for the status bar's height, if the layout has one. */
    protected View getFakeStatusBar() {
        return null;
    }

    /** The domain's settings changed; screens that show them refresh. */
    public void onDomainSettingChange() {
    }

    private final android.content.BroadcastReceiver mDomainSettingReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            onDomainSettingChange();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDomainSettingReceiver,
                new android.content.IntentFilter(com.selnotro.atwork.infrastructure.manager.DomainSettingsManager.ACTION_DOMAIN_SETTINGS_CHANGED));
    }

    /** Every page (fragment) reports its start and end to the usage analytics, named by its class. */
    @Override
    public void onResume() {
        super.onResume();
        com.selnotro.atwork.manager.AnalyticsManager.getInstance().onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        com.selnotro.atwork.manager.AnalyticsManager.getInstance().onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onStop() {
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDomainSettingReceiver);
        super.onStop();
    }

    /** Gives a gesture pad the app's colours. */
    protected void initLock9View(com.takwolf.android.lock9.Lock9View lock9View) {
        lock9View.setLineColor(android.support.v4.content.ContextCompat.getColor(lock9View.getContext(), com.selnotro.atwork.R.color.lock9_line));
    }

    /** Closes the screen; without animation when withAnimation is false. */
    public void finish(boolean withAnimation) {
        if (null == mActivity) {
            return;
        }
        mActivity.finish();
        if (!withAnimation) {
            mActivity.overridePendingTransition(0, 0);
        }
    }

    /** The view a screen shows above its content, if it has one. */
    protected View getHeaderView() {
        return null;
    }

    /** The view a screen shows when its list is empty, if it has one. */
    protected View getEmptyView() {
        return null;
    }

    /** Starts the screen; without animation when withAnimation is false. */
    public void startActivity(android.content.Intent intent, boolean withAnimation) {
        startActivity(intent);
        if (!withAnimation && null != mActivity) {
            mActivity.overridePendingTransition(0, 0);
        }
    }

    /** Tells that no more may be picked. */
    public void showMaxSelectDialog(String tip) {
        new com.selnotro.atwork.component.alertdialog.AtworkAlertDialog(getActivity(), com.selnotro.atwork.component.alertdialog.AtworkAlertDialog.Type.SIMPLE)
                .setContent(tip)
                .hideCancelButton()
                .show();
    }

    /** A message recall arrived while the fragment is shown (the host hands it on). */
    public void onUndoMsgReceive(com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage message) {
    }

    /** Tells that the message shown was recalled; confirming closes the screen. */
    public void showUndoDialog(Activity activity, com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage message) {
        new com.selnotro.atwork.component.alertdialog.AtworkAlertDialog(activity, com.selnotro.atwork.component.alertdialog.AtworkAlertDialog.Type.SIMPLE)
                .setContent(com.selnotro.atwork.R.string.message_recalled_tip)
                .hideCancelButton()
                .setNotCancelable()
                .setOnConfirmListener(dialog -> activity.finish())
                .show();
    }
}
