package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.bing.fragment.BingReadUnreadFragment;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.ReceiptDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;

/**
 * E7: who confirmed a bing and who has not, from the receipts that arrived over the message
 * connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BingReadUnreadTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((ShowListItem) list.getAdapter().getItem(i)).getTitle()).append(';');
        }
        return names.toString();
    }

    @Test
    public void e7_who_confirmed_and_who_has_not() {
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        String bingId = BingTestSupport.postTextBing(bob, "all hands at 3", "u-alice", "u-carol");
        BingTestSupport.confirm(ChatTestSupport.tokenOf("carol", "carol-pass-1"), bingId);
        await("carol's receipt", () -> 1 == ReceiptDao.getInstance().queryReceipts(bingId).size());

        Activity screen = Robolectric.buildActivity(BingReadUnreadActivity.class, BingReadUnreadActivity.createIntent(app, bingId,
                BingReadUnreadFragment.ReadOrUnread.Unread)).setup().get();
        ListView list = screen.findViewById(R.id.group_read_un_read_list_view);
        TextView title = screen.findViewById(R.id.title_bar_common_title);
        await("unconfirmed list", () -> "Alice Chen;".equals(rows(list)));
        assertEquals("Not confirmed (1)", title.getText().toString());

        screen.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestHelper.idle();
        assertEquals("Carol Wu;", rows(list));
        assertEquals("Confirmed (1)", title.getText().toString());
    }
}
