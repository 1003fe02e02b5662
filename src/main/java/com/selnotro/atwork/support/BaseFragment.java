package com.selnotro.atwork.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.manager.AnalyticsManager;
import com.takwolf.android.lock9.Lock9View;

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
        void onAppClick(App app);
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

    private final BroadcastReceiver mDomainSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDomainSettingChange();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDomainSettingReceiver,
                new IntentFilter(DomainSettingsManager.ACTION_DOMAIN_SETTINGS_CHANGED));
    }

    /** Every page (fragment) reports its start and end to the usage analytics, named by its class. */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        AnalyticsManager.getInstance().onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDomainSettingReceiver);
        super.onStop();
    }

    /** Gives a gesture pad the app's colours. */
    protected void initLock9View(Lock9View lock9View) {
        lock9View.setLineColor(ContextCompat.getColor(lock9View.getContext(), R.color.lock9_line));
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
    public void startActivity(Intent intent, boolean withAnimation) {
        startActivity(intent);
        if (!withAnimation && null != mActivity) {
            mActivity.overridePendingTransition(0, 0);
        }
    }

    /** Tells that no more may be picked. */
    public void showMaxSelectDialog(String tip) {
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(tip)
                .hideCancelButton()
                .show();
    }

    /** A message recall arrived while the fragment is shown (the host hands it on). */
    public void onUndoMsgReceive(UndoEventMessage message) {
    }

    /** Tells that the message shown was recalled; confirming closes the screen. */
    public void showUndoDialog(Activity activity, UndoEventMessage message) {
        new AtworkAlertDialog(activity, AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.message_recalled_tip)
                .hideCancelButton()
                .setNotCancelable()
                .setOnConfirmListener(dialog -> activity.finish())
                .show();
    }
}
