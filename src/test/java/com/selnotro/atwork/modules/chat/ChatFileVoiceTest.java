package com.selnotro.atwork.modules.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.stubserver.MediaEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen's file and voice entries: a picked file is uploaded and sent; holding the voice
 * button records (a silent recording is not sent); a received voice message plays when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFileVoiceTest {

    @Before
    public void setUp() {
        AppTestHelper.loginAs(RuntimeEnvironment.getApplication(), "alice", "alice-pass-1");
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
        com.selnotro.atwork.modules.main.activity.MainActivity.resetState();
    }

    private static ChatDetailActivity openChat() {
        return Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "u-bob")).setup().get();
    }

    private static <T> T find(ChatDetailActivity chat, Class<T> kind) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_detail_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (kind.isInstance(adapter.getItem(i))) {
                return kind.cast(adapter.getItem(i));
            }
        }
        return null;
    }

    @Test
    public void c2_a_picked_file_is_uploaded_and_sent() throws Exception {
        ChatDetailActivity chat = openChat();
        File file = new File(chat.getFilesDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("the plan".getBytes());
        }
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_more_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        FileData picked = new FileData();
        picked.title = file.getName();
        picked.filePath = file.getPath();
        picked.size = file.length();
        ArrayList<FileData> files = new ArrayList<>();
        files.add(picked);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(FileSelectActivity.RESULT_FILE_LIST, files));

        AppTestHelper.waitFor(() -> null != find(chat, FileTransferChatMessage.class)
                && ChatStatus.Sended == find(chat, FileTransferChatMessage.class).chatStatus);
        FileTransferChatMessage sent = find(chat, FileTransferChatMessage.class);
        assertEquals(com.selnotro.atwork.infrastructure.model.file.FileData.FileType.File_Pdf, sent.fileType);
        assertArrayEquals("the plan".getBytes(), MediaEndpoints.media(sent.mediaId));
    }

    @Test
    public void c5_holding_the_voice_button_records_and_nothing_heard_is_not_sent() throws Exception {
        ChatDetailActivity chat = openChat();
        // the input bar's voice key turns the text field into the hold-to-talk button
        chat.findViewById(R.id.chat_input_voice_switch).performClick();
        View voice = chat.findViewById(R.id.chat_input_record);
        assertEquals(View.VISIBLE, voice.getVisibility());
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1500);
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 0, 0, 0));
        AppTestHelper.waitFor(() -> chat.getString(R.string.voice_silent).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(chat, VoiceChatMessage.class));
    }

    @Test
    public void c5_a_received_voice_message_is_downloaded_when_tapped_to_play() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        MediaEndpoints.put("voice-from-bob", new byte[]{1, 2, 3});
        JsonObject message = ChatTestSupport.text("u-alice", "");
        message.addProperty("type", "VOICE");
        message.getAsJsonObject("body").addProperty("media_id", "voice-from-bob");
        message.getAsJsonObject("body").addProperty("duration", 2);
        // the main screen opens the message connection
        Robolectric.buildActivity(com.selnotro.atwork.modules.main.activity.MainActivity.class).setup();
        ChatDetailActivity chat = openChat();
        String id = ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), message);
        ChatTestSupport.await("the voice message", () -> null != find(chat, VoiceChatMessage.class));

        ListView list = chat.findViewById(R.id.chat_detail_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) instanceof VoiceChatMessage) {
                row = list.getChildAt(i);
            }
        }
        assertEquals(chat.getString(R.string.voice_row, 2), ((android.widget.TextView) row).getText().toString());
        row.performClick();
        File downloaded = new File(VoiceChatMessage.getAudioPath(chat, id));
        AppTestHelper.waitFor(() -> 3 == downloaded.length());
    }
}
