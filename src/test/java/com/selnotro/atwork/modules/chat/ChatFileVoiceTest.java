/*
 * Drives the chat screen's file entry end to end. A PDF is written to external storage, picked in
 * FileSelectActivity, and the picker's result intent is fed back to the chat. The test then waits
 * for the message to reach Sended and checks its file type and the bytes stored under its media
 * id. Finally it taps the right-side bubble and the file dialog's open button, and expects
 * OfficeViewActivity to start. The find helper reads the chat list's adapter, so each check works
 * on what the screen holds.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.RightFileChatDetailItem;
import com.selnotro.atwork.modules.file.FileSelectTest;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.activity.OfficeViewActivity;
import com.selnotro.stubserver.MediaEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen's file entry: a file picked on the picker's screen is uploaded and sent; its
 * own bubble shows it is on the device and opens it in the app's preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFileVoiceTest {

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /**
     * Walks the chat list adapter and returns the first FileTransferChatMessage whose name equals
     * name. It returns null when there is none yet, which the wait below reads as not sent.
     */
    private static FileTransferChatMessage find(ChatDetailActivity chat, String name) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_detail_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FileTransferChatMessage && name.equals(((FileTransferChatMessage) adapter.getItem(i)).name)) {
                return (FileTransferChatMessage) adapter.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void a_picked_file_is_uploaded_sent_and_opened_from_its_bubble() throws Exception {
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", ChatTestSupport.text("u-alice", "the plan? " + UUID.randomUUID()));
        // A random name keeps this file and its bubble apart from files any other run left in
        // Download.
        String name = "plan-" + UUID.randomUUID() + ".pdf";
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        // mkdirs creates Download when it is missing; its result is not checked, so an existing
        // folder is fine.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "the plan".getBytes());
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_more_file).performClick();
        // The picker is started for result, and its intent is used both to build the picker and to
        // hand the result back.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        FileSelectTest.pickDocuments(picker, name);
        picker.findViewById(R.id.title_bar_send).performClick();
        // The picker's result intent is delivered to the chat by hand with RESULT_OK, as the chat
        // would receive it on return.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The first find guards the second against null; the wait ends only when the message is
        // listed and its status is Sended.
        AppTestHelper.waitFor(() -> null != find(chat, name) && ChatStatus.Sended == find(chat, name).chatStatus);
        FileTransferChatMessage sent = find(chat, name);
        assertEquals(FileData.FileType.File_Pdf, sent.fileType);
        // Reading the bytes back under the message's mediaId shows that the file's content reached
        // the server, not only the message.
        assertArrayEquals("the plan".getBytes(), MediaEndpoints.media(sent.mediaId));

        RightFileChatDetailItem row = ChatTestSupport.row(chat.findViewById(R.id.chat_detail_list), RightFileChatDetailItem.class, name);
        // The sender's bubble is expected to show the local-file status, since the file was picked
        // from the device.
        assertEquals(chat.getString(R.string.file_status_local), ((TextView) row.findViewById(R.id.chat_file_status)).getText().toString());
        // the tap opens the file's screen, whose preview button opens it
        row.findViewById(R.id.chat_right_file_line).performClick();
        // Lets the click's posted work run so the file dialog fragment exists before it is looked
        // up by tag.
        AppTestHelper.idle();
        // The dialog is a child fragment tagged FILE_DIALOG of the activity's first fragment;
        // get(0) assumes the chat fragment is first in that list.
        chat.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("FILE_DIALOG").getView()
                .findViewById(R.id.file_transfer_open_local).performClick();
        // The open button is expected to start the in-app preview; the started intent's component
        // class name is compared.
        assertEquals(OfficeViewActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
