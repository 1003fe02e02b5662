/*
 * Robolectric tests of three camera screens. FaceCameraActivity must return the path of a JPEG cut
 * narrower from the picture in CameraView.sDevicePicture. AtworkCamera must add one file to the
 * image folder for each shot. PhotoPreviewActivity must return the path on submit and delete the
 * file on cancel. tearDown clears the static picture and the shadow camera info so they do not
 * carry over into later tests.
 */
package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import com.otaliastudios.cameraview.CameraView;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.modules.common.activity.AtworkCamera;
import com.selnotro.atwork.modules.common.activity.FaceCameraActivity;
import com.selnotro.atwork.modules.common.activity.PhotoPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face capture, taking photos, keeping or discarding a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @After
    public void tearDown() {
        CameraView.sDevicePicture = null;
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void face_capture_returns_the_photo_cropped_to_the_frame() {
        // A 320 by 480 picture that is blue throughout, so any crop of it is blue and the middle
        // pixel can be checked.
        Bitmap seen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        seen.eraseColor(Color.BLUE);
        CameraView.sDevicePicture = seen;
        Activity activity = Robolectric.buildActivity(FaceCameraActivity.class).setup().get();
        activity.findViewById(R.id.iv_face_camera).performClick();
        // The capture finishes after the click, so the test waits until the activity is finishing
        // before reading its result.
        AppTestHelper.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("data_img_path");
        Bitmap photo = BitmapFactory.decodeFile(path);
        // A width below 320 shows that the returned photo was cropped.
        assertTrue(photo.getWidth() < seen.getWidth());
        int middle = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // a JPEG: blue within rounding
        assertTrue(Color.blue(middle) > 240 && Color.red(middle) < 16 && Color.green(middle) < 16);
    }

    @Test
    public void take_photos_into_the_image_folder() {
        // Registers a camera with id 0, so AtworkCamera has a device to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity activity = Robolectric.buildActivity(AtworkCamera.class).setup().get();
        File folder = new File(FileConfigHelper.getInstance().getImageDirectory(activity));
        // Counts the folder's files before the shot, then waits for exactly one more.
        int before = folder.list().length;
        activity.findViewById(R.id.take_photo).performClick();
        AppTestHelper.waitFor(() -> before + 1 == folder.list().length);
    }

    @Test
    public void keep_or_discard_a_photo() throws Exception {
        // The photo is written into the image folder, the same place the camera saves to.
        File photo = new File(FileConfigHelper.getInstance().getImageDirectory(RuntimeEnvironment.getApplication()), "taken.png");
        ImageTestSupport.writePng(photo, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));

        Activity keep = Robolectric.buildActivity(PhotoPreviewActivity.class, PhotoPreviewActivity.getIntent(RuntimeEnvironment.getApplication(), photo.getPath())).setup().get();
        keep.findViewById(R.id.submit_photo).performClick();
        // Submitting finishes the screen with the path, and the file stays on disk.
        assertTrue(keep.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keep).getResultCode());
        assertEquals(photo.getPath(), shadowOf(keep).getResultIntent().getStringExtra("data_img_path"));
        assertTrue(photo.exists());

        // The same file is previewed again. Cancelling returns RESULT_CANCELED and deletes it.
        Activity discard = Robolectric.buildActivity(PhotoPreviewActivity.class, PhotoPreviewActivity.getIntent(RuntimeEnvironment.getApplication(), photo.getPath())).setup().get();
        discard.findViewById(R.id.cancel_photo).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(discard).getResultCode());
        assertFalse(photo.exists());
    }
}
