/*
 * Drives the chat screen's input bar in the seeded group d-lunch, plus a meeting message received
 * from dave. Pickers started for result are built by hand from the intent the screen started and
 * driven through their list. Their result code and intent are then fed back with receiveResult,
 * the same round trip pickReceivers repeats for the bing compose screen. Rows are found in the
 * chat list with ChatTestSupport.row by view class and text.
 */
package com.selnotro.atwork.modules.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.modules.bing.activity.BingComposeActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static com.selnotro.atwork.modules.chat.ChatTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the chat screen reached from the login screen: "@" in a group chat picks a member
 * into the text (the input bar ChatDetailInputView), a bing sent in a group chat shows there,
 * a received audio-meeting (ESpace) message shows its content.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInputBarTest {

    @After
    public void tearDown() {
        // The main screen's own state is reset too, since these tests reach the chat through it.
        MainActivity.resetState();
        ChatTestSupport.tearDown();
    }

    /** Alice's main screen -> contacts -> group chats -> the group. */
    private static ChatDetailActivity openGroupChat(String discussionId) {
        return MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), discussionId);
    }

    @Test
    public void at_in_a_group_chat_picks_a_member_into_the_text() {
        ChatDetailActivity chat = openGroupChat("d-lunch");
        EditText input = chat.findViewById(R.id.chat_input_text);
        input.setText("see you ");
        input.setSelection(input.length());
        // Typing "@" is simulated by inserting it at the cursor after "see you "; the next
        // activity the chat started for result is expected to be the member picker.
        input.getText().insert(input.getSelectionStart(), "@");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(DiscussionMemberSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

        DiscussionMemberSelectActivity picker = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView members = picker.findViewById(R.id.group_at_list_view);
        // Waits for two member rows beyond the list's header rows.
        await("members", () -> 2 == members.getAdapter().getCount() - members.getHeaderViewsCount());
        for (int i = members.getHeaderViewsCount(); i < members.getAdapter().getCount(); i++) {
            if ("u-carol".equals(((ShowListItem) members.getAdapter().getItem(i)).getId())) {
                // Only carol's row is tapped.
                members.performItemClick(members.getAdapter().getView(i, null, members), i, i);
            }
        }
        picker.findViewById(R.id.group_at_ok).performClick();
        // The picker's own result code and intent are handed back, so the chat gets whatever the
        // picker set.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked member's name is expected after the "@" with a trailing space.
        assertEquals("see you @Carol Wu ", input.getText().toString());

        chat.findViewById(R.id.chat_input_send).performClick();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("sent", () -> null != row(list, RightTextChatItemView.class, "see you @Carol Wu"));
        // The input is expected to be empty after sending.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void a_bing_sent_in_a_group_chat_shows_there() {
        ChatDetailActivity chat = openGroupChat("d-lunch");
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_detail_bing).performClick();
        Intent composeIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(BingComposeActivity.class.getName(), composeIntent.getComponent().getClassName());
        // The compose screen is given the group as its source: type DISCUSSION and id d-lunch.
        BingSourceInfo source = composeIntent.getParcelableExtra("DATA_BING_SOURCE_INFO");
        assertEquals(SourceType.DISCUSSION, source.mSourceType);
        assertEquals("d-lunch", source.mId);

        // compose: receivers from the group's member picker; each round starts with the last
        // round's receivers ticked
        BingComposeActivity compose = Robolectric.buildActivity(BingComposeActivity.class, composeIntent).setup().get();
        TextView receivers = compose.findViewById(R.id.tv_receiver_label);
        // Round one: nothing is ticked and bob is toggled on, so the label is "Bob Li".
        assertEquals("", pickReceivers(compose, "u-bob"));
        assertEquals("Bob Li", receivers.getText().toString());
        // Round two: bob shows ticked and carol is toggled on, so the label is bob's name plus the
        // suffix for 2.
        assertEquals("u-bob", pickReceivers(compose, "u-carol"));
        assertEquals("Bob Li" + compose.getString(R.string.bing_select_contact_suffix, 2), receivers.getText().toString());
        // Round three: both show ticked and bob is toggled off, leaving "Carol Wu".
        assertEquals("u-bob u-carol", pickReceivers(compose, "u-bob"));
        assertEquals("Carol Wu", receivers.getText().toString());
        String text = "server room now " + UUID.randomUUID();
        ((EditText) compose.findViewById(R.id.et_input)).setText(text);
        compose.findViewById(R.id.title_bar_common_right_text).performClick();
        // Waits for the compose screen to finish after its send button is tapped.
        await("sent", compose::isFinishing);

        ListView list = chat.findViewById(R.id.chat_detail_list);
        // The bing row is looked up in the group chat that opened the compose screen.
        await("bing row", () -> null != row(list, RightBingTextChatItemView.class, text));
    }

    /** Taps the receivers row, toggles the members, OK; answers who was ticked when the picker showed. */
    private static String pickReceivers(BingComposeActivity compose, String... toggle) {
        compose.findViewById(R.id.rl_receiver).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        DiscussionMemberSelectActivity picker = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView members = picker.findViewById(R.id.group_at_list_view);
        await("members", () -> 2 == members.getAdapter().getCount() - members.getHeaderViewsCount());
        StringBuilder ticked = new StringBuilder();
        // Each row's tick is read before that row is toggled, so the answer reflects the picker as
        // it opened.
        for (int i = members.getHeaderViewsCount(); i < members.getAdapter().getCount(); i++) {
            ShowListItem member = (ShowListItem) members.getAdapter().getItem(i);
            if (member.isSelect()) {
                // Ids are joined by single spaces with none in front, for example "u-bob u-carol".
                ticked.append(0 == ticked.length() ? "" : " ").append(member.getId());
            }
            if (Arrays.asList(toggle).contains(member.getId())) {
                members.performItemClick(members.getAdapter().getView(i, null, members), i, i);
            }
        }
        picker.findViewById(R.id.group_at_ok).performClick();
        // The picker's result is fed back to the compose screen, whose next round starts from it.
        shadowOf(compose).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return ticked.toString();
    }

    @Test
    public void a_received_audio_meeting_message_shows_its_content() {
        // The same ESPACE shape as a text message with is_activity, here addressed to alice.
        JsonObject meeting = ChatTestSupport.text("u-alice", "");
        meeting.addProperty("type", "ESPACE");
        meeting.getAsJsonObject("body").addProperty("is_activity", true);
        ChatDetailActivity chat = ChatTestSupport.openChat("dave", meeting);
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // dave sent it, so it shows on the left, with his name in the meeting text.
        await("meeting row", () -> null != row(list, LeftTextChatItemView.class, "Dave Zhang started an audio meeting"));
    }
}
