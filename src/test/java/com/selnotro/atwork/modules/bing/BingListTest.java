/*
 * Drives the bing list screen through a stub server and Robolectric. Each test opens the main
 * screen as one user with BingTestSupport, posts or replies as other users through their tokens,
 * and polls the UI or the DAOs with await. listed, pick, indexOf, banner and text are read-only
 * helpers over the list, the filter pop-up, the search results and the window manager's views. In
 * the banner test the main screen only requests the notice service. The test creates the service
 * itself after a warm-up bing has flushed earlier messages, so banners apply only to bings sent
 * afterwards.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.component.BingNoticeFloatWindow;
import com.selnotro.atwork.modules.bing.fragment.BingSearchFragment;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.service.NewBingNoticeFloatPopService;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.BingDao;
import com.velbevan.db.service.dao.BingReplyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bing list screen (main screen -> Bing): search, the sent/received filter, recent
 * bings and replies pulled from the server; the banner when a bing arrives over the message
 * connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BingListTest {

    private Application app;
    /**
     * Bob's token, used to post bings and replies to the user under test.
     */
    private String bob;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /**
     * Returns the mBingId of each adapter item in list order. It assumes every item is a BingRoom.
     */
    private static List<String> listed(BingListActivity list) {
        ListView rows = list.findViewById(R.id.lv_bing_list);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ids.add(((BingRoom) rows.getAdapter().getItem(i)).mBingId);
        }
        return ids;
    }

    @Test
    public void recent_bings_and_replies_are_pulled() {
        // frank's bing sent before the server started (the seed's) and his reply in it from another
        // phone: no message queue holds them, the list's pull brings them (frank sends no other bings)
        String bingId = "bing-water-main";
        // Taken after the seed but before anything this test sends. The deliveryTime check below
        // then shows the pulled bing is the older seeded one.
        long start = System.currentTimeMillis();
        // The reply is posted before frank's main screen exists, so no live delivery can bring it,
        // only the pull.
        BingTestSupport.reply(ChatTestSupport.tokenOf("frank", "frank-pass-1"), bingId, "use the back door");
        BingListActivity list = BingTestSupport.openList(BingTestSupport.main("frank"));
        await("pulled", () -> listed(list).contains(bingId));
        assertEquals("water main burst", ((BingTextMessage) BingDao.getInstance().queryBing(bingId)).mContent);
        assertTrue(BingDao.getInstance().queryBing(bingId).deliveryTime < start);
        // Exactly one reply is stored, the one posted above.
        await("reply", () -> 1 == BingReplyDao.getInstance().queryMessages(app, bingId).size());
    }

    @Test
    public void sent_and_received_filter_on_the_list() {
        // bob sent erin one, then she sent one from her other phone: newer than the stored one, which
        // the list's pull stops at, it comes over her message connection (erin receives no other bings)
        MainActivity main = BingTestSupport.main("erin");
        // Posted before the list opens; erin's own bing is then sent with her token as from
        // another phone.
        String received = BingTestSupport.postTextBing(bob, "coffee machine down", "u-erin");
        String sent = BingTestSupport.send(ChatTestSupport.tokenOf("erin", "erin-pass-1"), BingTestSupport.textBing("printer jam", "u-bob"));
        BingListActivity list = BingTestSupport.openList(main);
        // Both must be listed before filtering, because the sent one arrives later over the
        // message connection.
        await("both", () -> listed(list).contains(sent) && listed(list).contains(received));

        // The "all" tick is expected first, as the list opens unfiltered.
        pick(list, R.id.iv_all_selected_icon, R.id.rl_send_item);
        await("sent only", () -> listed(list).contains(sent) && !listed(list).contains(received));
        // Choosing the sent filter also changes the screen title to the from_sending string.
        assertEquals(app.getString(R.string.from_sending), ((TextView) list.findViewById(R.id.title_bar_common_title)).getText().toString());
        // After the previous pick, the sent tick is the one expected.
        pick(list, R.id.iv_send_selected_icon, R.id.rl_receive_item);
        await("received only", () -> !listed(list).contains(sent) && listed(list).contains(received));
    }

    /** Taps the title: the filter pop-up ticks the current filter; picks the item, which closes it. */
    private static void pick(BingListActivity list, int checkedId, int itemId) {
        list.findViewById(R.id.title_bar_common_title).performClick();
        // The pop-up is taken as the latest PopupWindow that the application shadow saw.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int id : new int[]{R.id.iv_all_selected_icon, R.id.iv_send_selected_icon, R.id.iv_receive_selected_icon}) {
            // Exactly one tick is VISIBLE, the one for checkedId. The other two must be GONE.
            assertEquals(id == checkedId ? View.VISIBLE : View.GONE, popup.getContentView().findViewById(id).getVisibility());
        }
        popup.getContentView().findViewById(itemId).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void search_bings_and_their_senders() {
        MainActivity main = BingTestSupport.main("alice");
        String bingId = BingTestSupport.postTextBing(bob, "gas smell in lab 2", "u-alice");
        BingListActivity list = BingTestSupport.openList(main);
        // The search icon adds the BING_SEARCH fragment; idle lets it commit before the lookup.
        list.findViewById(R.id.iv_bing_search).performClick();
        AppTestHelper.idle();
        BingSearchFragment search = (BingSearchFragment) list.getSupportFragmentManager().findFragmentByTag("BING_SEARCH");
        ListView results = search.getView().findViewById(R.id.search_list_view);
        ((EditText) search.getView().findViewById(R.id.title_bar_chat_search_key)).setText("gas smell");
        // Results come back asynchronously, so the test waits for a SearchBingItem row before
        // reading its position.
        await("bing found", () -> indexOf(results, SearchBingItem.class) >= 0);
        int found = indexOf(results, SearchBingItem.class);
        assertEquals(bingId, ((SearchBingItem) results.getAdapter().getItem(found)).getBingId());
        // Clicks with no view, using the found position as both position and id.
        results.performItemClick(null, found, found);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the bing id under the extra DATA_BING_ROOM_ID.
        assertEquals(bingId, detail.getStringExtra("DATA_BING_ROOM_ID"));

        // a sender's name finds the sender; picking them lists their bings
        ((EditText) search.getView().findViewById(R.id.title_bar_chat_search_key)).setText("Bob");
        await("sender found", () -> indexOf(results, BingWithContactSearch.class) >= 0);
        int sender = indexOf(results, BingWithContactSearch.class);
        results.performItemClick(null, sender, sender);
        // Only checks that some SearchBingItem shows after picking the sender, not which bing it
        // is.
        await("sender's bings", () -> indexOf(results, SearchBingItem.class) >= 0);
    }

    /**
     * Returns the first position whose item is an instance of kind, or -1 if none is. The await
     * conditions rely on that -1.
     */
    private static int indexOf(ListView list, Class<?> kind) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (kind.isInstance(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void banner_when_a_bing_arrives() {
        MainActivity main = BingTestSupport.main("alice");
        // The main screen asks for the notice service with startService. The intent is kept so the
        // same one can be used to build the service later.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NewBingNoticeFloatPopService.class.getName(), started.getComponent().getClassName());
        // what earlier tests left queued for alice arrives before this one, with no banner yet
        List<String> handedOn = new ArrayList<>();
        // Collects the formatter output of the data_bing extra from each
        // ACTION_SHOW_BING_FLOAT_VIEW broadcast. The warm-up wait ends once one collected string
        // equals the warm-up's returned id.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handedOn.add(BingMessageFormatter.formatMessage((ChatPostMessage) intent.getSerializableExtra("data_bing")));
            }
        }, new IntentFilter(FloatWindowManager.ACTION_SHOW_BING_FLOAT_VIEW));
        // Flushes whatever earlier tests left queued for alice before the service runs, so the
        // later banner checks only see this test's bings.
        String warmUp = BingTestSupport.postTextBing(bob, "warm-up", "u-alice");
        await("warm-up handed on", () -> handedOn.contains(warmUp));
        // the system runs the service the main screen started, with leave to draw over other apps
        ShadowSettings.setCanDrawOverlays(true);
        // Creates the service from the captured intent and delivers one start command (flags 0,
        // start id 1).
        Robolectric.buildService(NewBingNoticeFloatPopService.class, started).create().startCommand(0, 1);

        String bingId = BingTestSupport.postTextBing(bob, "fire alarm test at noon", "u-alice");
        await("banner", NewBingNoticeFloatPopService::isFloatShown);
        View banner = banner();
        assertEquals("fire alarm test at noon", text(banner, R.id.tv_content));
        // The sender's display name is filled in after the banner shows, so the title is polled,
        // not read once.
        await("sender's name", () -> "Bob Li sent a bing".equals(text(banner, R.id.tv_title_label)));

        // a tap (down and up in one place) opens the bing
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The up event comes 50 ms after the down, at the same point (10,10), so the two form a
        // tap.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        await("banner closed", () -> !NewBingNoticeFloatPopService.isFloatShown());
        // The banner starts the activity through the application, so the application's shadow has
        // the intent, not the main activity's.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent is only recorded, so the detail screen is built from it here to check
        // its text.
        Activity screen = Robolectric.buildActivity(BingDetailActivity.class, detail).setup().get();
        assertEquals("fire alarm test at noon", text(screen.getWindow().getDecorView(), R.id.tv_bing_text));
        screen.finish();

        // bob's reply mentioning alice: the banner's fixed title; its close button closes it
        JsonObject reply = ChatTestSupport.text(bingId, "look at this");
        // Adding alice's id to at_users turns the reply into a mention.
        reply.getAsJsonObject("body").add("at_users", ChatTestSupport.ids("u-alice"));
        ChatTestSupport.post(bob, "bings/" + bingId + "/replies", reply);
        await("mention banner", NewBingNoticeFloatPopService::isFloatShown);
        View mention = banner();
        // A mention shows the at string as its title instead of the sender line.
        assertEquals(app.getString(R.string.at), text(mention, R.id.tv_title_label));
        assertEquals("look at this", text(mention, R.id.tv_content));
        mention.findViewById(R.id.iv_cancel).performClick();
        await("closed", () -> !NewBingNoticeFloatPopService.isFloatShown());

        // bob's reply in a bing alice sent from her other phone: hers too, so its banner shows
        String own = BingTestSupport.postTextBing(ChatTestSupport.tokenOf("alice", "alice-pass-1"), "lift out of order", "u-bob");
        BingTestSupport.reply(bob, own, "taking the stairs");
        // Polls until the shown banner has this reply's content, and calls banner() again each
        // time. An earlier banner can still be the last view.
        await("reply banner", () -> NewBingNoticeFloatPopService.isFloatShown() && "taking the stairs".equals(text(banner(), R.id.tv_content)));
    }

    /**
     * Returns the view most recently added to the window manager's shadow and asserts it is a
     * BingNoticeFloatWindow.
     */
    private View banner() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View banner = windows.get(windows.size() - 1);
        assertTrue(banner instanceof BingNoticeFloatWindow);
        return banner;
    }

    private static String text(View view, int id) {
        // Assumes the view with that id is a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
