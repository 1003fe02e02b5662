package com.selnotro.atwork.tab.manager;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;
import com.selnotro.atwork.modules.main.activity.MainActivity;

/**
 * Keeps the main screen's tab bar in step with the tab being shown.
 */
public class TabManager {

    private static final TabManager sInstance = new TabManager();

    public static TabManager getInstance() {
        return sInstance;
    }

    /** The tab became the shown one: the tab bar (hidden while its list scrolled down) comes back. */
    public void updateTab(Activity activity, BeeWorks.BeeWorksTab tab) {
        if (activity instanceof MainActivity && null != ((MainActivity) activity).getTabBar()) {
            ((MainActivity) activity).getTabBar().show();
        }
    }
}
