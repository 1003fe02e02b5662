/*
 * Drives the bing compose screen, opened from the bing list that BingTestSupport shows for alice.
 * A local HttpServer on a free port serves pages titled after their path, so links added to a bing
 * have titles to fetch. Helpers tap the screen's buttons and work its child screens, either by
 * building them from the intents it starts and feeding back their results, or by finding its
 * dialogs by fragment tag. Tests then check toasts, the fragment's link, attachment and upload
 * state, and, after sending, what bob and carol read back from the server's bings API. setUp
 * starts the site, and tearDown stops it and clears the chat support state.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.modules.bing.activity.BingComposeActivity;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.component.BingUrlTranslateDialog;
import com.selnotro.atwork.modules.bing.fragment.BingComposeFragment;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.FileSelectTest;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.stubserver.MediaEndpoints;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new bing written from the main screen's bing entry (receivers, a link from a web
 * address, a file attachment) and sent to the server; the checks the compose screen makes before
 * sending and before adding more links or attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class BingComposeTest {

    private Application app;
    private BingComposeActivity activity;
    /**
     * The fragment in the activity's fragment_container, set in openCompose; the link and
     * attachment counts and the upload state are read from it.
     */
    private BingComposeFragment compose;
    /** A web site whose pages are titled after their path. */
    private HttpServer site;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which addLink reads back through getAddress;
        // a backlog of 0 takes the default.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            // The title is the request path without its leading slash, so a request for /Notice
            // returns a page titled Notice.
            byte[] html = ("<html><head><title>" + exchange.getRequestURI().getPath().substring(1) + "</title></head><body>page</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, and closing the exchange
            // ends the response.
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        site.start();
    }

    @After
    public void tearDown() {
        // stop(0) shuts the site down without waiting for exchanges that are still open.
        site.stop(0);
        ChatTestSupport.tearDown();
    }

    /** Login screen -> main screen -> fab's bing entry -> bing list -> new bing. */
    private void openCompose() {
        // Toasts are reset so that a test's toast checks see only this screen's toasts.
        ShadowToast.reset();
        Activity list = BingTestSupport.openList(BingTestSupport.main("alice"));
        list.findViewById(R.id.iv_bing_new).performClick();
        // The intent started by the new-bing tap is used to build the compose screen.
        activity = Robolectric.buildActivity(BingComposeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        compose = (BingComposeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Receivers -> the contact picker: tick them, OK; the picker's result comes back to the compose screen. */
    private void pickReceivers(String... userIds) {
        activity.findViewById(R.id.rl_receiver).performClick();
        // The receivers tap starts the picker for a result, and its intent builds a real
        // UserSelectActivity.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, pick.intent).setup().get();
        ContactTestHelper.pick(picker, userIds);
        picker.findViewById(R.id.user_select_confirm).performClick();
        // The picker's result code and data go back to the compose screen as if the picker had
        // finished.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The attachment button's menu: its entry at index. */
    private void attachmentMenu(int index) {
        activity.findViewById(R.id.iv_attachment).performClick();
        AppTestHelper.idle();
        // The menu is a DialogFragment tagged TEXT_POP_DIALOG in the compose fragment's child
        // manager, and it can be found only after idling.
        DialogFragment menu = (DialogFragment) compose.getChildFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        LinearLayout entries = menu.getView().findViewById(R.id.chat_popup_items);
        // A negative index counts from the end: with four entries, -1 picks index 3.
        entries.getChildAt(index < 0 ? entries.getChildCount() + index : index).performClick();
    }

    /** Attachment -> Files: the files picked in the file picker. */
    private void attachFiles(String... names) {
        // Entry 2 of the attachment menu opens the file picker.
        attachmentMenu(2);
        BingTestSupport.pickFiles(activity, names);
    }

    /** The link button -> the web address dialog: the site's page at path becomes a link. */
    private View typeLink(String url) {
        activity.findViewById(R.id.iv_link).performClick();
        AppTestHelper.idle();
        // The web address dialog is the child fragment tagged LinkTranslatePop; its URL box is
        // filled in and submitted.
        View view = ((BingUrlTranslateDialog) compose.getChildFragmentManager().findFragmentByTag("LinkTranslatePop")).getView();
        ((EditText) view.findViewById(R.id.et_input_url)).setText(url);
        view.findViewById(R.id.tv_submit).performClick();
        // The dialog's view is returned so that a test can type a new address after one is
        // refused.
        return view;
    }

    private void addLink(String path) {
        // The count before the submit is the baseline, and the await passes once there is exactly
        // one more link.
        int links = compose.countHyperlinks();
        typeLink("http://127.0.0.1:" + site.getAddress().getPort() + "/" + path);
        await("link " + path, () -> links + 1 == compose.countHyperlinks());
    }

    private void send() {
        // The title bar's right text acts as the send button.
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
    }

    @Test
    public void compose_and_send_a_bing_with_a_link_and_an_attachment() {
        openCompose();
        pickReceivers("u-bob", "u-carol");
        // Two receivers show as the first name plus a count.
        assertEquals("Bob Li and others (2)", ((TextView) activity.findViewById(R.id.tv_receiver_label)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_input)).setText("evacuate floor 3");
        addLink("Notice");
        attachFiles("plan.txt");
        // the upload is still running: sending waits for it
        send();
        assertEquals(app.getString(R.string.bing_attach_uploading_warning), ShadowToast.getTextOfLatestToast());
        await("upload", () -> !compose.hasUploadingAttachment());

        // Once the upload has ended, sending finishes the screen and starts the bing list.
        send();
        await("sent", () -> activity.isFinishing());
        assertEquals(BingListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // bob and carol find it on the server with its receivers, link and attachment
        JsonObject body = null;
        // Each receiver reads a page of size one, the newest bing, and finds the text; body keeps
        // carol's copy for the checks after the loop.
        for (String user : new String[]{"bob", "carol"}) {
            String token = ChatTestSupport.tokenOf(user, user + "-pass-1");
            String page = HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "bings?size=1&access_token=" + token).result;
            body = JsonParser.parseString(page).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("messages")
                    .get(0).getAsJsonObject().getAsJsonObject("body");
            assertEquals("evacuate floor 3", body.get("content").getAsString());
        }
        // In the members array, carol is at index 1.
        assertEquals("u-carol", body.getAsJsonArray("members").get(1).getAsJsonObject().get("user_id").getAsString());
        assertEquals("Notice", body.getAsJsonArray("hyperlinks").get(0).getAsJsonObject().get("title").getAsString());
        JsonObject attachment = body.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("plan.txt", attachment.get("name").getAsString());
        // The attachment's media id refers to uploaded bytes held by the media endpoints, and
        // those bytes are not empty.
        assertTrue(0 < MediaEndpoints.media(attachment.get("media_id").getAsString()).length);
    }

    @Test
    public void the_file_picker_keeps_to_the_attachment_slots_left() throws IOException {
        openCompose();
        String[] names = new String[6];
        // Six files are written to the Download folder of external storage, one more than the five
        // the picker accepts.
        for (int i = 0; i < names.length; i++) {
            names[i] = "slot-" + i + ".txt";
            File file = new File(Environment.getExternalStorageDirectory(), "Download/" + names[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), names[i].getBytes(StandardCharsets.UTF_8));
        }
        attachmentMenu(2);
        Activity picker = Robolectric.buildActivity(FileSelectActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();

        // Picking all six stops at five: the sixth pick is refused with a toast, and the send
        // button reads 5/5.
        FileSelectTest.pickDocuments(picker, names);
        assertEquals("Send (5/5)", ((TextView) picker.findViewById(R.id.title_bar_send)).getText().toString());
        assertEquals("You can pick at most 5 files", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((FileSelectActivity) picker).selectedFileList.size());
    }

    @Test
    public void url_becomes_an_article_link() {
        openCompose();
        // not a web address: nothing is fetched
        View view = typeLink("not a url");
        assertEquals(app.getString(R.string.please_input_legal_url), ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.et_input_url)).setText("http://127.0.0.1:" + site.getAddress().getPort() + "/drill");
        view.findViewById(R.id.tv_submit).performClick();
        // On success the dialog closes and the link appears as the one item in the media list.
        await("article", () -> 1 == compose.countHyperlinks());
        assertNull(compose.getChildFragmentManager().findFragmentByTag("LinkTranslatePop"));
        RecyclerView items = activity.findViewById(R.id.rv_media);
        assertEquals(1, items.getAdapter().getItemCount());
    }

    @Test
    public void checks_before_sending_and_adding() {
        openCompose();
        // no text: nothing happens; text without receivers: refused
        send();
        assertNull(ShadowToast.getLatestToast());
        ((EditText) activity.findViewById(R.id.et_input)).setText("hello");
        send();
        // With text but no receivers, sending shows a toast and the screen stays open after
        // idling.
        assertNotNull(ShadowToast.getLatestToast());
        AppTestHelper.idle();
        assertFalse(activity.isFinishing());

        // Five links and five finished uploads fill both limits; after that the link and
        // attachment buttons answer with their limit toasts, and the link dialog does not open.
        for (int i = 0; i < 5; i++) {
            addLink("page-" + i);
        }
        attachFiles("f0.txt", "f1.txt", "f2.txt", "f3.txt", "f4.txt");
        await("uploads", () -> !compose.hasUploadingAttachment());
        activity.findViewById(R.id.iv_link).performClick();
        assertEquals(app.getString(R.string.bing_link_max_tip), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_attachment).performClick();
        assertEquals(app.getString(R.string.bing_attachment_max_tip), ShadowToast.getTextOfLatestToast());
        Fragment urlDialog = compose.getChildFragmentManager().findFragmentByTag("LinkTranslatePop");
        assertNull(urlDialog);
    }

    @Test
    public void voice_mode_hides_the_text_box() {
        openCompose();
        activity.findViewById(R.id.tv_audio_input_mode).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_audio_record).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.et_input).getVisibility());
    }

    @Test
    public void attachment_picked_from_the_dropbox() {
        openCompose();
        // -1 is the last entry of the attachment menu, which starts the dropbox picker.
        attachmentMenu(-1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is told it may select at most 5 items.
        assertEquals(5, pick.intent.getIntExtra("KEY_INTENT_SELECT_MAX", 0));

        // the dropbox in send mode: open the folder, pick its file, send it back
        SaveToDropboxActivity dropbox = Robolectric.buildActivity(SaveToDropboxActivity.class, pick.intent).setup().get();
        ListView rows = dropbox.findViewById(R.id.folder_select_list);
        await("folders", () -> 1 <= rows.getAdapter().getCount());
        // Row 0 of the top level is opened, and the await holds until the listing is a single
        // entry named q1.
        rows.performItemClick(null, 0, 0);
        await("q1", () -> 1 == rows.getAdapter().getCount() && "q1".equals(((Dropbox) rows.getAdapter().getItem(0)).mFileName));
        // Tapping the file's row adds it to the static selectedDropboxes set.
        rows.performItemClick(null, 0, 0);
        assertEquals(1, DropboxBaseActivity.selectedDropboxes.size());
        dropbox.findViewById(R.id.folder_select_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dropbox).getResultCode());

        // After the result the compose screen holds one attachment with no upload running, and the
        // static selection has been emptied.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(dropbox).getResultCode(), shadowOf(dropbox).getResultIntent());
        assertEquals(1, compose.countAttachments());
        assertFalse(compose.hasUploadingAttachment());
        assertTrue(DropboxBaseActivity.selectedDropboxes.isEmpty());
    }
}
