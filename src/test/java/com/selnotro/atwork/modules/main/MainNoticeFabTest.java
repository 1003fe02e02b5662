package com.selnotro.atwork.modules.main;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.helper.MainTabHelper;
import com.selnotro.atwork.modules.setting.SettingTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tab badges (TabNoticeCache) and its floating button pop-up
 * (FabBottomAdapter).
 */
@RunWith(RobolectricTestRunner.class)
public class MainNoticeFabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** The selected tab is kept across launches: the next test starts on the sessions tab again. */
    @After
    public void tearDown() {
        MainActivity.resetState();
        ChatTestSupport.tearDown();
    }

    @Test
    public void tab_badges_count_the_unread_messages_and_the_apps_notices() {
        main = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen("alice", "alice-pass-1")).setup().get();
        String dave = ChatTestSupport.tokenOf("dave", "dave-pass-1");
        String text = "three in a row " + UUID.randomUUID();
        for (int i = 0; i < 3; i++) {
            ChatTestSupport.send(dave, ChatTestSupport.text("u-alice", text + i));
        }
        ListView list = main.findViewById(R.id.chat_list_sessions);
        TextView badge = main.findViewById(R.id.main_tab_session_notice);
        // the badge is the sum of the rows' counts (earlier messages to alice may be there too)
        ChatTestSupport.await("dave's three", () -> 3 <= daveUnread(list, text + 2) && String.valueOf(rowCounts(list)).equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // logged out and in again: each message counts once, and one sent meanwhile too
        int unread = daveUnread(list, text + 2);
        SettingTest.logOut(main);
        String meanwhile = "while away " + UUID.randomUUID();
        ChatTestSupport.send(dave, ChatTestSupport.text("u-alice", meanwhile));
        main = MainScreen.open("alice", "alice-pass-1").get();
        ListView again = main.findViewById(R.id.chat_list_sessions);
        ChatTestSupport.await("dave's fourth", () -> unread + 1 <= daveUnread(again, meanwhile));
        AppTestHelper.settle();
        assertEquals(unread + 1, daveUnread(again, meanwhile));

        // the apps tab counts the notices the apps' data carries (Notes: 4)
        main.findViewById(R.id.main_tab_app).performClick();
        TextView apps = main.findViewById(R.id.main_tab_app_notice);
        ChatTestSupport.await("apps badge", () -> View.VISIBLE == apps.getVisibility());
        assertEquals("4", apps.getText().toString());
    }

    /** The sessions list laid out: its rows. */
    private static List<SessionItemView> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<SessionItemView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((SessionItemView) list.getChildAt(i));
        }
        return rows;
    }

    /** A row's count as shown (0 for none or a dot). */
    private static int count(SessionItemView row) {
        TextView count = row.findViewById(R.id.chat_item_new_messages_count);
        return View.VISIBLE == count.getVisibility() && count.getText().toString().matches("\\d+") ? Integer.parseInt(count.getText().toString()) : 0;
    }

    private static int rowCounts(ListView list) {
        int sum = 0;
        for (SessionItemView row : rows(list)) {
            sum += count(row);
        }
        return sum;
    }

    /** dave's row's count once the row shows the text (its session may hold a message the row does not show yet). */
    private static int daveUnread(ListView list, String text) {
        for (SessionItemView row : rows(list)) {
            TextView last = row.findViewById(R.id.chat_item_last_message);
            if ("u-dave".equals(row.getSession().identifier) && last.getText().toString().contains(text)) {
                return count(row);
            }
        }
        return 0;
    }

    @Test
    public void fab_pop_up_opens_its_entries() {
        main = MainScreen.open("alice", "alice-pass-1").get();
        RecyclerView list = main.findViewById(R.id.main_fab_bottom_list);
        main.findViewById(R.id.main_fab).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getChildCount());
        // more than three entries: each keeps its own width with 10 dp padding, and the list scrolls
        assertEquals(DensityUtil.dip2px(app, 10), list.getChildAt(0).getPaddingLeft());

        View feedback = list.getChildAt(2);
        assertEquals(app.getString(R.string.fab_feedback), ((TextView) feedback.findViewById(R.id.tv_fab_item)).getText().toString());
        feedback.performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, list.getVisibility());

        main.findViewById(R.id.main_fab).performClick();
        list.getChildAt(0).performClick();
        assertEquals(MainTabHelper.TAB_APP, MainTabHelper.getCurrentTabKey());
    }
}
