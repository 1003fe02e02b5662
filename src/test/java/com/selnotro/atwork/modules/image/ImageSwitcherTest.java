/*
 * Robolectric tests of the full-screen viewer opened from a received image or video message in a
 * one-to-one chat. setUp starts the stub server and renders a QR code to PNG bytes, which every
 * test serves as its image. openFromChat has another account send a message carrying a media id,
 * logs in, opens that session, and taps the message. It records the list entry the viewer opened
 * at in mShown and builds the viewer from the started intent. The helpers page, longPress, items
 * and tap then drive the shown page and its long-press menu. tearDown resets the statics and
 * settings that the tests change and that would otherwise leak into the next test.
 */
package com.selnotro.atwork.modules.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.ChatPopupDialog;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.utils.MicroVideoPathUtil;
import com.selnotro.stubserver.MediaEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An image (or video) another user sent is opened full screen from the chat alice opens on
 * the main screen after her login (the image downloaded from the server), and long-pressed: saved
 * to the gallery folder or to my files, or its QR code read.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSwitcherTest {

    /**
     * This text is encoded in every test's image; the QR test checks that the result screen
     * carries it back.
     */
    private static final String QR_TEXT = "Lunch at noon, room 3";

    /**
     * PNG bytes of the QR code, served under each test's media id and compared byte for byte with
     * the files the app writes.
     */
    private byte[] mImage;

    /** The message the viewer was opened at. */
    private ChatPostMessage mShown;

    @Before
    public void setUp() throws Exception {
        ImageTestSupport.resetFileProvider();
        // the media center the images are put in
        AppTestHelper.startServer();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the bytes the app saves can be compared exactly with these.
        ImageTestSupport.qrCode(QR_TEXT).compress(Bitmap.CompressFormat.PNG, 100, png);
        mImage = png.toByteArray();
    }

    @After
    public void tearDown() throws Exception {
        // the double-tap guard remembers the download bar's tap in a static; the next test's clock starts over
        Field lastClick = ClickUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // A null target works because the field is static.
        lastClick.setLong(null, 0);
        ChatTestSupport.tearDown();
        MainActivity.resetState();
        // Restores forwarding, which the menu test turns off.
        AppTestHelper.startServer().data().setDomainSetting("forward_enabled", "true");
        // AppConfig fields are static, so the menu test's values would otherwise carry over.
        AppConfig.disableSaveToMobile = false;
        AppConfig.dropboxEnabled = true;
    }

    private ImageSwitchInChatActivity openFromChat(String mediaId, JsonObject body) {
        // An image message, opened by tapping its image view.
        return openFromChat("IMAGE", R.id.chat_item_image, mediaId, body);
    }

    /**
     * Ned (whom no other test writes as) sends a message of the type (body: extra fields); alice logs
     * in, taps ned's row of the sessions list and the message's view (tapped) in the chat; the viewer
     * the tap starts.
     */
    private ImageSwitchInChatActivity openFromChat(String type, int tapped, String mediaId, JsonObject body) {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        // Starts from a text-message template for u-alice and changes its type.
        JsonObject message = ChatTestSupport.text("u-alice", "");
        message.addProperty("type", type);
        // The body object is changed in place, and each of its keys is copied into the message
        // body, so fields such as full_media_id, size or thumbnail arrive with the message.
        body.addProperty("media_id", mediaId);
        for (String key : body.keySet()) {
            message.getAsJsonObject("body").add(key, body.get(key));
        }
        // Sent with the other account's token, so the message shows up as received.
        ChatTestSupport.send(ChatTestSupport.tokenOf("ned", "ned-pass-1"), message);
        ChatDetailActivity chat = MainScreen.openSession(main, "u-ned");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // Rows are matched by media id; the message arrives asynchronously, so the test waits for
        // the row.
        Predicate<Object> sent = item -> item instanceof ChatPostMessage && mediaId.equals(((ChatPostMessage) item).getMediaId());
        AppTestHelper.waitFor(() -> null != MainScreen.row(list, sent));
        MainScreen.row(list, sent).findViewById(tapped).performClick();
        // The viewer is a plain start, not one for a result.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageSwitchInChatActivity.class.getName(), intent.getComponent().getClassName());
        // the viewer pages through every image of the chat, opened at the one tapped
        mShown = ImageSwitchInChatActivity.sImageChatMessageList.get(intent.getIntExtra("image_count", -1));
        assertEquals(mediaId, mShown.getMediaId());
        // setup runs the activity through create, start and resume before the page is looked up.
        return Robolectric.buildActivity(ImageSwitchInChatActivity.class, intent).setup().get();
    }

    /** The page shown (the pager adds it first). */
    private static ItemEnlargeImageView page(ImageSwitchInChatActivity viewer) {
        ViewGroup pager = viewer.findViewById(R.id.image_switcher_view_paper);
        // Pages are added after layout, so the test waits for the first child.
        AppTestHelper.waitFor(() -> 0 < pager.getChildCount());
        return (ItemEnlargeImageView) pager.getChildAt(0);
    }

    /** A finger held on the image until the long press fires; the menu it opens (null when none). */
    private static ChatPopupDialog longPress(ImageSwitchInChatActivity viewer) {
        View pager = viewer.findViewById(R.id.image_switcher_view_paper);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, never ACTION_UP, so the finger stays down at the pager's
        // centre.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
        // Moves the main looper past both timeouts plus 50 ms; with timeouts of 500 and 100 ms,
        // the clock advances 650 ms.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50, TimeUnit.MILLISECONDS);
        // The menu is added as a child fragment of the fragment in fragment_container, so it is
        // looked up there.
        Fragment viewerFragment = viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A wall-clock limit of three seconds; if no menu appears in that time, null is returned,
        // which is how the no-menu case is detected.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && null == viewerFragment.getChildFragmentManager().findFragmentByTag("VIEW_IMAGE_DIALOG")) {
            AppTestHelper.idle();
            // not a busy loop: the JIT compiling this one while it spins has crashed the JVM
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped as unchecked so that callers need not declare InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        return (ChatPopupDialog) viewerFragment.getChildFragmentManager().findFragmentByTag("VIEW_IMAGE_DIALOG");
    }

    private static List<String> items(ChatPopupDialog menu) {
        // Item texts are returned in child order, so assertions also check the order of the menu.
        ViewGroup items = menu.getView().findViewById(R.id.chat_popup_items);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            texts.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void tap(ChatPopupDialog menu, int textResId) {
        ViewGroup items = menu.getView().findViewById(R.id.chat_popup_items);
        // The string resource is resolved first, so items are matched by their displayed text.
        String text = menu.getString(textResId);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                // The first matching item is clicked.
                items.getChildAt(i).performClick();
                return;
            }
        }
        // The failure lists the items that were present, to show what was offered instead.
        throw new AssertionError("no item " + text + " in " + items(menu));
    }

    @Test
    public void open_a_received_image_full_screen_from_the_chat() throws Exception {
        MediaEndpoints.put("h3-image", mImage);
        ImageSwitchInChatActivity viewer = openFromChat("h3-image", new JsonObject());
        ItemEnlargeImageView page = page(viewer);
        File original = new File(FileSaveUtil.getOriginalImagePath(viewer, mShown));
        // The download and the display finish separately, so the test waits for both.
        AppTestHelper.waitFor(() -> original.exists() && null != page.bitmapDisplayed.getBitmap());
        assertArrayEquals(mImage, Files.readAllBytes(original.toPath()));
        // 300 is the QR bitmap's size, so the page shows the image at full width.
        assertEquals(300, page.bitmapDisplayed.getBitmap().getWidth());
        int count = ImageSwitchInChatActivity.sImageChatMessageList.size();
        // The counter reads n/n when the tapped message is the last entry of the list, e.g. 3/3
        // with three images.
        assertEquals(count + "/" + count, ((TextView) viewer.findViewById(R.id.counter)).getText().toString());
        // Without full_media_id there is no original to offer, so the download bar stays hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_full_download).getVisibility());
    }

    @Test
    public void the_original_of_a_full_image_is_offered_with_its_size_and_downloaded_on_tap() throws Exception {
        // 3 x 1024 = 3072 bytes: the QR bytes as a prefix, with zeros after them when the QR is
        // shorter.
        byte[] full = new byte[3 * 1024];
        System.arraycopy(mImage, 0, full, 0, Math.min(mImage.length, full.length));
        MediaEndpoints.put("h3-shown", mImage);
        MediaEndpoints.put("h3-full", full);
        JsonObject body = new JsonObject();
        body.addProperty("full_media_id", "h3-full");
        // The size field drives the bar's label: 3072 / 1024 shows as 3.0 KB.
        body.addProperty("size", full.length);
        ImageSwitchInChatActivity viewer = openFromChat("h3-shown", body);
        View bar = viewer.findViewById(R.id.rl_full_download);
        AppTestHelper.waitFor(() -> View.VISIBLE == bar.getVisibility());
        assertEquals("View original (3.0 KB)", ((TextView) viewer.findViewById(R.id.tv_full_download)).getText().toString());

        bar.performClick();
        // The original is stored under a path keyed by the message's deliveryId.
        File fullFile = new File(FileSaveUtil.getFullImagePath(viewer, mShown.deliveryId));
        // The bar hides once the download is done.
        AppTestHelper.waitFor(() -> View.GONE == bar.getVisibility());
        assertArrayEquals(full, Files.readAllBytes(fullFile.toPath()));
    }

    @Test
    public void an_image_the_server_does_not_have_fails_to_download() {
        // Clears toasts from earlier tests, so the latest toast comes from this failure.
        ShadowToast.reset();
        // Nothing is put under h3-missing, so the server cannot supply it.
        ImageSwitchInChatActivity viewer = openFromChat("h3-missing", new JsonObject());
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(viewer.getString(R.string.download_org_image_fail), ShadowToast.getTextOfLatestToast());
        // The failed download leaves no file at the original's path.
        assertFalse(new File(FileSaveUtil.getOriginalImagePath(viewer, mShown)).exists());
    }

    @Test
    public void long_press_save_writes_the_image_to_the_gallery_folder() throws Exception {
        MediaEndpoints.put("h4-save", mImage);
        ImageSwitchInChatActivity viewer = openFromChat("h4-save", new JsonObject());
        ItemEnlargeImageView page = page(viewer);
        AppTestHelper.waitFor(() -> null != page.bitmapDisplayed.getBitmap());
        ChatPopupDialog menu = longPress(viewer);
        // With every setting allowing them, all four actions are offered in this order.
        assertEquals(List.of("Forward", "Recognize QR code", "Save to phone", viewer.getString(R.string.save_to_dropbox)), items(menu));

        ShadowToast.reset();
        tap(menu, R.string.save_to_mobile);
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        // Each Robolectric test has its own data folder, so this save should be the folder's only
        // file.
        File[] saved = new File(FileConfigHelper.getInstance().getImageSaveDir("alice")).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(mImage, Files.readAllBytes(saved[0].toPath()));
        assertEquals("Saved to atwork/images/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void long_press_saves_the_image_into_a_folder_of_my_files() throws Exception {
        MediaEndpoints.put("h4-dropbox", mImage);
        ImageSwitchInChatActivity viewer = openFromChat("h4-dropbox", new JsonObject());
        ItemEnlargeImageView page = page(viewer);
        AppTestHelper.waitFor(() -> null != page.bitmapDisplayed.getBitmap());
        tap(longPress(viewer), R.string.save_to_dropbox);
        // Saving to my files starts the folder picker for a result.
        SaveToDropboxActivity folders = Robolectric.buildActivity(SaveToDropboxActivity.class, shadowOf(viewer).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = folders.findViewById(R.id.folder_select_list);
        // The account has exactly one folder.
        AppTestHelper.waitFor(() -> 1 == rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0); // Reports
        ShadowToast.reset();
        folders.findViewById(R.id.folder_select_confirm).performClick();
        // Confirming saves the image and then finishes the picker.
        AppTestHelper.waitFor(folders::isFinishing);
        assertEquals(folders.getString(R.string.dropbox_saved), ShadowToast.getTextOfLatestToast());

        // the image is in the folder on the server
        UrlConstantManager urls = UrlConstantManager.getInstance();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(viewer);
        JsonObject file = null;
        // Lists the folder on the server and finds the entry named IMG_ plus the message's
        // deliveryId.
        for (JsonElement entry : JsonParser.parseString(HttpRequester.getInstance().get(String.format(urls.getDropboxFilesUrl(),
                "atwork", "User", "u-alice", "dbx-alice-reports", token)).result).getAsJsonObject().getAsJsonArray("result")) {
            if (("IMG_" + mShown.deliveryId).equals(entry.getAsJsonObject().get("name").getAsString())) {
                file = entry.getAsJsonObject();
            }
        }
        // The entry is named with a jpg extension even though its content is the unchanged PNG
        // bytes checked below.
        assertEquals("jpg", file.get("extension").getAsString());
        URL content = new URL(String.format(urls.getDropboxFileContentUrl(), "atwork", "User", "u-alice", file.get("id").getAsString(), token));
        try (InputStream in = content.openStream()) {
            assertArrayEquals(mImage, in.readAllBytes());
        }
    }

    /**
     * In the contact picker: forward -> pick contacts and groups -> the picker's group chats row
     * -> search and pick a group, back -> it is in the picker's pick, and gets the image.
     */
    @Test
    public void forward_to_a_group_picked_from_the_contact_pickers_group_chats() {
        MediaEndpoints.put("d4-forward", mImage);
        ImageSwitchInChatActivity viewer = openFromChat("d4-forward", new JsonObject());
        ItemEnlargeImageView page = page(viewer);
        AppTestHelper.waitFor(() -> null != page.bitmapDisplayed.getBitmap());
        tap(longPress(viewer), R.string.forwarding_item);
        TransferMessageActivity forward = Robolectric.buildActivity(TransferMessageActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        forward.findViewById(R.id.tv_transfer_select_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(forward).getNextStartedActivityForResult();
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, pick.intent).setup().get();
        ListView contacts = picker.findViewById(R.id.contact_list_view);
        View groups = null;
        // Header rows are scanned for the one titled with the group chats string; headers without
        // that title view give null and are skipped.
        for (int i = 0; i < contacts.getHeaderViewsCount(); i++) {
            TextView title = contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.contact_list_head_title);
            if (null != title && picker.getString(R.string.title_discussion).equals(title.getText().toString())) {
                groups = contacts.getAdapter().getView(i, null, contacts);
            }
        }
        groups.performClick();
        ShadowActivity.IntentForResult discussions = shadowOf(picker).getNextStartedActivityForResult();
        SelectDiscussionListActivity search = Robolectric.buildActivity(SelectDiscussionListActivity.class, discussions.intent).setup().get();
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("Lunch");
        RecyclerView found = search.findViewById(R.id.rv_result);
        AppTestHelper.waitFor(() -> {
            // The RecyclerView gets no layout pass in Robolectric on its own, so each poll
            // measures and lays it out at 1080 x 2000, which lets result rows become children.
            found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            found.layout(0, 0, 1080, 2000);
            return 1 == found.getChildCount();
        });
        found.getChildAt(0).performClick();
        // Going back returns the picked group as the search screen's result.
        search.findViewById(R.id.title_bar_chat_search_back).performClick();
        shadowOf(picker).receiveResult(discussions.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The picker now holds the group's id as its selection.
        assertEquals(List.of("d-lunch"), picker.getSelectedIds());

        picker.findViewById(R.id.user_select_confirm).performClick();
        // The contact picker's result is handed to the forward screen, which sends and then
        // finishes.
        shadowOf(forward).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(forward.isFinishing());
        // bob gets the image through the group alone
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // Polls the third account's messages from the start until the forwarded media id appears;
        // that account receives it through the group.
        AppTestHelper.waitFor(() -> HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "messages/poll?since=0&access_token=" + bob).result
                .contains("d4-forward"));
    }

    @Test
    public void long_press_reads_the_qr_code_in_the_image() {
        MediaEndpoints.put("h4-qr", mImage);
        ImageSwitchInChatActivity viewer = openFromChat("h4-qr", new JsonObject());
        ItemEnlargeImageView page = page(viewer);
        AppTestHelper.waitFor(() -> null != page.bitmapDisplayed.getBitmap());
        tap(longPress(viewer), R.string.qrcode_recognition);
        // Lets the work that recognition posts to the main looper run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent result = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        // The decoded text travels in the result screen's extras.
        assertTrue(result.getExtras().toString().contains(QR_TEXT));
        // After handing off the result, the viewer closes.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void the_menu_leaves_out_what_the_settings_forbid() throws Exception {
        // the domain forbids forwarding: the login fetches its settings
        AppTestHelper.startServer().data().setDomainSetting("forward_enabled", "false");
        // With my files and saving to phone also switched off, only QR recognition remains.
        AppConfig.dropboxEnabled = false;
        AppConfig.disableSaveToMobile = true;
        MediaEndpoints.put("h4-rules", mImage);
        ImageSwitchInChatActivity viewer = openFromChat("h4-rules", new JsonObject());
        ItemEnlargeImageView page = page(viewer);
        AppTestHelper.waitFor(() -> null != page.bitmapDisplayed.getBitmap());
        // QR recognition stays because the image holds a code.
        assertEquals(List.of("Recognize QR code"), items(longPress(viewer)));

        // an image without a code, with nothing allowed: no menu at all
        Bitmap plain = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A plain one-colour image carries no QR code.
        plain.eraseColor(0xFF3366CC);
        File onDisk = new File(FileSaveUtil.getOriginalImagePath(viewer, mShown));
        // Overwrites the downloaded original, so the next long press reads this image instead.
        ImageTestSupport.writePng(onDisk, plain);
        FragmentManager menus = viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager();
        ((ChatPopupDialog) menus.findFragmentByTag("VIEW_IMAGE_DIALOG")).dismiss();
        // Runs the removal now rather than on a later frame.
        menus.executePendingTransactions();
        // With nothing allowed and no code in the image, no menu opens, so longPress times out and
        // returns null.
        assertNull(longPress(viewer));
    }

    @Test
    public void a_video_is_downloaded_from_the_server_and_played() throws Exception {
        // Only the download is checked, so any bytes will do.
        byte[] video = "not really an mp4, but bytes to keep".getBytes(StandardCharsets.UTF_8);
        MediaEndpoints.put("h3-video", video);
        JsonObject body = new JsonObject();
        // The thumbnail is sent as Base64 inside the message body, and the chat shows it as the
        // view that is tapped.
        body.addProperty("thumbnail", Base64.getEncoder().encodeToString(mImage));
        ImageSwitchInChatActivity viewer = openFromChat("MICRO_VIDEO", R.id.chat_item_micro_video_thumbnail, "h3-video", body);

        View player = viewer.findViewById(R.id.moviePlayView);
        // The player shows once the download is done.
        AppTestHelper.waitFor(() -> View.VISIBLE == player.getVisibility());
        // The thumbnail hides when playback starts.
        assertEquals(View.GONE, viewer.findViewById(R.id.video_thumbnail).getVisibility());
        File downloaded = new File(MicroVideoPathUtil.getVideoPath(viewer, (MicroVideoChatMessage) mShown));
        // The downloaded file holds exactly the served bytes.
        assertArrayEquals(video, Files.readAllBytes(downloaded.toPath()));
    }
}
