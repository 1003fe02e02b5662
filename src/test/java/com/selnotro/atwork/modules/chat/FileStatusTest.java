/*
 * Exercises the file message screen. Each test gets alice into a chat with bob through
 * ChatTestSupport.openChat, taps a file bubble and works on the FileStatusView that the chat
 * fragment's FILE_DIALOG child fragment shows. Received files are bob's FILE messages built by
 * file, with their bytes put into MediaEndpoints under the media id. Sent files come from
 * pickFile, which writes a file to external storage and walks the file picker. Upload tests hold
 * the server's data lock while sending, so the upload is still running when it is cancelled or
 * deleted. The message behind a screen is read from FileStatusView's mFileMessage by reflection,
 * and its status is awaited while the main looper runs.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.FileStatusView;
import com.selnotro.atwork.modules.chat.component.chat.ChatFileItemView;
import com.selnotro.atwork.modules.chat.fragment.FileDialogFragment;
import com.selnotro.atwork.modules.file.FileSelectTest;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.MediaEndpoints;
import com.velbevan.db.service.dao.BaseMessageDao;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file message's screen (FileDialogFragment with FileStatusView), opened from the chat
 * screen's file bubble: download, send again, cancel an upload, and the checks it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class FileStatusTest {

    /**
     * Used for string resources and for the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    @Test
    public void received_file_opens_its_screen_and_downloads_from_the_server() throws Exception {
        byte[] content = ("quarterly numbers " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        String mediaId = "file-" + UUID.randomUUID();
        String name = "report-" + UUID.randomUUID() + ".pdf";
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", file(name, content.length, mediaId, 0));
        // The bytes are put after the message arrives; the server is only asked for them by the
        // download click below.
        MediaEndpoints.put(mediaId, content);
        FileStatusView view = open(chat, name);
        TextView download = view.findViewById(R.id.file_transfer_re_send);
        assertEquals(View.VISIBLE, download.getVisibility());
        // The label shows the size in bytes: the content is 18 characters plus a 36-character
        // UUID, so it reads "Download (54 B)".
        assertEquals("Download (" + content.length + " B)", download.getText().toString());

        download.performClick();
        // The screen's message object is updated in place while the download runs, so awaiting its
        // fileStatus sees the change.
        FileTransferChatMessage file = fileMessage(view);
        await("downloaded", () -> FileStatus.DOWNLOADED == file.fileStatus);
        // filePath is where the download was written, and its bytes must equal what the server
        // held.
        assertArrayEquals(content, Files.readAllBytes(new File(file.filePath).toPath()));
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_transfer_open_with_others).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_transfer_share_with_others).getVisibility());

        // more -> forward hands the message to the forward screen
        view.findViewById(R.id.title_bar_main_more_btn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // The forward screen is started from the chat activity that hosts the file screen.
        assertEquals(TransferMessageActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a_cancelled_upload_stops_and_is_sent_again_from_its_screen() throws Exception {
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", ChatTestSupport.text("u-alice", "the plan? " + UUID.randomUUID()));
        String name = "plan-" + UUID.randomUUID() + ".txt";
        // more than one part of an upload
        byte[] plan = ("the plan " + UUID.randomUUID() + "\n").repeat(2000).getBytes(StandardCharsets.UTF_8);
        // Running the returned Runnable hands the picker's result to the chat, which starts the
        // send.
        Runnable send = pickFile(chat, name, plan);

        FileStatusView view;
        // the server answers nothing meanwhile, so the upload still runs when it is cancelled
        synchronized (AppTestHelper.startServer().data()) {
            send.run();
            view = open(chat, name);
            // a running upload shows its progress only
            assertEquals(View.VISIBLE, view.findViewById(R.id.file_transfer_download_progress_view).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.file_transfer_re_send).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.file_transfer_open_with_others).getVisibility());
            view.findViewById(R.id.file_transfer_cancel).performClick();
            // Cancelling asks for confirmation; its confirm button stops the upload.
            ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        }
        FileTransferChatMessage file = fileMessage(view);
        // Lets the released server and the cancelled upload finish their pending work before the
        // checks.
        AppTestHelper.settle();
        assertEquals(FileStatus.SEND_CANCEL, file.fileStatus);
        assertEquals(app.getString(R.string.file_transfer_re_send_cancel_file), ((TextView) view.findViewById(R.id.file_transfer_re_send)).getText().toString());
        // The stored message is marked Not_Send as well as the screen's copy.
        assertEquals(ChatStatus.Not_Send, BaseMessageDao.getInstance().queryMessage(file.deliveryId).chatStatus);
        // No toast: a cancel is not reported as a failure.
        assertNull(ShadowToast.getLatestToast());

        // The same button, now labelled for a cancelled file, sends the file again.
        view.findViewById(R.id.file_transfer_re_send).performClick();
        await("sent", () -> FileStatus.SENDED == file.fileStatus && ChatStatus.Sended == file.chatStatus);
        assertArrayEquals(plan, MediaEndpoints.media(file.mediaId));
        // Exactly one upload of these bytes reached the server, the resend's.
        assertEquals("the cancelled upload sent no more", 1, MediaEndpoints.count(plan));
        // Bob's poll holds a message with the new media id.
        assertTrue(bobReceived(file.mediaId));
    }

    @Test
    public void deleting_a_file_whose_upload_runs_stops_the_upload() throws Exception {
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", ChatTestSupport.text("u-alice", "the draft? " + UUID.randomUUID()));
        String name = "draft-" + UUID.randomUUID() + ".txt";
        byte[] draft = ("the draft " + UUID.randomUUID() + "\n").repeat(2000).getBytes(StandardCharsets.UTF_8);
        Runnable send = pickFile(chat, name, draft);
        synchronized (AppTestHelper.startServer().data()) {
            send.run();
            // Opening the file screen yields the message's delivery id while the upload is still
            // held.
            String id = fileMessage(open(chat, name)).deliveryId;
            ListView list = chat.findViewById(R.id.chat_detail_list);
            findText(list, name).performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            // Delete is chosen by its label, not by its position in the menu.
            for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
                if (app.getString(R.string.delete_message).equals(menu.getListView().getAdapter().getItem(i))) {
                    shadowOf(menu.getListView()).performItemClick(i);
                }
            }
            await("deleted", () -> null == BaseMessageDao.getInstance().queryMessage(id));
            AppTestHelper.idle();
            // Checked while the server is still held, so the upload can only have stopped because
            // of the delete.
            assertFalse(MediaCenterNetManager.isSending(id));
        }
    }

    @Test
    public void the_file_screen_keeps_its_file_when_the_chat_is_recreated() {
        String name = "minutes-" + UUID.randomUUID() + ".txt";
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", file(name, 10, "file-" + UUID.randomUUID(), 0));
        CharSequence shown = ((TextView) open(chat, name).findViewById(R.id.file_transfer_file_name)).getText();
        Bundle state = new Bundle();
        // Saves the chat's state as Android does before recreating an activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(chat, state);
        // A new ChatDetailActivity built from the same intent and set up with the saved state.
        ChatDetailActivity again = Robolectric.buildActivity(ChatDetailActivity.class, chat.getIntent()).setup(state).get();
        // The FILE_DIALOG fragment comes back as a child of the new chat fragment and must show
        // the same file name.
        View restored = chatFragment(again).getChildFragmentManager().findFragmentByTag("FILE_DIALOG").getView();
        assertEquals(shown.toString(), ((TextView) restored.findViewById(R.id.file_transfer_file_name)).getText().toString());
    }

    @Test
    public void file_not_on_this_device_is_previewed_online() {
        String name = "notes-" + UUID.randomUUID() + ".txt";
        String mediaId = "file-" + UUID.randomUUID();
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", file(name, 45, mediaId, 0));
        // The server holds 45 lines for the online preview to fetch.
        MediaEndpoints.put(mediaId, String.join("\n", Collections.nCopies(45, "line")).getBytes(StandardCharsets.UTF_8));
        FileStatusView view = open(chat, name);
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_prieview_group).getVisibility());

        view.findViewById(R.id.preview_online).performClick();
        com.selnotro.atwork.component.viewPager.ViewPagerFixed pages = view.findViewById(R.id.preview_file_pager);
        await("pages", () -> View.VISIBLE == pages.getVisibility());
        // The 45 lines show as two preview pages, and the detail group is hidden.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(View.GONE, view.findViewById(R.id.file_detail_group).getVisibility());
    }

    /**
     * An expired file offers no download and says so; a download the server can't serve fails
     * with a toast and offers the download again; a file without media id is not fetched.
     */
    @Test
    public void expired_missing_and_unfetchable_files() throws Exception {
        String tag = UUID.randomUUID().toString();
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        // An expired_time one second in the past makes the file already expired.
        ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), file("expired-" + tag + ".txt", 2048, "file-gone", System.currentTimeMillis() - 1000));
        // Nothing is put into MediaEndpoints for this media id, so its download fails.
        ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), file("missing-" + tag + ".txt", 10, "file-" + tag, 0));
        // A null mediaId leaves media_id out of the body.
        ChatDetailActivity chat = ChatTestSupport.openChat(main, "bob", file("no-media-" + tag + ".txt", 10, null, 0));

        FileStatusView view = open(chat, "expired-" + tag + ".txt");
        assertEquals(View.GONE, view.findViewById(R.id.file_transfer_re_send).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.overdue_time_hint).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.title_bar_main_more_btn).getVisibility());

        FileStatusView missing = open(chat, "missing-" + tag + ".txt");
        missing.findViewById(R.id.file_transfer_re_send).performClick();
        // The failure shows as a toast with the download_file_fail text.
        await("failed", () -> app.getString(R.string.download_file_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, missing.findViewById(R.id.file_transfer_re_send).getVisibility());
        // the failure is stored, not the download it started
        String missingId = fileMessage(missing).deliveryId;
        await("failure stored", () -> FileStatus.DOWNLOAD_FAIL == ((FileTransferChatMessage) BaseMessageDao.getInstance().queryMessage(missingId)).fileStatus);

        FileStatusView noMedia = open(chat, "no-media-" + tag + ".txt");
        noMedia.findViewById(R.id.file_transfer_re_send).performClick();
        // Without a media id no download starts, and the toast shows at once, with no wait.
        assertEquals(app.getString(R.string.not_allowed_download), ShadowToast.getTextOfLatestToast());
    }

    /** A file message as bob sends it to alice; expiredTime 0: none. */
    private static JsonObject file(String name, long size, String mediaId, long expiredTime) {
        // Starts from a text message and replaces its type and body.
        JsonObject message = ChatTestSupport.text("u-alice", "");
        message.addProperty("type", "FILE");
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("size", size);
        if (null != mediaId) {
            body.addProperty("media_id", mediaId);
        }
        // file_type is the part after the last dot: "report-x.pdf" gives "pdf"; with no dot,
        // lastIndexOf gives -1 and the whole name is used.
        body.addProperty("file_type", name.substring(name.lastIndexOf('.') + 1));
        // 0 leaves expired_time out, so the file does not expire.
        if (0 != expiredTime) {
            body.addProperty("expired_time", expiredTime);
        }
        message.add("body", body);
        return message;
    }

    /** The chat's more panel -> file -> the phone file picked (written to Download first); run the result to send it. */
    private static Runnable pickFile(ChatDetailActivity chat, String name, byte[] content) throws Exception {
        // The file is written under Download in external storage before the picker opens, so it is
        // there to be picked.
        File local = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), content);
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_more_file).performClick();
        // The picker is started for a result; its intent is built into FileSelectActivity here.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        FileSelectTest.pickDocuments(picker, name);
        picker.findViewById(R.id.title_bar_send).performClick();
        // The result is handed back later, so the caller chooses when the send begins, for example
        // inside a held server lock.
        return () -> shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Taps the file bubble (closing a file screen still open) and returns the file screen it shows. */
    private static FileStatusView open(ChatDetailActivity chat, String name) {
        // A file screen still shown is dismissed first, so the FILE_DIALOG found afterwards is the
        // one this tap opened.
        Fragment shown = chatFragment(chat).getChildFragmentManager().findFragmentByTag("FILE_DIALOG");
        if (null != shown) {
            ((FileDialogFragment) shown).dismiss();
            AppTestHelper.idle();
        }
        findText(chat.findViewById(R.id.chat_detail_list), name).performClick();
        AppTestHelper.idle();
        return (FileStatusView) chatFragment(chat).getChildFragmentManager().findFragmentByTag("FILE_DIALOG").getView();
    }

    private static Fragment chatFragment(ChatDetailActivity chat) {
        // The first fragment of the chat screen is taken as the chat fragment that hosts
        // FILE_DIALOG.
        return chat.getSupportFragmentManager().getFragments().get(0);
    }

    private static FileTransferChatMessage fileMessage(FileStatusView view) throws Exception {
        // The screen's message is not exposed, so it is read from the private field.
        Field field = FileStatusView.class.getDeclaredField("mFileMessage");
        field.setAccessible(true);
        return (FileTransferChatMessage) field.get(view);
    }

    /** The file bubble (its clickable body) showing text, laid out. */
    private static View findText(ListView list, String text) {
        // The list is laid out again on each try because rows only exist after layout; the second
        // find reuses that layout.
        await("bubble", () -> null != find(layout(list), text));
        return find(list, text);
    }

    private static ListView layout(ListView list) {
        // An exact 1080 by 4000 layout gives the list room to create many rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View find(View view, String text) {
        // A file row matches only on its exact file name and is not searched further.
        if (view instanceof ChatFileItemView) {
            return ((TextView) view.findViewById(R.id.chat_file_name)).getText().toString().equals(text) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean bobReceived(String mediaId) {
        String token = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // The same poll as ChatScreenTest uses, run with a fresh token for bob.
        String result = HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getPollMessagesUrl(), token, 0)).result;
        for (JsonElement message : JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("messages")) {
            JsonObject body = message.getAsJsonObject().getAsJsonObject("body");
            // Matching on the media id picks out the message from the resend.
            if (body.has("media_id") && mediaId.equals(body.get("media_id").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
