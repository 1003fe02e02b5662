/*
 * Checks who has and has not confirmed a bing. The test opens alice's main screen, has bob send a
 * bing to alice, carol and dave, and has carol confirm it through the server. It then opens the
 * detail screen as alice, waits for the unconfirmed count and taps it. The started intent builds
 * the read/unread screen, whose list is read before and after the right title text switches it
 * from unconfirmed to confirmed.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Who confirmed a bing and who has not (the detail screen's unconfirmed count opens the list),
 * from the receipts that arrived over the message connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BingReadUnreadTest {

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /**
     * Joins the row titles, each followed by ';'. One row for Dave gives "Dave Zhang;", so an
     * equality check covers both the names and their count.
     */
    private static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((ShowListItem) list.getAdapter().getItem(i)).getTitle()).append(';');
        }
        return names.toString();
    }

    @Test
    public void who_confirmed_and_who_has_not() {
        MainActivity main = BingTestSupport.main("alice");
        // Three receivers, so the unconfirmed count starts at 3.
        String bingId = BingTestSupport.postTextBing(ChatTestSupport.tokenOf("bob", "bob-pass-1"), "all hands at 3", "u-alice", "u-carol", "u-dave");
        BingTestSupport.confirm(ChatTestSupport.tokenOf("carol", "carol-pass-1"), bingId);

        // opening the bing confirms it for alice; carol's confirmation arrives over the message connection
        Activity detail = BingTestSupport.openDetail(main, bingId);
        TextView unconfirmed = detail.findViewById(R.id.tv_unread);
        // Three receivers minus alice, confirmed on opening, and carol, confirmed over the
        // connection, leaves 1.
        await("alice's and carol's confirmations", () -> "1 not confirmed".equals(unconfirmed.getText().toString()));
        unconfirmed.performClick();
        // Robolectric only records the started intent, so the screen is built from it here.
        Activity screen = Robolectric.buildActivity(BingReadUnreadActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.group_read_un_read_list_view);
        TextView title = screen.findViewById(R.id.title_bar_common_title);
        await("unconfirmed list", () -> "Dave Zhang;".equals(rows(list)));
        assertEquals("Not confirmed (1)", title.getText().toString());

        screen.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestHelper.idle();
        // Uses contains because the order of the confirmed rows isn't fixed. The message shows the
        // joined rows on failure.
        assertTrue(rows(list), rows(list).contains("Alice Chen;") && rows(list).contains("Carol Wu;"));
        assertEquals("Confirmed (2)", title.getText().toString());
    }
}
