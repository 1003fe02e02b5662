/*
 * Robolectric tests of the code-scan screen, reached from the main screen's floating + menu. A
 * code reaches the scanner in one of two ways: from an image seeded in the fake media store and
 * picked through the album picker, or as an NV21 frame pushed into the shadow camera's preview
 * callback. Depending on the decoded text, the scan screen starts the result screen, the web view
 * or the group-join screen. An image without a readable code leaves the scanner open with a toast.
 * The group test creates a group through the server's API and deletes it in a finally block, so a
 * failed assertion still removes it.
 */
package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.GroupScanAddActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.modules.qrcode.scan.QrcodeScanFragment;
import com.selnotro.atwork.qrcode.zxing.decode.BitmapDecoder;
import com.velbevan.db.service.dao.DiscussionMemberDao;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
 * Scanning a code from the album or with the camera, its text or the group it joins: the scan entry of the main
 * screen's + menu, after alice's login on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeScanTest {

    @Before
    public void setUp() {
        ImageTestSupport.setUpMediaStore();
        // Clears toasts left by earlier tests, which the unrecognized-image test depends on.
        ShadowToast.reset();
        // the phone plays the beep (a short sound)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        // Clears MainActivity's static state, because every test opens the main screen anew. Also
        // removes the camera that the camera test registers.
        MainActivity.resetState();
        ShadowCamera.clearCameraInfo();
    }

    private static QrcodeScanActivity openScanFromMain() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        // Opens the + menu. Its item at index 3 is the scan entry, which the started-class
        // assertion below confirms.
        main.findViewById(R.id.main_fab).performClick();
        AppTestHelper.idle();
        RecyclerView list = main.findViewById(R.id.main_fab_bottom_list);
        list.getChildAt(3).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QrcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the scan activity is
        // built from that intent here.
        return Robolectric.buildActivity(QrcodeScanActivity.class, scan).setup().get();
    }

    /** Taps the album, and picks the phone's (only) image in the picker. */
    private static void pickFromAlbum(QrcodeScanActivity scan) {
        scan.findViewById(R.id.photo_album).performClick();
        MediaSelectActivity picker = ImageTestSupport.picker(scan, 1);
        ImageTestSupport.pick(picker, 0);
        // Returns the picker's selection to the scan screen as the picker's result.
        ImageTestSupport.send(scan, picker);
    }

    @Test
    public void scan_a_code_from_the_album_and_read_its_text() throws Exception {
        ImageTestSupport.addImage("Download", "code.png", ImageTestSupport.qrCode("Meet at gate 4, 10:30"));
        QrcodeScanActivity scan = openScanFromMain();
        pickFromAlbum(scan);
        // The tip switches to "recognizing" as soon as the image arrives. Decoding finishes later,
        // which is why the next line waits for a started activity.
        assertEquals(scan.getString(R.string.recognizing), ((TextView) scan.findViewById(R.id.tv_scan_tip)).getText().toString());
        AppTestHelper.waitFor(() -> null != shadowOf(scan).peekNextStartedActivity());

        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        // After handing the text to the result screen, the scanner closes itself.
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
        // Recognition ends asynchronously, so the test waits for the failure toast. The tip then
        // goes back to the normal scan text, and the scanner stays open for another try.
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(scan.getString(R.string.recognize_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(scan.getString(R.string.scan_text), ((TextView) scan.findViewById(R.id.tv_scan_tip)).getText().toString());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void a_web_address_opens_in_the_web_view() throws Exception {
        // When the decoded text is a web address, the scanner opens the web view instead of the
        // plain result screen.
        ImageTestSupport.addImage("Pictures", "link.png", ImageTestSupport.qrCode("https://example.org/menu"));
        QrcodeScanActivity scan = openScanFromMain();
        pickFromAlbum(scan);
        AppTestHelper.waitFor(() -> null != shadowOf(scan).peekNextStartedActivity());
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void scan_a_code_with_the_camera() throws Exception {
        // Registers one camera, so the scan fragment has a device to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QrcodeScanActivity scan = openScanFromMain();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder never creates a surface by itself, so the test calls
        // surfaceCreated on each registered callback.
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
        // Maps the framing rectangle's centre from screen pixels to preview pixels, scaling each
        // axis by preview size over screen size. For example, with a 480-pixel-wide screen and a
        // 640-pixel-wide preview, a centre x of 240 becomes 320.
        int centerX = frame.centerX() * size.width / metrics.widthPixels;
        int centerY = frame.centerY() * size.height / metrics.heightPixels;
        // The code's side is the smaller of the frame's scaled width and height, shrunk to 90% so
        // the whole code stays inside the marked frame. For example, 300 becomes 300 × 9 / 10 =
        // 270.
        int side = Math.min(frame.width() * size.width / metrics.widthPixels, frame.height() * size.height / metrics.heightPixels) * 9 / 10;
        Bitmap code = Bitmap.createScaledBitmap(ImageTestSupport.qrCode("Room 12"), side, side, false);
        // An NV21 frame is a full-resolution luminance plane (width × height bytes) followed by
        // interleaved chroma at a quarter of that size. That makes 1.5 × width × height bytes in
        // total, e.g. 640 × 480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes the background white. Only the luminance plane is overwritten
        // below.
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Copies the code's red channel in as luminance, row by row: the index is row ×
                // width + column. The offsets centre the code on the scaled frame centre, and
                // black and white pixels become 0 and 255.
                nv21[(centerY - side / 2 + y) * size.width + centerX - side / 2 + x] = (byte) (Color.red(code.getPixel(x, y)));
            }
        }
        // Delivers the frame as if the camera had produced it, which starts decoding.
        shadowOf(camera).invokePreviewCallback(nv21);
        AppTestHelper.waitFor(() -> null != shadowOf(scan).peekNextStartedActivity());
        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        // The decoded text travels to the result screen in the data_result_content extra.
        assertEquals("Room 12", result.getStringExtra("data_result_content"));
    }

    @Test
    public void joining_a_group_by_its_code_keeps_all_its_members() throws Exception {
        // bob's group with carol and dave, and the join code bob shows alice (direct server calls)
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // The group is created with two other members, using the creator's token on the
        // discussions endpoint.
        JsonObject create = new JsonObject();
        create.addProperty("name", "Book club");
        create.add("members", ChatTestSupport.ids("u-carol", "u-dave"));
        String group = ChatTestSupport.post(bob, "discussions", create).getAsJsonObject("result").get("discussion_id").getAsString();
        try {
            // one whose picture can be read (a perfectly drawn code of some texts misleads zxing's finder)
            String code;
            int tries = 0;
            do {
                // Requests a fresh join code each time round. The loop stops once BitmapDecoder
                // can read the rendered code or after 20 requests; if all 20 fail, the last code
                // is still used.
                HttpResult issued = HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + group + "/qrcode?access_token=" + bob);
                code = JsonParser.parseString(issued.result).getAsJsonObject().getAsJsonObject("result").get("content").getAsString();
            } while (++tries < 20 && null == new BitmapDecoder(null).decode(ImageTestSupport.qrCode(code)));
            ImageTestSupport.addImage("Download", "group.png", ImageTestSupport.qrCode(code));
            // From here on, the join runs through the same album path as the other tests.
            QrcodeScanActivity scan = openScanFromMain();
            pickFromAlbum(scan);
            GroupScanAddActivity join = ChatTestSupport.started(scan, GroupScanAddActivity.class);
            // join, past the button's double-tap guard (3 s) of the earlier taps
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            join.findViewById(R.id.tv_join).performClick();
            // the group's chat opens
            ChatTestSupport.started(join, ChatDetailActivity.class);

            // the members the app keeps for the group (what it shows when the server can't be asked)
            List<String> members = DiscussionMemberDao.getInstance().queryMemberIds(group);
            // Sorted so that the comparison does not depend on the order the DAO returns.
            Collections.sort(members);
            // The stored members must be the creator, the two invited members and the user who
            // joined.
            assertEquals(Arrays.asList("u-alice", "u-bob", "u-carol", "u-dave"), members);
        } finally {
            // Deleting in finally removes the server-side group even when an assertion above
            // fails.
            HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + group + "?access_token=" + bob);
        }
    }
}
