/*
 * Checks the file screen of a bing attachment. setUp stores one file on the stub media server,
 * posts a bing from bob to alice with three attachments and opens alice's detail screen for it.
 * Each test then calls open with an attachment name to tap its row and get the dialog's view. The
 * first test downloads the served file, reads it back from the stored attachment and shares it.
 * The second covers a media id the server never received and an attachment with no media id. open
 * needs detail and bingId from setUp, and the toast checks need the reset at the end of setUp.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.image.ImageTestSupport;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.MediaEndpoints;
import com.velbevan.db.service.dao.BingDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A bing attachment's file screen (FileStatusDialogFragment with CommonFileStatusView), opened
 * from the attachment's row on the bing's detail screen: download, share, and the checks it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BingFileStatusTest {

    private Application app;
    private FragmentActivity detail;
    private String bingId;
    /**
     * A random suffix makes the bytes different on each run. Its length is also the size shown on
     * the download button.
     */
    private final byte[] content = ("site plan " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);

    /** Bob's bing to alice with three files: one he uploaded, one whose media the server lost, one never uploaded. */
    @Before
    public void setUp() throws Exception {
        ImageTestSupport.resetFileProvider();
        app = RuntimeEnvironment.getApplication();
        MainActivity main = BingTestSupport.main("alice");
        String mediaId = "file-" + UUID.randomUUID();
        // Only this media id is registered with the stub server. gone.pdf gets a fresh random id
        // that is never put, so its download fails.
        MediaEndpoints.put(mediaId, content);
        JsonObject request = BingTestSupport.textBing("see the plans", "u-alice");
        JsonArray attachments = new JsonArray();
        // The declared size matches the served bytes, so the button label shows the real length.
        attachments.add(attachment(mediaId, "plan.pdf", content.length));
        attachments.add(attachment("file-" + UUID.randomUUID(), "gone.pdf", 10));
        // Gson's addProperty with a null String stores a JSON null, so local.pdf carries no usable
        // media id.
        attachments.add(attachment(null, "local.pdf", 10));
        request.add("attachments", attachments);
        bingId = BingTestSupport.postBing(ChatTestSupport.tokenOf("bob", "bob-pass-1"), request);
        detail = BingTestSupport.openDetail(main, bingId);
        // Clears toasts raised while the detail screen opened, so getTextOfLatestToast only sees
        // toasts from the test's own taps.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /**
     * Builds one entry of the request's attachments array from a media id, a display name and a
     * byte size.
     */
    private static JsonObject attachment(String mediaId, String name, long size) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("media_id", mediaId);
        attachment.addProperty("name", name);
        attachment.addProperty("size", size);
        return attachment;
    }

    /** Taps the attachment's row: the file screen it opens. */
    private View open(String name) {
        RecyclerView rows = detail.findViewById(R.id.rv_media);
        // A fixed 1080x1000 measure and layout makes the RecyclerView bind its rows. Without it
        // getChildCount is 0 and no row gets clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches on a substring of the row's text and clicks every row that matches, not only
            // the first.
            if (MainScreen.text(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
            }
        }
        // Lets the dialog fragment's transaction run before the fragment lookup below.
        AppTestHelper.idle();
        // The dialog sits in the child fragment manager of the activity's first fragment under the
        // tag FILE_DIALOG. If no row matched, the lookup finds nothing and this line throws.
        return ((BingDetailActivity) detail).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("FILE_DIALOG").getView();
    }

    @Test
    public void bing_attachment_downloads_and_is_shared_from_its_screen() throws Exception {
        View view = open("plan.pdf");
        TextView download = view.findViewById(R.id.file_transfer_re_send);
        // The content is "site plan " (10 bytes) plus a 36-character UUID, 46 bytes in all. So the
        // expected label is "Download (46 B)".
        assertEquals("Download (" + content.length + " B)", download.getText().toString());

        download.performClick();
        AppTestHelper.waitFor(() -> View.GONE == download.getVisibility());
        // the bing is kept with its downloaded file (stored after the button hides)
        AppTestHelper.waitFor(() -> FileStatus.DOWNLOADED == BingDao.getInstance().queryBing(bingId).mAttachList.get(0).getFileStatus());
        // Reads the attachment again only after the stored status reaches DOWNLOADED, so its path
        // points at the finished file.
        BingAttachment kept = BingDao.getInstance().queryBing(bingId).mAttachList.get(0);
        assertArrayEquals(content, Files.readAllBytes(new File(kept.getPath()).toPath()));

        view.findViewById(R.id.file_transfer_share_with_others).performClick();
        // Share starts a chooser. The actual send intent is wrapped in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    /** A media the server can't serve fails and offers the download again; no media id, no download. */
    @Test
    public void download_failure_and_missing_media() {
        View view = open("gone.pdf");
        view.findViewById(R.id.file_transfer_re_send).performClick();
        // The failure comes back asynchronously, so the test polls until the toast text equals the
        // download_file_fail string.
        AppTestHelper.waitFor(() -> app.getString(R.string.download_file_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_transfer_re_send).getVisibility());

        view = open("local.pdf");
        view.findViewById(R.id.file_transfer_re_send).performClick();
        // Unlike the failed download, this toast is checked right after the click with no wait.
        // The refusal must happen synchronously.
        assertEquals(app.getString(R.string.not_allowed_download), ShadowToast.getTextOfLatestToast());
        // In both cases the download button stays visible so the user can try again.
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_transfer_re_send).getVisibility());
    }
}
