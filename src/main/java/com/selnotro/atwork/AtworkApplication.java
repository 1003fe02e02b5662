package com.selnotro.atwork;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * The application named in the manifest.
 */
public class AtworkApplication extends BaseApplication {

    public static AtworkApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }
}
