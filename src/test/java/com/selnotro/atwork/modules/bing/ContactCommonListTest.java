/*
 * Drives, from a bing detail screen, the ContactCommonListActivity screen that lists a bing's
 * people. setUp logs one user in on the main screen, has another user post a text bing to that
 * user and a third, and opens the bing's detail. Each test builds the list screen from the intent
 * the detail screen started. The first test opens it from the receivers row. The second types "@"
 * in the reply box, which starts the screen for a result; it then tries search, select all and the
 * @-everyone row, and hands the result back to the detail screen.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a bing's detail screen: its receivers (the receivers row) and the members to @ (typing
 * @ in the reply box: the sender can be picked, the user not; search, select all, @ everyone).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCommonListTest {

    private Activity detail;

    @Before
    public void setUp() {
        MainActivity main = BingTestSupport.main("alice");
        // The bing goes to the logged-in user and one other receiver. Its sender is a third user.
        String bingId = BingTestSupport.postTextBing(ChatTestSupport.tokenOf("bob", "bob-pass-1"), "review at 4", "u-alice", "u-carol");
        detail = BingTestSupport.openDetail(main, bingId);
    }

    @After
    public void tearDown() {
        // Shared cleanup from ChatTestSupport, run after each test.
        ChatTestSupport.tearDown();
    }

    /** The laid-out row of the list showing the name, or null. */
    static View row(RecyclerView list, String name) {
        // A RecyclerView creates no child rows until it is measured and laid out. Without this,
        // getChildCount would stay 0 and no row would be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Only rows that fit in the 2000-pixel height are children. The first one whose text
        // contains the name wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MainScreen.text(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bing_receivers_list() {
        detail.findViewById(R.id.rl_receiver).performClick();
        Activity screen = Robolectric.buildActivity(ContactCommonListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_contact_list);
        await("receivers", () -> null != row(list, "Alice Chen") && null != row(list, "Carol Wu"));
        // Exactly the two receivers; the sender is not listed among them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Receivers", ((TextView) screen.findViewById(R.id.title_bar_common_title)).getText().toString());
    }

    @Test
    public void search_select_all_and_mention_everyone() {
        EditText input = detail.findViewById(R.id.chat_input_text);
        input.setText("@");
        input.setSelection(1);
        // Typing "@" with the cursor after it makes the detail screen start the member list for a
        // result.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(ContactCommonListActivity.class, pick).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_contact_list);
        // The sender and the other receiver are expected here; the logged-in user is not.
        await("members", () -> null != row(list, "Bob Li") && null != row(list, "Carol Wu"));
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.search_head_edit)).setText("car");
        // The filter "car" leaves one of the two members.
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.search_head_edit)).setText("");
        // Clearing the filter brings both members back.
        assertEquals(2, list.getAdapter().getItemCount());

        TextView selectAll = screen.findViewById(R.id.title_bar_common_right_text);
        selectAll.performClick();
        // The second click undoes the first, so nothing is ticked when OK is pressed.
        selectAll.performClick();
        screen.findViewById(R.id.group_at_ok).performClick();
        assertTrue("nothing picked: the screen stays", !screen.isFinishing());

        screen.findViewById(R.id.at_all_members_layout).performClick();
        // The @-everyone row finishes the screen at once, with no OK needed.
        assertTrue(screen.isFinishing());
        shadowOf(detail).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The typed "@" is replaced by "@", the at_all_group text and a trailing space.
        assertEquals("@" + detail.getString(R.string.at_all_group) + " ", input.getText().toString());
    }
}
