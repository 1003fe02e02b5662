/*
 * Tests the bing detail screen as alice sees it, on a text bing that bob posts to alice and carol
 * in setUp and that is reached through BingTestSupport.openDetail. Static helpers measure and lay
 * out the reply RecyclerView by hand so its rows exist, read the reply texts from every row after
 * the first, and find a row by its text; serverItems reads the bing's items back from the server
 * API with a given token. Each test acts on the screen, then awaits both what the rows show and
 * what the server holds. Two tests point AppConfig.apiUrl at an address where no server answers
 * and restore it in finally.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.fragment.RecordDialogFragment;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.image.ImageTestSupport;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.BingDao;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A bing's detail screen, opened from its row in the bing list (main screen -> Bing),
 * against the stand-in server: view it with its replies, reply, recall the own reply, star it.
 */
@RunWith(RobolectricTestRunner.class)
public class BingDetailTest {

    private Application app;
    private MainActivity main;
    private String bob;
    private String bingId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // alice's main screen is built before bob posts the bing; open() then goes through the
        // bing list to the bing's row.
        main = BingTestSupport.main("alice");
        bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // bingId names bob's text bing addressed to u-alice and u-carol.
        bingId = BingTestSupport.postTextBing(bob, "all hands at 3", "u-alice", "u-carol");
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /** Main screen -> bing list -> the bing's row. */
    private Activity open() {
        return BingTestSupport.openDetail(main, bingId);
    }

