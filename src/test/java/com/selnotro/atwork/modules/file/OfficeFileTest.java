/*
 * Runs three paths into OfficeViewActivity under Robolectric and checks which preview it shows. A
 * document downloaded from the dropbox file detail gets a TbsReaderView, with the image preview
 * and watermark hidden. A PNG sent as a file in a group chat gets the image preview. An intent
 * built with the "email" source, after a login that saw email_watermark set to SHOW, gets a
 * watermark background. Every started viewer intent goes through open(), and png() writes the
 * image both chat and viewer read.
 */
package com.selnotro.atwork.modules.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.ChatFileItemView;
import com.selnotro.atwork.modules.dropbox.DropboxTestHelper;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.activity.OfficeViewActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.StubData;
import com.selnotro.watermark.util.WatermarkHelper;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview a file opens in (alice logs in on the login screen): a document from the
 * dropbox's file detail in the TBS reader, an image sent as a file in a group chat in the zoomable
 * view.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeFileTest {

    /**
     * JUnit runs this after every test, including failed ones, so the chat test cleanup in
     * ChatTestSupport always runs before the next test.
     */
    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private static Activity open(Intent intent) {
        // buildActivity below builds OfficeViewActivity whatever the intent names, so without this
        // check the test would pass even if the click had started some other screen.
        assertEquals(OfficeViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; idle() then drains posted work so the preview
        // views are settled before the caller reads their visibility.
        Activity activity = Robolectric.buildActivity(OfficeViewActivity.class, intent).setup().get();
        AppTestHelper.idle();
        return activity;
    }

    private static String png() throws IOException {
        // Writes to a fixed name at the storage root, overwriting any earlier copy; the picker
        // later finds the file by the name "photo.png", and the viewer gets the returned absolute
        // path.
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        // try-with-resources closes the stream, so the PNG bytes are on disk before the picker
        // lists the file or the viewer opens it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The chat's file bubble of the named file, once it shows. */
    private static View bubble(ChatDetailActivity chat, String name) {
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // Sending the file is asynchronous, so this polls until a file-message row with this exact
        // name is in the list; the row is looked up again below because the lambda's result is not
        // kept.
        AppTestHelper.waitFor(() -> null != MainScreen.row(list, item -> item instanceof FileTransferChatMessage && name.equals(((FileTransferChatMessage) item).name)));
        return fileItem(MainScreen.row(list, item -> item instanceof FileTransferChatMessage && name.equals(((FileTransferChatMessage) item).name)));
    }

    /**
     * Depth-first search for the first ChatFileItemView under view; if nothing under it matches,
     * the view itself comes back, so the caller may get a plain row. Example: a row holding a
     * LinearLayout that holds the item recurses twice and returns the item.
     */
    private static View fileItem(View view) {
        // The loop stops descending once view is itself a ChatFileItemView or is not a ViewGroup.
        for (int i = 0; !(view instanceof ChatFileItemView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = fileItem(((ViewGroup) view).getChildAt(i));
            // A child with no match hands back itself; that is dropped and the next child is
            // tried.
            if (found instanceof ChatFileItemView) {
                return found;
            }
        }
        return view;
    }

    @Test
    public void preview_an_office_document_or_an_image() throws IOException {
        // my files -> Reports -> q1.txt: downloaded, then opened
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        Activity dropbox = DropboxTestHelper.openDropbox(main);
        DropboxTestHelper.tap(dropbox, "Reports");
        Activity detail = DropboxTestHelper.tap(dropbox, "q1");
        // The open-local button only becomes visible once the download started here completes,
        // hence the wait that follows.
        detail.findViewById(R.id.download_function).performClick();
        View openLocal = detail.findViewById(R.id.file_transfer_open_local);
        AppTestHelper.waitFor(() -> View.VISIBLE == openLocal.getVisibility());
        openLocal.performClick();
        Activity document = open(shadowOf(detail).getNextStartedActivity());
        FrameLayout reader = document.findViewById(R.id.fl_tbs_reader_view);
        // A document renders through the TBS reader placed as the frame's first child.
        assertTrue(reader.getChildAt(0) instanceof TbsReaderView);
        assertEquals(View.GONE, document.findViewById(R.id.iv_preview).getVisibility());
        // This intent carries no "email" source, so no watermark is expected.
        assertEquals(View.GONE, document.findViewById(R.id.watermark_bg).getVisibility());

        // an image sent as a file in the Lunch group, opened from its bubble
        png();
        ChatDetailActivity chat = MainScreen.openGroup(main, "d-lunch");
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_more_file).performClick();
        // The chat starts the file picker for a result. The test builds the picker itself, then
        // hands its result code and intent back to the chat, as the system would.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        FileSelectTest.pickFromStorage(picker, "photo.png");
        picker.findViewById(R.id.title_bar_send).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        bubble(chat, "photo.png").performClick();
        AppTestHelper.idle();
        // Tapping the bubble shows a fragment tagged FILE_DIALOG in the child manager of the
        // chat's first fragment; its view holds the open-local button.
        View file = ((FragmentActivity) chat).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("FILE_DIALOG").getView();
        file.findViewById(R.id.file_transfer_open_local).performClick();
        Activity image = open(shadowOf(chat).getNextStartedActivity());
        assertEquals(View.VISIBLE, image.findViewById(R.id.iv_preview).getVisibility());
    }

    /**
     * The mail library (not in the app, an outside program) opens an attachment with the source
     * "email": it carries the watermark where the domain says show.
     */
    @Test
    public void a_file_the_mail_library_opens_carries_the_watermark_the_domain_asks_for() throws IOException {
        StubData server = AppTestHelper.startServer().data();
        // Set before the login so the settings the app loads at login include SHOW.
        server.setDomainSetting("email_watermark", "SHOW");
        try {
            MainScreen.open("alice", "alice-pass-1");
        } finally {
            // Put back in finally so the setting cannot carry into later logins, even if the login
            // throws.
            server.setDomainSetting("email_watermark", "");
        }
        // getIntent builds the viewer intent directly, the way the mail library opens an
        // attachment, with the source "email".
        View watermark = open(OfficeViewActivity.getIntent(RuntimeEnvironment.getApplication(), png(), "email")).findViewById(R.id.watermark_bg);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // Checks the background is the watermark drawable itself, not just some background.
        assertTrue(watermark.getBackground() instanceof WatermarkHelper.WatermarkDrawable);
    }
}
