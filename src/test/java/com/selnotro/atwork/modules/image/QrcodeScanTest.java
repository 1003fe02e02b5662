package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.modules.qrcode.scan.QrcodeScanFragment;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning a code from the album or with the camera, its text: the scan entry of the main
 * screen's + menu, after alice's login on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeScanTest {

    @Before
    public void setUp() {
        ImageTestSupport.setUpMediaStore();
        ShadowToast.reset();
        // the phone plays the beep (a short sound)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        MainActivity.resetState();
        ShadowCamera.clearCameraInfo();
    }

    private static QrcodeScanActivity openScanFromMain() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        main.findViewById(R.id.main_fab).performClick();
        AppTestHelper.idle();
        RecyclerView list = main.findViewById(R.id.main_fab_bottom_list);
        list.getChildAt(3).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QrcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        return Robolectric.buildActivity(QrcodeScanActivity.class, scan).setup().get();
    }

    /** Taps the album, and picks the phone's (only) image in the picker. */
    private static void pickFromAlbum(QrcodeScanActivity scan) {
        scan.findViewById(R.id.photo_album).performClick();
        MediaSelectActivity picker = ImageTestSupport.picker(scan, 1);
        ImageTestSupport.pick(picker, 0);
        ImageTestSupport.send(scan, picker);
    }

    @Test
    public void scan_a_code_from_the_album_and_read_its_text() throws Exception {
        ImageTestSupport.addImage("Download", "code.png", ImageTestSupport.qrCode("Meet at gate 4, 10:30"));
        QrcodeScanActivity scan = openScanFromMain();
        pickFromAlbum(scan);
        assertEquals(scan.getString(R.string.recognizing), ((TextView) scan.findViewById(R.id.tv_scan_tip)).getText().toString());
        AppTestHelper.waitFor(() -> null != shadowOf(scan).peekNextStartedActivity());

        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(scan.isFinishing());
        Activity shown = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        assertEquals("Meet at gate 4, 10:30", ((TextView) shown.findViewById(R.id.tv_result)).getText().toString());
        assertEquals(shown.getString(R.string.qrcode_result), ((TextView) shown.findViewById(R.id.title_bar_common_title)).getText().toString());
        shown.findViewById(R.id.title_bar_common_back).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void an_album_image_without_a_code_is_not_recognized() throws Exception {
        ImageTestSupport.addImage("Pictures", "plain.png", Color.LTGRAY);
        QrcodeScanActivity scan = openScanFromMain();
        pickFromAlbum(scan);
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(scan.getString(R.string.recognize_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(scan.getString(R.string.scan_text), ((TextView) scan.findViewById(R.id.tv_scan_tip)).getText().toString());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void a_web_address_opens_in_the_web_view() throws Exception {
        ImageTestSupport.addImage("Pictures", "link.png", ImageTestSupport.qrCode("https://example.org/menu"));
        QrcodeScanActivity scan = openScanFromMain();
        pickFromAlbum(scan);
        AppTestHelper.waitFor(() -> null != shadowOf(scan).peekNextStartedActivity());
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void scan_a_code_with_the_camera() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QrcodeScanActivity scan = openScanFromMain();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        QrcodeScanFragment fragment = (QrcodeScanFragment)
                scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Camera camera = fragment.getCameraManager().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the camera sees the code in the middle of the frame the screen marks
        Rect frame = fragment.getCameraManager().getFramingRect();
        DisplayMetrics metrics = scan.getResources().getDisplayMetrics();
        int centerX = frame.centerX() * size.width / metrics.widthPixels;
        int centerY = frame.centerY() * size.height / metrics.heightPixels;
        int side = Math.min(frame.width() * size.width / metrics.widthPixels, frame.height() * size.height / metrics.heightPixels) * 9 / 10;
        Bitmap code = Bitmap.createScaledBitmap(ImageTestSupport.qrCode("Room 12"), side, side, false);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                nv21[(centerY - side / 2 + y) * size.width + centerX - side / 2 + x] = (byte) (Color.red(code.getPixel(x, y)));
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        AppTestHelper.waitFor(() -> null != shadowOf(scan).peekNextStartedActivity());
        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Room 12", result.getStringExtra("data_result_content"));
    }
}
