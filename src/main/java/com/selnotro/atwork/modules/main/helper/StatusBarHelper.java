package com.selnotro.atwork.modules.main.helper;

import android.app.Activity;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;

/**
 * A tab's title bar under the status bar: gives the activity the app's status bar style and shows
 * the bar's "no network" tip while the device is offline.
 */
public class StatusBarHelper {

    private final View mTitleBar;

    public StatusBarHelper(View titleBar) {
        mTitleBar = titleBar;
    }

    public void attachActivity(Activity activity) {
        com.velbevan.workplus.ui.component.b.StatusBarHelper.applyStatusBarStyle(activity);
        setNetworkAvailable(NetworkUtil.isNetworkAvailable(activity));
    }

    public void setNetworkAvailable(boolean available) {
        View tip = mTitleBar.findViewById(R.id.title_bar_network_tip);
        if (null != tip) {
            tip.setVisibility(available ? View.GONE : View.VISIBLE);
        }
    }
}
