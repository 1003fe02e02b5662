package com.huawei.android.hms.agent;

import android.app.Application;

/**
 * Stand-in for Huawei's HMS push agent (not served by any registry): records that the app set it
 * up; no push service is reached.
 */
public class HMSAgent {

    public static Application sApplication;

    public static boolean init(Application application) {
        sApplication = application;
        return true;
    }
}
