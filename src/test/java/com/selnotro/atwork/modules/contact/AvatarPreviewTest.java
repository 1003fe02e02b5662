package com.selnotro.atwork.modules.contact;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.contact.activity.UserAvatarPreviewActivity;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * B17: a contact's avatar full screen (AvatarPreviewFragment in UserAvatarPreviewActivity); an
 * avatar that can't be loaded shows the default photo, a tap closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarPreviewTest {

    @Test
    public void b17_avatar_preview_falls_back_to_the_default_photo_and_closes_on_tap() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        UserAvatarPreviewActivity activity = Robolectric.buildActivity(UserAvatarPreviewActivity.class,
                UserAvatarPreviewActivity.getIntent(app, "no-such-avatar")).setup().get();
        ItemEnlargeImageView avatar = activity.findViewById(R.id.image_preview_viewpager);
        waitFor(() -> null != avatar.getDrawable());

        long now = SystemClock.uptimeMillis();
        avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        avatar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