    /** The texts of the reply rows (the list's first row is the bing itself). */
    static String replies(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_reply);
        // The list is measured at a width of 1080 and a height of at most 4000, then laid out, so
        // the adapter binds the rows that fit; rows beyond that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        StringBuilder texts = new StringBuilder();
        // Index 0 is the bing itself, so reading starts at 1; each text ends with ';', so replies
        // "a" and "b" give "a;b;", and checks for "text;" do not match a longer reply.
        for (int i = 1; i < list.getChildCount(); i++) {
            texts.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_reply_content)).getText()).append(';');
        }
        return texts.toString();
    }

    /** The bing's items on the server as bob sees them: replies, confirmations, recalls. */
    static JsonArray serverItems(String token, String bingId) {
        // The token decides whose view is read; these tests pass bob's.
        String url = UrlConstantManager.getInstance().getApiUrl() + "bings/" + bingId + "/replies?access_token=" + token;
        return JsonParser.parseString(HttpRequester.getInstance().get(url).result).getAsJsonObject()
                .getAsJsonObject("result").getAsJsonArray("messages");
    }

    /** The reply row showing text. */
    static View row(Activity screen, String text) {
        // replies is called only for its layout pass, so the child rows are current before the
        // search; the result is null when no row shows that text.
        replies(screen);
        RecyclerView list = screen.findViewById(R.id.rv_reply);
        for (int i = 1; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_reply_content)).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the first emoji of the emoji panel's open page. */
    static void tapFirstEmoji(Activity screen) {
        View panel = screen.findViewById(R.id.chat_detail_chat_emojicon);
        // The root view is measured and laid out at 1080 by 1920 so that the emoji pages get child
        // views.
        panel.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.getRootView().layout(0, 0, 1080, 1920);
        AppTestHelper.idle();
        GridView grid = findGrid(panel);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
    }

    private static GridView findGrid(View view) {
        // Depth-first search; a GridView counts only when it is shown and holds children, which
        // skips the panel's hidden pages.
        if (view instanceof GridView && view.isShown() && 0 < ((GridView) view).getChildCount()) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (null != grid) {
                    return grid;
                }
            }
        }
        return null;
    }

    static void sendText(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.chat_input_text)).setText(text);
        screen.findViewById(R.id.chat_input_send).performClick();
    }

    @Test
    public void view_a_bing_and_its_replies() {
        // carol replies through the server before alice opens the screen.
        BingTestSupport.reply(ChatTestSupport.tokenOf("carol", "carol-pass-1"), bingId, "on my way");

        Activity screen = open();
        await("carol's reply", () -> replies(screen).contains("on my way;"));
        assertEquals("all hands at 3", ((TextView) screen.findViewById(R.id.tv_bing_text)).getText().toString());
        assertEquals("Details", ((TextView) screen.findViewById(R.id.title_bar_common_title)).getText().toString());
        // opening an unconfirmed bing confirms it on the server
        await("alice's confirmation", () -> serverItems(bob, bingId).toString().contains("\"operator\":\"u-alice\""));
        // Of the two receivers, alice has confirmed, so one remains and the label reads 1 not
        // confirmed.
        await("unconfirmed count", () -> "1 not confirmed".equals(((TextView) screen.findViewById(R.id.tv_unread)).getText().toString()));
    }

    @Test
    public void reply_with_text_and_send_again() {
        Activity screen = open();
        sendText(screen, "I'll be there");
        await("reply on the server", () -> serverItems(bob, bingId).toString().contains("I'll be there"));
        assertTrue(replies(screen).contains("I'll be there;"));

        // with the server out of reach the reply is not sent; tapping the row's notice sends it again
        String apiUrl = AppConfig.apiUrl;
        // Points the client at an address where no server answers, so the next reply fails and its
        // row shows the status notice.
        AppConfig.apiUrl = "http://127.0.0.1:9/";
        try {
            sendText(screen, "second try");
            await("failed reply", () -> null != row(screen, "second try")
                    && View.VISIBLE == row(screen, "second try").findViewById(R.id.tv_reply_status).getVisibility());
        } finally {
            AppConfig.apiUrl = apiUrl;
        }
        // Tapping the failed row's status resends the reply, now to the restored address.
        row(screen, "second try").findViewById(R.id.tv_reply_status).performClick();
        await("resent reply on the server", () -> serverItems(bob, bingId).toString().contains("second try"));
    }

    @Test
    public void star_a_bing() {
        Activity screen = open();
        // The star is checked first in the local store, through mFavorite of the bing held by
        // BingDao.
        screen.findViewById(R.id.iv_star).performClick();
        await("star kept", () -> BingDao.getInstance().queryBing(bingId).mFavorite);
        String url = UrlConstantManager.getInstance().getApiUrl() + "bings?access_token=" + ChatTestSupport.tokenOf("alice", "alice-pass-1");
        // alice's list from the server must then mark the bing as a favorite somewhere in the
        // page.
        JsonObject page = JsonParser.parseString(HttpRequester.getInstance().get(url).result).getAsJsonObject();
        assertTrue(page.toString().contains("\"favorite\":true"));
    }

    @Test
    public void recall_my_own_reply() {
        BingTestSupport.reply(ChatTestSupport.tokenOf("carol", "carol-pass-1"), bingId, "carol here");
        Activity screen = open();
        sendText(screen, "wrong bing");
        // A sent reply's status view is gone, which marks the send as finished before a recall is
        // tried.
        await("reply sent", () -> serverItems(bob, bingId).toString().contains("wrong bing") && null != row(screen, "wrong bing")
                && View.GONE == row(screen, "wrong bing").findViewById(R.id.tv_reply_status).getVisibility());

        // someone else's reply offers no recall
        await("carol's reply", () -> null != row(screen, "carol here"));
        ShadowDialog.reset();
        // No dialog is recorded for this tap, since the reset just before it.
        row(screen, "carol here").performClick();
        AppTestHelper.idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Tapping one's own sent reply opens a confirm dialog, and confirming it recalls the
        // reply.
        row(screen, "wrong bing").performClick();
        AppTestHelper.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        await("row removed", () -> null == row(screen, "wrong bing"));
        // The server keeps a BING_UNDO item for the recall, and carol's reply stays on screen.
        assertTrue(serverItems(bob, bingId).toString().contains("BING_UNDO"));
        assertTrue(replies(screen).contains("carol here;"));
    }

    @Test
    public void a_reply_not_sent_cannot_be_recalled() {
        Activity screen = open();
        String apiUrl = AppConfig.apiUrl;
        AppConfig.apiUrl = "http://127.0.0.1:9/";
        try {
            sendText(screen, "never arrived");
            await("failed reply", () -> null != row(screen, "never arrived")
                    && View.VISIBLE == row(screen, "never arrived").findViewById(R.id.tv_reply_status).getVisibility());
        } finally {
            AppConfig.apiUrl = apiUrl;
        }
        ShadowDialog.reset();
        // A reply that failed to send opens no dialog when tapped.
        row(screen, "never arrived").performClick();
        AppTestHelper.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reply_with_a_mention_an_emoji_an_image_and_a_file() throws Exception {
        ImageTestSupport.resetFileProvider();
        Activity screen = open();
        EditText input = screen.findViewById(R.id.chat_input_text);
        // Typing @ with the cursor after it starts the member picker for a result.
        input.setText("@");
        input.setSelection(1);
        // the bing's members to pick from: Carol ticked, OK
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity members = Robolectric.buildActivity(ContactCommonListActivity.class, pick).setup().get();
        RecyclerView rows = members.findViewById(R.id.rv_contact_list);
        // The member list loads after the screen opens, so Carol's row is awaited before it is
        // tapped.
        await("carol listed", () -> null != ContactCommonListTest.row(rows, "Carol Wu"));
        ContactCommonListTest.row(rows, "Carol Wu").performClick();
        members.findViewById(R.id.group_at_ok).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        // The result replaces the @ with the picked name and a trailing space.
        assertEquals("@Carol Wu ", input.getText().toString());
        screen.findViewById(R.id.chat_input_send).performClick();
        await("mention on the server", () -> serverItems(bob, bingId).toString().contains("@Carol Wu"));
        // The server item lists u-carol in at_users, besides the mention text.
        assertTrue(serverItems(bob, bingId).toString().contains("\"at_users\":[\"u-carol\"]"));

        // an emoji from the emoji panel goes into the text
        screen.findViewById(R.id.chat_input_emoji).performClick();
        AppTestHelper.idle();
        tapFirstEmoji(screen);
        assertTrue(input.getText().length() > 0);
        input.setText("");

        // an album picture, picked in the album, goes up to the media center, then out as an image reply
        ImageTestSupport.setUpMediaStore();
        ImageTestSupport.addImage("Camera", "picture.png", Color.RED);
        screen.findViewById(R.id.chat_input_more).performClick();
        AppTestHelper.idle();
        screen.findViewById(R.id.chat_more_album).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, album).setup().get();
        GridView grid = picker.findViewById(R.id.gv_media_select);
        // AppTestHelper.waitFor holds until the grid shows that single picture.
        AppTestHelper.waitFor(() -> 1 == grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.cb_media_select).performClick();
        picker.findViewById(R.id.title_bar_common_right_text).performClick();
        shadowOf(screen).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await("image reply on the server", () -> serverItems(bob, bingId).toString().contains("\"type\":\"IMAGE\""));
        // The reply refers to the uploaded picture by a media id that begins with image-.
        assertTrue(serverItems(bob, bingId).toString().contains("\"media_id\":\"image-"));

        // a file picked in the file picker goes up too, then out as a file reply
        screen.findViewById(R.id.chat_more_file).performClick();
        BingTestSupport.pickFiles(screen, "notes.txt");
        await("file reply on the server", () -> serverItems(bob, bingId).toString().contains("\"name\":\"notes.txt\""));
    }

    @Test
    public void voice_recording_is_cancelled_by_sliding_off_the_button() {
        FragmentActivity screen = (FragmentActivity) open();
        screen.findViewById(R.id.chat_input_voice_switch).performClick();
        View talk = screen.findViewById(R.id.chat_input_record);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // The button is laid out at 200 by 80 by hand so touch points have a frame: (100,40) lies
        // inside it.
        talk.layout(0, 0, 200, 80);

        // Pressing the button opens the RecordDialogFragment tagged RECORD, which shows the
        // recording tip.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 40, 0));
        AppTestHelper.idle();
        RecordDialogFragment dialog = (RecordDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("RECORD");
        assertEquals("Recording, slide off the button to cancel", ((TextView) dialog.getView().findViewById(R.id.tv_record_tip)).getText().toString());
        // Moving to y -300 takes the finger far above the button, and the tip switches to the
        // cancel prompt.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, -300, 0));
        assertEquals("Release to cancel", ((TextView) dialog.getView().findViewById(R.id.tv_record_tip)).getText().toString());
        // Lifting the finger there closes the dialog, and the await holds until the fragment is no
        // longer added.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, -300, 0));
        await("dialog closed", () -> !dialog.isAdded());
        assertTrue(!replies(screen).contains("\""));
    }
}
