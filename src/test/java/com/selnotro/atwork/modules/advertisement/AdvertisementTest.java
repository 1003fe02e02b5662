package com.selnotro.atwork.modules.advertisement;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A logged-in start fetches the domain's advertisements (seed: one running, one expired) and
 * their media; later starts show one AdvertisementCacheManager selects, never the expired one.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    @After
    public void tearDown() {
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /** The launcher, started as the home screen starts it. */
    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void download_then_show_a_splash_advertisement() {
        AppTestHelper.loginWithScreen("alice", "alice-pass-1");
        // the advertisement folder is the login user's in the domain
        String dir = FileConfigHelper.getInstance().getAdvertisementDir("alice", "atwork");
        // nothing downloaded yet: no advertisement; the start fetches them
        assertEquals(View.GONE, launch().findViewById(R.id.splash_advertisement).getVisibility());
        AppTestHelper.waitFor(() -> new File(dir + "media-ad-spring").exists() && new File(dir + "media-ad-old").exists());

        // a start draws among them (a few tries): the running one shows, the expired one never
        int shown = 0;
        for (int i = 0; i < 10; i++) {
            ImageView adView = launch().findViewById(R.id.splash_advertisement);
            if (View.VISIBLE == adView.getVisibility()) {
                assertEquals("ad-spring", adView.getTag());
                shown++;
            }
        }
        assertTrue(shown > 0);
    }
}
