package com.selnotro.atwork.support;

import android.view.View;

import com.selnotro.theme.model.Theme;

/**
 * Base of the main screen's tab fragments: the tab's id (BeeWorks tab) and the hooks the main
 * screen calls when the theme, the domain's or the organization's settings change.
 */
public class SupportFragment extends BaseFragment {

    /** The id of the tab the fragment is shown in. */
    protected String mId;

    public void setTabId(String id) {
        mId = id;
    }

    /** The view that stands in for the status bar, or null. */
    protected View getStatusBarView() {
        return null;
    }

    public void onDomainSettingChange() {
    }

    public void onOrgSettingChange() {
    }

    public void onThemeUpdate(Theme theme) {
    }
}
