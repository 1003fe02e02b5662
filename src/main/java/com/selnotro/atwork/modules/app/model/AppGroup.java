package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of apps, one block of the apps tab's grid.
 */
public class AppGroup {

    public String mGroupName;

    public List<App> mApps = new ArrayList<>();

    public AppGroup(String groupName) {
        mGroupName = groupName;
    }
}
