/*
 * Callback for switching app removal mode, fetching native apps keyed by string, and removing an
 * app from a group.
 */
package com.selnotro.atwork.modules.app.callback;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.modules.app.model.AppGroup;

import java.util.Map;

public interface AppRemoveListener {

    void setRemoveMode(boolean mode);

    Map<String, NativeApp> getNativeApps();

    void removeApp(AppGroup appGroup, App app);
}
