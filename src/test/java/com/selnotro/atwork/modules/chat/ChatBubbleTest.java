/*
 * Checks that an audio-meeting notice posted with alice's own token appears in her chat with carol
 * only after the history fetch in chat info, and then as a right-side bubble. The message goes
 * straight to the server first. The test then opens the chat, taps into chat info and waits for
 * its member grid. It confirms the fetch dialog and polls the chat list, which is still open
 * behind the info screen.
 */
package com.selnotro.atwork.modules.chat;

import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.component.chat.RightESpaceChatItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login user's own audio-meeting notice: the meeting system posted it for alice (her own
 * token), her chat with carol fetches it with the chat info's history fetch and shows it on the
 * right.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleTest {

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    @Test
    public void own_audio_meeting_notice() {
        // An empty text message is turned into an "ESPACE" message with is_activity set in its
        // body, so the row text checked at the end cannot come from this empty text.
        JsonObject meeting = ChatTestSupport.text("u-carol", "");
        meeting.addProperty("type", "ESPACE");
        meeting.getAsJsonObject("body").addProperty("is_activity", true);
        // Sent with alice's token to u-carol, so on the server it is alice's own outgoing message
        // in her chat with carol.
        ChatTestSupport.send(ChatTestSupport.tokenOf("alice", "alice-pass-1"), meeting);
        // The random suffix makes the opening message unique to this run.
        ChatDetailActivity chat = ChatTestSupport.openChat("carol", ChatTestSupport.text("u-alice", "meeting? " + UUID.randomUUID()));
        chat.findViewById(R.id.chat_detail_info).performClick();
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // Two grid cells mean chat info has loaded its peer; the fetch entry is tapped only after
        // that.
        await("peer", () -> 2 == ((GridView) info.findViewById(R.id.chat_info_user_list)).getAdapter().getCount());
        info.findViewById(R.id.chat_info_detail_romaing_messages).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();

        ListView list = chat.findViewById(R.id.chat_detail_list);
        // The row is looked up in the chat screen that opened the info, so the fetched message has
        // to reach that already-built list.
        await("meeting row", () -> null != ChatTestSupport.row(list, RightESpaceChatItemView.class, "started an audio meeting"));
    }
}
