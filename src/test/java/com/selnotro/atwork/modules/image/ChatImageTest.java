/*
 * Robolectric tests that send images in a group chat along two paths: pictures ticked in the album
 * picker, and a photo returned by the camera and confirmed in the preview screen. Each started
 * screen is built from the intent the chat launched, and its result is handed back by hand. That
 * is the only way the chat's result handling runs here. images() reads the image messages from the
 * chat list, and allSent() is polled through AppTestHelper.waitFor until the expected number of
 * them have all reached the Sended status.
 */
package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.MediaEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a group chat's more panel (alice logs in on the login screen): images picked in the
 * album, or a photo from the camera, are uploaded and sent as image messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {

    @Before
    public void setUp() throws Exception {
        // FileProvider's static cache of roots would otherwise still point at an earlier test's
        // data folder.
        ImageTestSupport.resetFileProvider();
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
        MainActivity.resetState();
    }

    private static List<ImageChatMessage> images(ChatDetailActivity chat) {
        // The adapter is read afresh on each call, so polling through waitFor sees messages added
        // after the send.
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_detail_list)).getAdapter();
        List<ImageChatMessage> images = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Text and other non-image rows of the chat list are skipped.
            if (adapter.getItem(i) instanceof ImageChatMessage) {
                images.add((ImageChatMessage) adapter.getItem(i));
            }
        }
        return images;
    }

    private static boolean allSent(List<ImageChatMessage> images, int count) {
        // The count is checked first so that a list still missing a message fails, e.g. one sent
        // image when two are expected returns false.
        if (images.size() != count) {
            return false;
        }
        for (ImageChatMessage image : images) {
            // Any status other than Sended, such as one still uploading, keeps waitFor polling.
            if (ChatStatus.Sended != image.chatStatus) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void pick_two_images_in_the_chat_and_send_them() throws Exception {
        // Empties the shared image list and registers the fake provider under the MediaStore
        // authority.
        ImageTestSupport.setUpMediaStore();
        // addImage inserts at index 0, so blue.png, added second, ends up at grid position 0 and
        // red.png at 1.
        ImageTestSupport.addImage("Camera", "red.png", Color.RED);
        ImageTestSupport.addImage("Camera", "blue.png", Color.BLUE);
        ChatDetailActivity chat = ImageTestSupport.openLunchChat();
        MediaSelectActivity picker = ImageTestSupport.openAlbum(chat, 2);
        ImageTestSupport.pick(picker, 0, 1);
        // The title's send text carries the ticked count, so it shows both ticks registered.
        assertEquals("Send(2/9)", ((TextView) picker.findViewById(R.id.title_bar_common_right_text)).getText().toString());
        ImageTestSupport.send(chat, picker);
        // Sending also finishes the picker.
        assertTrue(picker.isFinishing());

        AppTestHelper.waitFor(() -> allSent(images(chat), 2));
        for (ImageChatMessage image : images(chat)) {
            // Each upload reached the stub server under the message's media id.
            assertNotNull(MediaEndpoints.media(image.mediaId));
            // 60 is the width addImage gives every bitmap (60 x 40), so the message records the
            // picture's real size.
            assertEquals(60, image.info.width);
        }
    }

    @Test
    public void a_photo_from_the_camera_is_looked_at_and_sent() throws Exception {
        ChatDetailActivity chat = ImageTestSupport.openLunchChat();
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_more_camera).performClick();
        // The camera is started for a result; its intent names the output file.
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo where the intent says
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path starts with /files/, which is stripped to map it under filesDir, e.g.
        // /files/a/b.jpg becomes filesDir/a/b.jpg.
        File photo = new File(chat.getFilesDir(), output.getPath().replaceFirst("^/files/", ""));
        Bitmap seen = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The photo must exist before the result arrives, because the chat reads it from the path
        // it chose.
        ImageTestSupport.writePng(photo, seen);
        // The result intent is null, so the chat can only find the photo at its own output path.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // A good camera result makes the chat open the preview for a result instead of sending
        // straight away.
        ShadowActivity.IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        MediaPreviewActivity look = Robolectric.buildActivity(MediaPreviewActivity.class, preview.intent).setup().get();
        // The right title text confirms the photo.
        look.findViewById(R.id.title_bar_common_right_text).performClick();
        // The preview returns the photo's path under data_img_path.
        assertEquals(photo.getPath(), shadowOf(look).getResultIntent().getStringExtra("data_img_path"));
        shadowOf(chat).receiveResult(preview.intent, shadowOf(look).getResultCode(), shadowOf(look).getResultIntent());

        // Only after the preview's result is handed to the chat does exactly one image get sent.
        AppTestHelper.waitFor(() -> allSent(images(chat), 1));
    }
}
