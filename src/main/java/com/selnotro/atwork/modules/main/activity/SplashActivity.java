package com.selnotro.atwork.modules.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.selnotro.atwork.modules.main.launch.StartupRouter;

/**
 * The launcher: shows the splash for a moment while StartupRouter picks the first screen.
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.selnotro.atwork.R.layout.activity_splash);
        StartupRouter.getInstance().navigate(this, new Handler(), SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        StartupRouter.getInstance().cancel();
        super.onDestroy();
    }
}
