package com.selnotro.atwork.modules.aboutme.model;

import com.selnotro.atwork.infrastructure.model.app.AppData;

/**
 * A row that opens an app placed in the me tab; the first app of a group shows the group title.
 */
public class ShortcutFunctionData extends MeFunctionData {

    public AppData appInfo;

    public boolean showTitle = true;

    public ShortcutFunctionData() {
        itemType = ListItemType.SHORTCUT;
    }

    @Override
    public String getTitle() {
        return appInfo.name;
    }

    @Override
    public String getIconUrl() {
        return appInfo.iconUrl;
    }
}
