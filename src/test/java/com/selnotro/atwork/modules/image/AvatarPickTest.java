package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.common.fragment.AvatarPickFragment;
import com.selnotro.stubserver.MediaEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5: an avatar from the camera goes through the cropper and is uploaded to the media center.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarPickTest {

    /** The screen part a real subclass (the group info screen) adds: it keeps the new media id. */
    public static class PickFragment extends AvatarPickFragment {
        String mMediaId;

        @Override
        protected void onAvatarUploaded(String mediaId) {
            mMediaId = mediaId;
            dismissLoadingDialog();
        }

        /** As the screen's avatar tap does. */
        void onAvatarTap() {
            showTextPopDialog();
        }
    }

    static void writeImage(String path, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void h5_camera_avatar_is_cropped_and_uploaded() throws Exception {
        AppTestHelper.loginAs(RuntimeEnvironment.getApplication(), "alice", "alice-pass-1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickFragment fragment = new PickFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pick").commitNow();
        fragment.onAvatarTap();
        AppTestHelper.idle();
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        dialog.getView().findViewById(R.id.tv_pop_camera).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo into the file the intent names
        Uri photoUri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), photoUri.getPath().replaceFirst("^/files/", ""));
        writeImage(photo.getPath(), Color.RED);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photoUri, crop.intent.getData());
        // the cropper writes its square where the intent says
        writeImage(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.BLUE);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        AppTestHelper.waitFor(() -> null != fragment.mMediaId);
        byte[] uploaded = MediaEndpoints.media(fragment.mMediaId);
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertNotNull(avatar);
        assertEquals(Color.BLUE, avatar.getPixel(20, 20));
    }
}
