/*
 * Tests the avatar flow end to end. bob's account screen starts the camera, and the test plays the
 * camera and the cropper itself by writing PNG files where their intents point and feeding their
 * results back. The avatar must then show the cropped image. alice then logs in, finds bob in her
 * contacts and opens his profile and the full-screen preview, both of which must show the same
 * image, and a tap must close the preview. The camera photo is red and the crop is blue, so blue
 * on screen shows that the cropped file was used.
 */
package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutme.ProfileTest;
import com.selnotro.atwork.modules.aboutme.profile.MyAccountActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.UserAvatarPreviewActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's avatar on the my-account screen, from the camera through the cropper,
 * uploaded and stored with the user; another user sees it full screen from the user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarPickTest {

    @After
    public void tearDown() {
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /**
     * Writes a 40 by 40 PNG of one colour, creating the parent folders first, so any pixel reads
     * back as that colour.
     */
    private static void writeImage(String path, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The image view shows a loaded picture of the colour. */
    private static boolean shows(ImageView view, int color) {
        // The pixel at (10, 10) lies inside the 40 by 40 image. PNG keeps colours exact, so an
        // exact comparison works.
        return view.getDrawable() instanceof BitmapDrawable && color == ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void my_avatar_is_cropped_uploaded_and_seen_by_others() throws Exception {
        // The file provider is reset before the camera intent builds the photo's Uri.
        ImageTestSupport.resetFileProvider();
        FragmentActivity account = ProfileTest.openMyAccount("bob", "bob-pass-1").get();
        ImageView avatar = account.findViewById(R.id.my_account_avatar);
        avatar.performClick();
        AppTestHelper.idle();
        // The popup is a DialogFragment in the child fragment manager of the fragment in
        // fragment_container, found by its tag.
        DialogFragment dialog = (DialogFragment) account.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        dialog.getView().findViewById(R.id.tv_pop_camera).performClick();

        ShadowActivity shadow = shadowOf(account);
        // The camera intent is only recorded by the shadow, not run, so the test acts as the
        // camera.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo into the file the intent names
        Uri photoUri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri's "/files/" prefix maps to the app's files directory. For example,
        // "/files/a/p.jpg" becomes filesDir/a/p.jpg.
        writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), photoUri.getPath().replaceFirst("^/files/", "")).getPath(), Color.RED);
        // The result carries no data, because the photo is already in the file the intent named.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropper's input must be the camera's photo Uri.
        assertEquals(photoUri, crop.intent.getData());
        // the cropper writes its square where the intent says
        writeImage(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.BLUE);
        // An empty but non-null intent is returned as the cropper's data.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The test waits until the screen shows the blue crop, which happens only after the crop
        // result is handled.
        AppTestHelper.waitFor(() -> shows(avatar, Color.BLUE));

        // alice opens bob's profile from her contacts and taps the avatar
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen("alice", "alice-pass-1")).setup().visible().get();
        main.findViewById(R.id.main_tab_contact).performClick();
        ListView contacts = main.findViewById(R.id.contact_list_view);
        // Returns bob's row position, or -1 until the contact list has loaded him.
        Supplier<Integer> bobRow = () -> {
            for (int i = 0; i < contacts.getCount(); i++) {
                if (contacts.getItemAtPosition(i) instanceof User && "u-bob".equals(((User) contacts.getItemAtPosition(i)).mUserId)) {
                    return i;
                }
            }
            return -1;
        };
        AppTestHelper.waitFor(() -> bobRow.get() >= 0);
        // The row position is passed as both the position and the id.
        contacts.performItemClick(null, bobRow.get(), bobRow.get());
        Activity profile = ProfileTest.follow(main, PersonalInfoActivity.class).get();
        // The profile shows the same blue image, which confirms that the avatar bob set is the one
        // other users see.
        AppTestHelper.waitFor(() -> shows(profile.findViewById(R.id.personal_info_avatar), Color.BLUE));
        profile.findViewById(R.id.personal_info_avatar).performClick();

        UserAvatarPreviewActivity preview = ProfileTest.follow(profile, UserAvatarPreviewActivity.class).get();
        ImageView full = preview.findViewById(R.id.image_preview_viewpager);
        AppTestHelper.waitFor(() -> null != full.getDrawable());
        assertEquals(Color.BLUE, ((BitmapDrawable) full.getDrawable()).getBitmap().getPixel(10, 10));
        // A down and an up at the same point 50 ms apart form a tap, which must close the preview.
        long now = SystemClock.uptimeMillis();
        full.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        full.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTestHelper.waitFor(preview::isFinishing);
        assertTrue(preview.isFinishing());
    }
}
