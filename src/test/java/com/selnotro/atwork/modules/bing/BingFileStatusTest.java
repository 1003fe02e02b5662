package com.selnotro.atwork.modules.bing;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.fragment.FileStatusDialogFragment;
import com.selnotro.stubserver.MediaEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E11 a bing attachment's file screen (FileStatusDialogFragment with CommonFileStatusView), shown
 * as the bing detail screen shows it: download, share, and the checks it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BingFileStatusTest {

    private Application app;

    private FragmentActivity host;

    private final List<FileStatusInfo> updates = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        ShadowToast.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void e11_bing_attachment_downloads_and_is_shared_from_its_screen() throws Exception {
        byte[] content = ("site plan " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        BingAttachment attachment = attachment("file-" + UUID.randomUUID(), content.length);
        MediaEndpoints.put(attachment.mMediaId, content);
        View view = show(attachment);
        TextView download = view.findViewById(R.id.file_transfer_re_send);
        assertEquals("Download (" + content.length + " B)", download.getText().toString());

        download.performClick();
        AppTestHelper.waitFor(() -> FileStatus.DOWNLOADED == attachment.getFileStatus());
        assertArrayEquals(content, Files.readAllBytes(new File(attachment.getPath()).toPath()));
        assertTrue(updates.contains(attachment));
        assertEquals(View.GONE, download.getVisibility());

        view.findViewById(R.id.file_transfer_share_with_others).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    /** A running upload shows only its progress; a media the server can't serve fails and offers the download again; no media id, no download. */
    @Test
    public void upload_running_download_failure_and_missing_media() {
        BingAttachment uploading = attachment(null, 4096);
        uploading.mMsgId = UUID.randomUUID().toString();
        uploading.mStatus = FileStatus.SENDING;
        View view = show(uploading);
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_transfer_download_progress_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.file_transfer_cancel).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.file_transfer_re_send).getVisibility());

        BingAttachment gone = attachment("file-" + UUID.randomUUID(), 10);
        view = show(gone);
        view.findViewById(R.id.file_transfer_re_send).performClick();
        AppTestHelper.waitFor(() -> FileStatus.DOWNLOAD_FAIL == gone.getFileStatus());
        assertEquals(app.getString(R.string.download_file_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_transfer_re_send).getVisibility());

        BingAttachment noMedia = attachment(null, 10);
        view = show(noMedia);
        view.findViewById(R.id.file_transfer_re_send).performClick();
        assertEquals(app.getString(R.string.not_allowed_download), ShadowToast.getTextOfLatestToast());
        assertEquals(FileStatus.SENDED, noMedia.getFileStatus());
    }

    private static BingAttachment attachment(String mediaId, long size) {
        BingAttachment attachment = new BingAttachment();
        attachment.mMediaId = mediaId;
        attachment.mName = "plan-" + UUID.randomUUID() + ".pdf";
        attachment.mFileSize = size;
        return attachment;
    }

    private View show(BingAttachment attachment) {
        FileStatusDialogFragment dialog = new FileStatusDialogFragment();
        dialog.setData("atwork", attachment);
        dialog.setUpdateFileDataListener(updates::add);
        dialog.show(host.getSupportFragmentManager(), "FILE_DIALOG");
        AppTestHelper.idle();
        return dialog.getView();
    }
}
