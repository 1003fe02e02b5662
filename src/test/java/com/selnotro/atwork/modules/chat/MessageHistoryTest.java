/*
 * Walks the real screens from login to a service app's message history, then checks how that list
 * pages, fails and opens rows. openFromChatInfo taps through the apps tab, the chat and the chat
 * info, waiting after each step for data loaded in the background. The footer helper scrolls to
 * the last row and forces a measure and layout so the footer is bound, which is what asks for the
 * next page. The text helper binds one row and reads its content. Each test starts its own walk
 * from login and shares no fields with the other.
 */
package com.selnotro.atwork.modules.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.MessageHistoryActivity;
import com.selnotro.atwork.modules.chat.fragment.FileDialogFragment;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A service app's message history (seeded: 14 help desk messages, an image and a PDF among
 * them), opened from the app's chat info (apps tab -> its chat -> info), paged 10 at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {

    /** Logs alice in: apps tab -> the help desk's cell -> its chat -> chat info -> the history row. */
    private MessageHistoryActivity openFromChatInfo() {
        ChatTestSupport.forgetEarlierTaps();
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        main.findViewById(R.id.main_tab_app).performClick();
        // The apps tab fills in later, so the cell is searched for until it exists; it is then
        // searched again for the click, since the wait only yields a boolean.
        AppTestHelper.waitFor(() -> null != cell(main.getWindow().getDecorView()));
        cell(main.getWindow().getDecorView()).performClick();
        ChatDetailActivity chat = ChatTestSupport.started(main, ChatDetailActivity.class);
        chat.findViewById(R.id.chat_detail_info).performClick();
        ChatInfoActivity info = ChatTestSupport.started(chat, ChatInfoActivity.class);
        TextView name = info.findViewById(R.id.chat_info_app_name);
        // A matching app name shows the info screen has loaded this app before its history row is
        // tapped.
        AppTestHelper.waitFor(() -> "Help Desk".contentEquals(name.getText()));
        info.findViewById(R.id.rl_message_history).performClick();
        MessageHistoryActivity history = ChatTestSupport.started(info, MessageHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_message_list);
        // Returns only once an adapter is attached and holds at least one row, so callers can
        // count rows at once.
        AppTestHelper.waitFor(() -> null != list.getAdapter() && list.getAdapter().getItemCount() > 0);
        return history;
    }

    /** The apps tab's help desk cell, or null. */
    private static View cell(View view) {
        // Depth-first search that returns the first AppItemView whose text contains "Help Desk".
        // For a view that is not a ViewGroup the loop below never runs, and null comes back.
        if (view instanceof AppItemView && MainScreen.text(view).contains("Help Desk")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i));
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView list(MessageHistoryActivity history) {
        return history.findViewById(R.id.rv_message_list);
    }

    /** Scrolls to the footer row so it asks for the next page; returns the footer. */
    private static View footer(RecyclerView list) {
        // scrollToPosition alone only records a target. The fixed 480x800 measure and layout make
        // the list bind holders around it, so the lookup below finds the footer instead of null.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        // Runs the work the footer's binding posted, such as the page request, before the footer
        // is returned.
        AppTestHelper.idle();
        return footer;
    }

    private static String text(RecyclerView list, int position) {
        // Only layout is redone here, reusing the list's current size, so the holder at position
        // is bound and can be read.
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.history_item_content)).getText().toString();
    }

    @Test
    public void service_app_history_pages_to_the_end_and_opens_images_and_files() {
        MessageHistoryActivity history = openFromChatInfo();
        RecyclerView list = list(history);
        assertEquals("Message history", ((TextView) history.findViewById(R.id.title_bar_common_title)).getText().toString());
        // a full first page: 10 rows and the footer that loads the next page
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Welcome to the help desk.", text(list, 0));
        // The image and the PDF are the third and fourth seeded messages and show as placeholder
        // text.
        assertEquals("[Image]", text(list, 2));
        assertEquals("[File] vpn-guide.pdf", text(list, 3));

        footer(list);
        // 14 messages arrive as 10 and then 4, so 10 + 4 rows plus the footer gives 15.
        AppTestHelper.waitFor(() -> 15 == list.getAdapter().getItemCount());
        assertEquals("Ticket 1003 was opened.", text(list, 13));
        // With no page left, the footer shows its end marker and no spinner.
        View end = footer(list);
        assertEquals(View.VISIBLE, end.findViewById(R.id.history_load_more_end).getVisibility());
        assertEquals(View.GONE, end.findViewById(R.id.history_load_more_loading).getVisibility());

        // The last footer call moved the list to the bottom, so row 2 is bound again before it is
        // tapped.
        list.scrollToPosition(2);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent viewer = shadowOf(history).getNextStartedActivity();
        assertEquals(ImageSwitchInChatActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, ImageSwitchInChatActivity.sImageChatMessageList.size());
        assertTrue(ImageSwitchInChatActivity.sImageChatMessageList.get(0) instanceof ImageChatMessage);
        // The viewer receives a list holding just this image, and the intent carries 0 under
        // "image_count".
        assertEquals(0, viewer.getIntExtra("image_count", -1));

        // Row 3 is still bound from the layout done for row 2.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppTestHelper.idle();
        // The dialog is added by the activity's first fragment, so it is looked up in that
        // fragment's child manager after idle lets the transaction commit.
        FileDialogFragment dialog = (FileDialogFragment) history.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("FILE_DIALOG");
        assertTrue(dialog.isAdded());
    }

    @Test
    public void a_failed_load_more_keeps_the_page_and_a_tap_asks_for_the_same_page_again() {
        MessageHistoryActivity history = openFromChatInfo();
        RecyclerView list = list(history);
        // the server can't be reached while the next page is asked for
        String apiUrl = AppConfig.apiUrl;
        // A loopback address on port 1 refuses the connection, so the next-page request fails
        // rather than hanging.
        AppConfig.apiUrl = "http://127.0.0.1:1/";
        try {
            footer(list);
            // footer is called again on each poll so the footer row is rebound and shows its
            // current state.
            AppTestHelper.waitFor(() -> View.VISIBLE == footer(list).findViewById(R.id.history_load_more_fail).getVisibility());
        } finally {
            // Restored in finally so the retry below, and any later test, use the real server even
            // if the wait fails.
            AppConfig.apiUrl = apiUrl;
        }
        // The failed request added nothing: still the first 10 rows plus the footer.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Welcome to the help desk.", text(list, 0));

        // Tapping the failed footer asks again.
        footer(list).performClick();
        AppTestHelper.waitFor(() -> 15 == list.getAdapter().getItemCount());
        // the retry asked for records 10 to 19, not the page after
        assertEquals("Ticket 1002 is solved.", text(list, 10));
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.history_load_more_end).getVisibility());
    }
}
