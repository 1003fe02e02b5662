package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.modules.bing.activity.BingComposeActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * D2 and C2 on the chat screen reached from the login screen: "@" in a group chat picks a member
 * into the text (the input bar ChatDetailInputView), a bing sent in a group chat shows there,
 * a received audio-meeting (ESpace) message shows its content.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInputBarTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        MainActivity.resetState();
        ChatTestSupport.tearDown();
    }

    private MainActivity login() {
        return Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen("alice", "alice-pass-1")).setup().get();
    }

    /** Alice's main screen; the sender's message brings the session, whose row opens the chat. */
    private ChatDetailActivity openChat(String sender, JsonObject message) {
        MainActivity main = login();
        String id = ChatTestSupport.send(ChatTestSupport.tokenOf(sender, sender + "-pass-1"), message);
        ListView sessions = main.findViewById(R.id.chat_list_sessions);
        await("session row", () -> null != findRow(sessions, SessionItemView.class, row -> id.equals(((SessionItemView) row).getSession().lastMessageId)));
        View row = findRow(sessions, SessionItemView.class, r -> id.equals(((SessionItemView) r).getSession().lastMessageId));
        sessions.performItemClick(row, sessions.getPositionForView(row), 0);
        return Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Alice's main screen -> contacts -> group chats -> the group. */
    private ChatDetailActivity openGroupChat(String discussionId) {
        MainActivity main = login();
        main.findViewById(R.id.main_tab_contact).performClick();
        ListView contacts = main.findViewById(R.id.contact_list_view);
        await("group chats row", () -> null != findHeader(contacts, app.getString(R.string.title_discussion)));
        findHeader(contacts, app.getString(R.string.title_discussion)).performClick();
        DiscussionListActivity groups = Robolectric.buildActivity(DiscussionListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = groups.findViewById(R.id.lw_items);
        await("groups", () -> 0 < list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (discussionId.equals(((Discussion) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(null, i, 0);
            }
        }
        return Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
    }

    private static View findHeader(ListView list, String title) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, title)) {
                return row;
            }
        }
        return null;
    }

    private static <T extends View> T findRow(ListView list, Class<T> kind, java.util.function.Predicate<View> test) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (kind.isInstance(row) && test.test(row)) {
                return kind.cast(row);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void d2_at_in_a_group_chat_picks_a_member_into_the_text() {
        ChatDetailActivity chat = openGroupChat("d-lunch");
        EditText input = chat.findViewById(R.id.chat_input_text);
        input.setText("see you ");
        input.setSelection(input.length());
        input.getText().insert(input.getSelectionStart(), "@");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(DiscussionMemberSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

        DiscussionMemberSelectActivity picker = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView members = picker.findViewById(R.id.group_at_list_view);
        await("members", () -> 2 == members.getAdapter().getCount() - members.getHeaderViewsCount());
        for (int i = members.getHeaderViewsCount(); i < members.getAdapter().getCount(); i++) {
            if ("u-carol".equals(((ShowListItem) members.getAdapter().getItem(i)).getId())) {
                members.performItemClick(members.getAdapter().getView(i, null, members), i, i);
            }
        }
        picker.findViewById(R.id.group_at_ok).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("see you @Carol Wu ", input.getText().toString());

        chat.findViewById(R.id.chat_input_send).performClick();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("sent", () -> null != findRow(list, RightTextChatItemView.class, row -> shows(row, "see you @Carol Wu")));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void c2_a_bing_sent_in_a_group_chat_shows_there() {
        ChatDetailActivity chat = openGroupChat("d-north-team");
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_detail_bing).performClick();
        Intent composeIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(BingComposeActivity.class.getName(), composeIntent.getComponent().getClassName());
        BingSourceInfo source = composeIntent.getParcelableExtra("DATA_BING_SOURCE_INFO");
        assertEquals(SourceType.DISCUSSION, source.mSourceType);
        assertEquals("d-north-team", source.mId);

        // compose: receivers from the group's member picker, the text, send
        BingComposeActivity compose = Robolectric.buildActivity(BingComposeActivity.class, composeIntent).setup().get();
        compose.findViewById(R.id.rl_receiver).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        DiscussionMemberSelectActivity picker = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView members = picker.findViewById(R.id.group_at_list_view);
        await("members", () -> 1 == members.getAdapter().getCount() - members.getHeaderViewsCount());
        int bob = members.getHeaderViewsCount();
        assertEquals("u-bob", ((ShowListItem) members.getAdapter().getItem(bob)).getId());
        members.performItemClick(members.getAdapter().getView(bob, null, members), bob, bob);
        picker.findViewById(R.id.group_at_ok).performClick();
        shadowOf(compose).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Bob Li", ((TextView) compose.findViewById(R.id.tv_receiver_label)).getText().toString());
        String text = "server room now " + UUID.randomUUID();
        ((EditText) compose.findViewById(R.id.et_input)).setText(text);
        compose.findViewById(R.id.title_bar_common_right_text).performClick();
        await("sent", compose::isFinishing);

        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("bing row", () -> null != findRow(list, RightBingTextChatItemView.class, row -> shows(row, text)));
    }

    @Test
    public void c2_a_received_audio_meeting_message_shows_its_content() {
        JsonObject meeting = ChatTestSupport.text("u-alice", "");
        meeting.addProperty("type", "ESPACE");
        meeting.getAsJsonObject("body").addProperty("is_activity", true);
        ChatDetailActivity chat = openChat("dave", meeting);
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("meeting row", () -> null != findRow(list, LeftTextChatItemView.class, row -> shows(row, "Dave Zhang started an audio meeting")));
    }
}
