package com.selnotro.atwork.modules.advertisement;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.shared.AdvertisementShareInfo;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.modules.advertisement.cache.AdvertisementCacheManager;
import com.selnotro.atwork.modules.main.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * L4: a logged-in start fetches the domain's advertisements and their media; the next start shows
 * one AdvertisementCacheManager selects.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    private static final String DOMAIN = "atwork";
    /** The login user's name, which keys the advertisement folder. */
    private static final String USER = "alice";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
    }

    private File media(String mediaId) {
        return new File(FileConfigHelper.getInstance().getAdvertisementDir(USER, DOMAIN) + mediaId);
    }

    private List<AdvertisementConfig> only(String id) {
        List<AdvertisementConfig> kept = new ArrayList<>();
        for (AdvertisementConfig config : AdvertisementShareInfo.getInstance().getAdvertisementConfigs(app, DOMAIN)) {
            if (id.equals(config.mId)) {
                kept.add(config);
            }
        }
        return kept;
    }

    @Test
    public void l4_download_then_show_a_splash_advertisement() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.splash_advertisement).getVisibility());
        waitFor(() -> media("media-ad-spring").exists() && media("media-ad-old").exists());
        assertEquals(2, AdvertisementShareInfo.getInstance().getAdvertisementConfigs(app, DOMAIN).size());

        AdvertisementShareInfo.getInstance().setAdvertisementConfigs(app, DOMAIN, only("ad-spring"));
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView adView = next.findViewById(R.id.splash_advertisement);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("ad-spring", adView.getTag());
    }

    @Test
    public void l4_expired_advertisement_is_not_available() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> media("media-ad-old").exists() && media("media-ad-spring").exists());
        AdvertisementCacheManager manager = AdvertisementCacheManager.getInstance();
        List<AdvertisementConfig> spring = only("ad-spring");

        AdvertisementShareInfo.getInstance().setAdvertisementConfigs(app, DOMAIN, only("ad-old"));
        manager.resetRetryCount();
        AdvertisementCacheManager.SelectResult expired = manager.selectAdvertisement(app, USER, DOMAIN);
        assertEquals("ad-old", expired.advertisement.mId);
        assertFalse(expired.available);

        AdvertisementShareInfo.getInstance().setAdvertisementConfigs(app, DOMAIN, spring);
        assertTrue(manager.selectAdvertisement(app, USER, DOMAIN).available);
    }

    @Test
    public void l4_media_not_downloaded_is_not_available() {
        AdvertisementConfig config = new AdvertisementConfig();
        config.mId = "ad-x";
        config.mMediaId = "media-missing";
        config.mEndTime = Long.MAX_VALUE;
        List<AdvertisementConfig> configs = new ArrayList<>();
        configs.add(config);
        configs.add(config);
        AdvertisementShareInfo.getInstance().setAdvertisementConfigs(app, DOMAIN, configs);
        AdvertisementCacheManager.getInstance().resetRetryCount();

        assertFalse(AdvertisementCacheManager.getInstance().selectAdvertisement(app, USER, DOMAIN).available);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
