/*
 * Shows the splash layout, puts a cached advertisement on it for a logged-in user, then hands the
 * Handler and SPLASH_DELAY to StartupRouter to pick the next screen. onDestroy tells the router to
 * cancel, so routing started by this screen is cancelled when the screen goes away.
 */
package com.selnotro.atwork.modules.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.advertisement.adEnum.AdvertisementType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.modules.advertisement.cache.AdvertisementCacheManager;

import com.selnotro.atwork.modules.main.launch.StartupRouter;

/**
 * The launcher: shows the splash for a moment while StartupRouter picks the first screen.
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        showAdvertisement();
        // Runs after showAdvertisement, so the advertisement is already on screen while routing
        // waits.
        StartupRouter.getInstance().navigate(this, new Handler(), SPLASH_DELAY);
    }

    /**
     * A logged-in start shows one of the domain's cached advertisements (as AdvertisementCacheManager
     * selects it) and fetches the domain's advertisements for the next start.
     */
    private void showAdvertisement() {
        if (!LoginUserInfo.getInstance().isLogin(this)) {
            return;
        }
        AdvertisementCacheManager manager = AdvertisementCacheManager.getInstance();
        String domain = AppConfig.DOMAIN_ID;
        String userName = LoginUserInfo.getInstance().getLoginUserUserName(this);
        // An advertisement is selected only when configs are cached for this domain. The download
        // and the time update below run on every logged-in start either way.
        if (!manager.getAdvertisementConfigs(this, domain).isEmpty()) {
            manager.resetRetryCount();
            AdvertisementCacheManager.SelectResult result = manager.selectAdvertisement(this, userName, domain);
            // Only image advertisements are displayed here. A selected advertisement of another
            // type is not shown.
            if (result.available && AdvertisementType.Image.equals(result.advertisement.mType)) {
                ImageView adView = findViewById(R.id.splash_advertisement);
                // The file path is the directory string joined directly to the media id, so that
                // directory string must already end with a separator.
                adView.setImageBitmap(BitmapFactory.decodeFile(FileConfigHelper.getInstance().getAdvertisementDir(userName, domain) + result.advertisement.mMediaId));
                // The advertisement's id is kept on the view.
                adView.setTag(result.advertisement.mId);
                adView.setVisibility(View.VISIBLE);
            }
        }
        manager.downloadAdvertisements(getApplicationContext(), domain);
        manager.updateAdvertisementTime(this, domain);
    }

    @Override
    protected void onDestroy() {
        StartupRouter.getInstance().cancel();
        super.onDestroy();
    }
}
