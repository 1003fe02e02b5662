package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.MessageHistoryActivity;
import com.selnotro.atwork.modules.chat.fragment.FileDialogFragment;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C19 a service app's message history (seeded: 14 help desk messages, an image and a PDF among
 * them), opened from the app's chat info, paged 10 at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs alice in, taps the history row of the help desk's chat info, opens what it starts. */
    private MessageHistoryActivity openFromChatInfo() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class,
                ChatInfoActivity.createIntent(app, SessionType.Service, "app-helpdesk", "atwork", "org-north")).setup().get();
        TextView name = info.findViewById(R.id.chat_info_app_name);
        AppTestHelper.waitFor(() -> "Help Desk".contentEquals(name.getText()));
        info.findViewById(R.id.rl_message_history).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(MessageHistoryActivity.class.getName(), intent.getComponent().getClassName());
        MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class, intent).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_message_list);
        AppTestHelper.waitFor(() -> null != list.getAdapter() && list.getAdapter().getItemCount() > 0);
        return history;
    }

    private static RecyclerView list(MessageHistoryActivity history) {
        return history.findViewById(R.id.rv_message_list);
    }

    /** Scrolls to the footer row so it asks for the next page; returns the footer. */
    private static View footer(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        AppTestHelper.idle();
        return footer;
    }

    private static String text(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.history_item_content)).getText().toString();
    }

    @Test
    public void c19_service_app_history_pages_to_the_end_and_opens_images_and_files() {
        MessageHistoryActivity history = openFromChatInfo();
        RecyclerView list = list(history);
        assertEquals("Message history", ((TextView) history.findViewById(R.id.title_bar_common_title)).getText().toString());
        // a full first page: 10 rows and the footer that loads the next page
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Welcome to the help desk.", text(list, 0));
        assertEquals("[Image]", text(list, 2));
        assertEquals("[File] vpn-guide.pdf", text(list, 3));

        footer(list);
        AppTestHelper.waitFor(() -> 15 == list.getAdapter().getItemCount());
        assertEquals("Ticket 1003 was opened.", text(list, 13));
        View end = footer(list);
        assertEquals(View.VISIBLE, end.findViewById(R.id.history_load_more_end).getVisibility());
        assertEquals(View.GONE, end.findViewById(R.id.history_load_more_loading).getVisibility());

        list.scrollToPosition(2);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent viewer = shadowOf(history).getNextStartedActivity();
        assertEquals(ImageSwitchInChatActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, ImageSwitchInChatActivity.sImageChatMessageList.size());
        assertTrue(ImageSwitchInChatActivity.sImageChatMessageList.get(0) instanceof ImageChatMessage);
        assertEquals(0, viewer.getIntExtra("image_count", -1));

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppTestHelper.idle();
        FileDialogFragment dialog = (FileDialogFragment) history.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("FILE_DIALOG");
        assertTrue(dialog.isAdded());
    }

    @Test
    public void c19_a_failed_load_more_keeps_the_page_and_a_tap_asks_for_the_same_page_again() {
        MessageHistoryActivity history = openFromChatInfo();
        RecyclerView list = list(history);
        String userId = LoginUserInfo.getInstance().getLoginUserId(app);
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(app);
        LoginUserInfo.getInstance().setLoginToken(app, userId, "expired-token");

        footer(list);
        AppTestHelper.waitFor(() -> View.VISIBLE == footer(list).findViewById(R.id.history_load_more_fail).getVisibility());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Welcome to the help desk.", text(list, 0));

        LoginUserInfo.getInstance().setLoginToken(app, userId, token);
        footer(list).performClick();
        AppTestHelper.waitFor(() -> 15 == list.getAdapter().getItemCount());
        // the retry asked for records 10 to 19, not the page after
        assertEquals("Ticket 1002 is solved.", text(list, 10));
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.history_load_more_end).getVisibility());
    }
}
