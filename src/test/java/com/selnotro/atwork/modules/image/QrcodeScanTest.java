package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H9 scanning a code from the album (reached from the main screen's scan entry) or with the camera,
 * H10 its text.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeScanTest {

    @Before
    public void setUp() {
        AppTestHelper.loginAs(RuntimeEnvironment.getApplication(), "alice", "alice-pass-1");
        ShadowToast.reset();
        // the phone plays the beep (a short sound)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        MainActivity.resetState();
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
    }

    private static QrcodeScanActivity openScanFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fab).performClick();
        AppTestHelper.idle();
        RecyclerView list = main.findViewById(R.id.main_fab_bottom_list);
        list.getChildAt(3).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QrcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        return Robolectric.buildActivity(QrcodeScanActivity.class, scan).setup().get();
    }

    /** Taps the album, and the picker hands back the image at path. */
    private static void pickFromAlbum(QrcodeScanActivity scan, String path) {
        scan.findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(scan).getNextStartedActivity();
        ArrayList<MediaItem> picked = new ArrayList<>();
        ImageItem item = new ImageItem();
        item.filePath = path;
        picked.add(item);
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("GET_IMAGE_LIST_FLAG", picked));
    }

    @Test
    public void h9_h10_scan_a_code_from_the_album_and_read_its_text() throws Exception {
        ImageTestSupport.setUpMediaStore();
        String path = ImageTestSupport.addImage("Download", "code.png", ImageTestSupport.qrCode("Meet at gate 4, 10:30"));
        QrcodeScanActivity scan = openScanFromMain();
        pickFromAlbum(scan, path);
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
    public void h9_an_album_image_without_a_code_is_not_recognized() throws Exception {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/Pictures/plain.png";
        android.graphics.Bitmap plain = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.LTGRAY);
        ImageTestSupport.writePng(new java.io.File(path), plain);
        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, QrcodeScanActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        pickFromAlbum(scan, path);
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(scan.getString(R.string.recognize_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(scan.getString(R.string.scan_text), ((TextView) scan.findViewById(R.id.tv_scan_tip)).getText().toString());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void h9_a_web_address_opens_in_the_web_view() throws Exception {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/Pictures/link.png";
        ImageTestSupport.writePng(new java.io.File(path), ImageTestSupport.qrCode("https://example.org/menu"));
        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, QrcodeScanActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        pickFromAlbum(scan, path);
        AppTestHelper.waitFor(() -> null != shadowOf(scan).peekNextStartedActivity());
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(com.selnotro.atwork.modules.app.activity.WebViewActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void h9_scan_a_code_with_the_camera() throws Exception {
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, QrcodeScanActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        android.view.SurfaceView preview = scan.findViewById(R.id.preview_view);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        com.selnotro.atwork.modules.qrcode.scan.QrcodeScanFragment fragment = (com.selnotro.atwork.modules.qrcode.scan.QrcodeScanFragment)
                scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        android.hardware.Camera camera = fragment.getCameraManager().getCamera();
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // the camera sees the code in the middle of the frame the screen marks
        android.graphics.Rect frame = fragment.getCameraManager().getFramingRect();
        android.util.DisplayMetrics metrics = scan.getResources().getDisplayMetrics();
        int centerX = frame.centerX() * size.width / metrics.widthPixels;
        int centerY = frame.centerY() * size.height / metrics.heightPixels;
        int side = Math.min(frame.width() * size.width / metrics.widthPixels, frame.height() * size.height / metrics.heightPixels) * 9 / 10;
        android.graphics.Bitmap code = android.graphics.Bitmap.createScaledBitmap(ImageTestSupport.qrCode("Room 12"), side, side, false);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 255);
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
