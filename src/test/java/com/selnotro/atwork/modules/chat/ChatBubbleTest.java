package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.RightFileChatDetailItem;
import com.selnotro.atwork.modules.file.activity.OfficeViewActivity;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * C2 the login user's own bubbles: a file (name, on the device; a tap shows it in the app's
 * preview) and an audio-meeting notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleTest {

    @Test
    public void c2_own_file_bubble_opens_the_file() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        File file = new File(app.getFilesDir(), "minutes.txt");
        Files.write(file.toPath(), "minutes of the weekly meeting".getBytes());
        FileTransferChatMessage message = new FileTransferChatMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = "u-alice";
        message.to = "u-bob";
        message.name = "minutes.txt";
        message.filePath = file.getPath();
        message.chatStatus = ChatStatus.Sended;
        message.fileStatus = com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus.SENDED;
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(message));

        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, "u-bob")).setup().get();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        RightFileChatDetailItem[] row = new RightFileChatDetailItem[1];
        AppTestHelper.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof RightFileChatDetailItem) {
                    row[0] = (RightFileChatDetailItem) list.getChildAt(i);
                }
            }
            return null != row[0];
        });
        assertEquals("minutes.txt", ((TextView) row[0].findViewById(R.id.chat_file_name)).getText().toString());
        assertEquals(app.getString(R.string.file_status_local), ((TextView) row[0].findViewById(R.id.chat_file_status)).getText().toString());

        // the tap opens the file's screen, whose preview button opens it
        row[0].findViewById(R.id.chat_right_file_line).performClick();
        AppTestHelper.idle();
        View fileScreen = chat.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("FILE_DIALOG").getView();
        fileScreen.findViewById(R.id.file_transfer_open_local).performClick();
        android.content.Intent preview = shadowOf(chat).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals(OfficeViewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void c2_own_audio_meeting_notice() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        com.selnotro.atwork.infrastructure.newmessage.post.chat.ESpaceChatMessage meeting = new com.selnotro.atwork.infrastructure.newmessage.post.chat.ESpaceChatMessage();
        meeting.deliveryId = UUID.randomUUID().toString();
        meeting.deliveryTime = System.currentTimeMillis();
        meeting.from = "u-alice";
        meeting.to = "u-carol";
        meeting.mIsActivity = true;
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(meeting));

        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, "u-carol")).setup().get();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        AppTestHelper.waitFor(() -> 0 < list.getCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals(com.selnotro.atwork.modules.chat.component.chat.RightESpaceChatItemView.class, row.getClass());
        assertEquals("u-alice started an audio meeting", ((TextView) row.findViewById(R.id.chat_right_text_content)).getText().toString());
    }
}
