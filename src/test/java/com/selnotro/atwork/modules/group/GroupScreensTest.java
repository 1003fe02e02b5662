/*
 * Robolectric tests that log a seeded user in through MainScreen, drive the group screens by
 * clicking their views, and check the views, the started intents, SessionManager and
 * DiscussionDao. Loads finish asynchronously, so each check waits with await or AppTestHelper
 * first. Server state is read and changed with direct HTTP calls through HttpRequester: codeOf
 * issues a join code and isMember checks membership, so the tests assert on both the app and the
 * server. scan takes the main screen's fab, the scanner and the album picker to the join screen,
 * and clickJoin advances the main looper before each tap.
 */
package com.selnotro.atwork.modules.group;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.chat.activity.GroupScanAddActivity;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.image.ImageTestSupport;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.qrcode.zxing.decode.BitmapDecoder;
import com.selnotro.stubserver.DiscussionEndpoints;
import com.velbevan.db.service.dao.DiscussionDao;

import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group chats list (contacts tab), the group QR code (a group's chat info), joining by a
 * code scanned from the album (main screen's scan entry), from a login against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Before
    public void setUp() {
        ChatTestSupport.forgetEarlierTaps();
        // the phone beeps when it reads a code
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /**
     * A fresh join code of the discussion, issued to a member by a direct server call; one whose
     * picture can be read (a perfectly drawn code of some texts misleads zxing's finder).
     */
    private static String codeOf(String token, String discussionId) throws Exception {
        // The loop has no bound on i, but once i exceeds 20 the code is returned unread. At most
        // 22 codes are fetched: i runs 0 to 20 with a decode check, and i = 21 returns whatever
        // came back.
        for (int i = 0; ; i++) {
            // The request repeats on every pass, so a code whose picture cannot be decoded is
            // replaced by the next one the server issues.
            HttpResult result = HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + discussionId + "/qrcode?access_token=" + token);
            // The code is taken from result.content of the JSON reply. A reply without those
            // fields throws here instead of looping.
            String code = JsonParser.parseString(result.result).getAsJsonObject().getAsJsonObject("result").get("content").getAsString();
            // The code is drawn with ImageTestSupport.qrCode, the same call scan uses for the
            // album image, so a code accepted here is one the scan can read.
            if (i > 20 || null != new BitmapDecoder(null).decode(ImageTestSupport.qrCode(code))) {
                return code;
            }
        }
    }

    /**
     * Fetches the discussion as the token's user. A reply without a result, such as a refused
     * request, counts as not a member.
     */
    private static boolean isMember(String token, String discussionId, String userId) {
        HttpResult result = HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + discussionId + "?access_token=" + token);
        JsonObject reply = JsonParser.parseString(result.result).getAsJsonObject();
        // The id is searched with its quotes in the members array's JSON text, so "u-carol" does
        // not match a longer id that begins with it.
        return reply.has("result") && reply.getAsJsonObject("result").getAsJsonArray("members").toString().contains("\"" + userId + "\"");
    }

    @Test
    public void group_list_shows_my_discussions_and_opens_one() {
        DiscussionListActivity activity = ChatTestSupport.openGroupList(MainScreen.open("alice", "alice-pass-1").get());
        ListView list = activity.findViewById(R.id.lw_items);
        // The adapter fills after the login's load, so the test waits for two rows before reading
        // the title and the names.
        await("discussions", () -> list.getAdapter().getCount() >= 2);
        assertEquals("Group chats", ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString());
        // Each name ends in ';', so contains("Lunch;") matches only a whole name and not a prefix
        // of a longer one.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((Discussion) list.getAdapter().getItem(i)).mName).append(';');
        }
        assertTrue(names.toString(), names.toString().contains("North team;") && names.toString().contains("Lunch;"));
        assertFalse(names.toString().contains("South ops"));
        // The listed discussions are also written to the local database.
        assertNotNull(DiscussionDao.getInstance().queryById("d-lunch"));

        // Only two rows are expected to matter: Lunch is row 0 when the joined names start with
        // it, otherwise row 1. For example, "North team;Lunch;" gives 1.
        int lunch = names.toString().startsWith("Lunch") ? 0 : 1;
        // A null view and id 0 are enough, because the list's click listener is given the
        // position.
        list.performItemClick(null, lunch, 0);
        // getNextStartedActivity removes the intent it returns, so it can be read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d-lunch", next.getStringExtra(ChatDetailFragment.KEY_IDENTIFIER));
        // Opening the row also registers a session of type Discussion under the group's id.
        assertEquals(SessionType.Discussion, SessionManager.getInstance().findSession("d-lunch", null).type);
    }

    @Test
    public void a_user_in_no_group_sees_the_empty_notice() {
        DiscussionListActivity activity = ChatTestSupport.openGroupList(MainScreen.open("frank", "frank-pass-1").get());
        View empty = activity.findViewById(R.id.layout_no_groups);
        // The notice is made visible only after the load finishes, so it is awaited before the
        // list's visibility is checked.
        await("empty notice", () -> View.VISIBLE == empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lw_items).getVisibility());
    }

    @Test
    public void group_qr_code_shows_the_code_with_its_expiry_and_saves_it() {
        // alice's own group (the code shows to the owner; an organization's group has none)
        String alice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        // The group is created through the API with alice as owner, which lets the test delete it
        // in finally with her token.
        JsonObject create = new JsonObject();
        create.addProperty("name", "Book club");
        create.add("members", ChatTestSupport.ids("u-bob", "u-carol"));
        String group = ChatTestSupport.post(alice, "discussions", create).getAsJsonObject("result").get("discussion_id").getAsString();
        try {
            ChatInfoActivity info = ChatTestSupport.openGroupInfo(MainScreen.open("alice", "alice-pass-1").get(), group);
            // The code row appears only once the group's info has loaded, so the test waits for it
            // before clicking.
            await("code row", () -> View.VISIBLE == info.findViewById(R.id.rl_group_qrcode).getVisibility());
            info.findViewById(R.id.rl_group_qrcode).performClick();
            DiscussionQrcodeActivity activity = ChatTestSupport.started(info, DiscussionQrcodeActivity.class);
            ImageView code = activity.findViewById(R.id.iv_qrcode);
            // The code image arrives after the screen opens, so the test waits until the view
            // holds a BitmapDrawable.
            await("QR code", () -> code.getDrawable() instanceof BitmapDrawable);
            assertEquals("Book club", ((TextView) activity.findViewById(R.id.tv_group_name)).getText().toString());
            // Only the prefix is compared, because the expiry time after it changes from run to
            // run.
            assertTrue(((TextView) activity.findViewById(R.id.tv_valid_time)).getText().toString().startsWith("This QR code is valid until "));

            activity.findViewById(R.id.title_bar_common_right_text).performClick();
            AppTestHelper.idle();
            // The save entry is searched first in the activity's own view tree and then in every
            // dialog shown, so either kind of popup passes.
            TextView save = findText(activity.getWindow().getDecorView().getRootView(), "Save image");
            if (null == save) {
                save = findInDialogs("Save image");
            }
            save.performClick();
            AppTestHelper.idle();
            // The toast confirms the save; a missing entry would have thrown at performClick
            // above.
            assertEquals("Saved", ShadowToast.getTextOfLatestToast());

            // the code screen left before its code came: the late code is dropped
            synchronized (AppTestHelper.startServer().data()) {
                info.findViewById(R.id.rl_group_qrcode).performClick();
                // The screen is built from the intent that the info screen tried to start, then
                // taken through pause, stop and destroy.
                Robolectric.buildActivity(DiscussionQrcodeActivity.class, shadowOf(info).getNextStartedActivity()).setup().pause().stop().destroy();
            }
            AppTestHelper.settle();
            AppTestHelper.idle();
        } finally {
            // Deleting in finally removes the group even when an assertion above fails, so later
            // tests see only the seeded groups.
            HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + group + "?access_token=" + alice);
        }
    }

    /**
     * Logs the user in; main screen -> fab -> scan -> album, where the picked image holds the code:
     * the join screen the scan opens.
     */
    private static GroupScanAddActivity scan(String user, String code) throws Exception {
        // Every user's password is the user name followed by "-pass-1".
        MainActivity main = MainScreen.open(user, user + "-pass-1").get();
        // The media store is set up before the image is added, so the album finds the QR picture
        // as its only entry.
        ImageTestSupport.setUpMediaStore();
        ImageTestSupport.addImage("Download", "group.png", ImageTestSupport.qrCode(code));
        main.findViewById(R.id.main_fab).performClick();
        AppTestHelper.idle();
        ((RecyclerView) main.findViewById(R.id.main_fab_bottom_list)).getChildAt(3).performClick();
        QrcodeScanActivity scanner = ChatTestSupport.started(main, QrcodeScanActivity.class);
        scanner.findViewById(R.id.photo_album).performClick();
        MediaSelectActivity album = ChatTestSupport.started(scanner, MediaSelectActivity.class);
        GridView images = album.findViewById(R.id.gv_media_select);
        // Waits until the album shows exactly the one image added above.
        AppTestHelper.waitFor(() -> 1 == images.getChildCount());
        // The image's checkbox is ticked, then the title bar's right text confirms the choice.
        images.getChildAt(0).findViewById(R.id.cb_media_select).performClick();
        album.findViewById(R.id.title_bar_common_right_text).performClick();
        ChatTestSupport.closed(scanner, album);
        // The join screen starts only after the picked image is decoded. peek leaves the intent in
        // place for started to take.
        await("join screen", () -> null != shadowOf(scanner).peekNextStartedActivity());
        return ChatTestSupport.started(scanner, GroupScanAddActivity.class);
    }

    @Test
    public void join_a_group_from_a_scanned_code() throws Exception {
        String erin = ChatTestSupport.tokenOf("erin", "erin-pass-1");
        // erin issues the code for d-hikers, and carol, who scans it, is the one who joins.
        GroupScanAddActivity activity = scan("carol", codeOf(erin, "d-hikers"));
        assertEquals("Hikers", ((TextView) activity.findViewById(R.id.tv_group_name)).getText().toString());
        clickJoin(activity);
        await("chat opens", () -> null != shadowOf(activity).peekNextStartedActivity());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d-hikers", next.getStringExtra(ChatDetailFragment.KEY_IDENTIFIER));
        assertEquals("Hikers", SessionManager.getInstance().findSession("d-hikers", null).name);
        // Membership is checked on the server with erin's token, apart from what the app shows.
        assertTrue(isMember(erin, "d-hikers", "u-carol"));
        assertNotNull(DiscussionDao.getInstance().queryById("d-hikers"));
    }

    @Test
    public void an_expired_code_is_refused_and_the_button_works_again() throws Exception {
        String erin = ChatTestSupport.tokenOf("erin", "erin-pass-1");
        GroupScanAddActivity activity = scan("dave", codeOf(erin, "d-hikers"));
        // Codes are expired after the scan, so the join screen has already shown the group and
        // only the join request is refused.
        DiscussionEndpoints.expireCodes();
        clickJoin(activity);
        await("refusal", () -> "the code has expired".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so that the second await cannot pass on the first refusal's toast.
        ShadowToast.reset();
        // A second refusal proves the join button was enabled again after the first one failed.
        clickJoin(activity);
        await("second refusal", () -> "the code has expired".equals(ShadowToast.getTextOfLatestToast()));
        // No chat screen was started, and the server and the local database hold no trace of the
        // join.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(isMember(erin, "d-hikers", "u-dave"));
        assertNull(DiscussionDao.getInstance().queryById("d-hikers"));
    }

    /** Taps join, past the double-tap guard of the previous tap. */
    private static void clickJoin(GroupScanAddActivity activity) {
        // Advances the paused main looper's clock by 4 seconds, running every delayed task due
        // within it, before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.findViewById(R.id.tv_join).performClick();
    }

    /**
     * Depth-first search by exact text. It returns the first match in child order, or null when
     * nothing matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the dialogs Robolectric recorded as shown, in the order it returns them, and returns
     * null when none holds the text.
     */
    private static TextView findInDialogs(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView found = findText(dialog.getWindow().getDecorView(), text);
            if (null != found) {
                return found;
            }
        }
        return null;
    }
}
