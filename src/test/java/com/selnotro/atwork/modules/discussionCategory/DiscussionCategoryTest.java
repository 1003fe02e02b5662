/*
 * Runs the discussion category feature end to end under Robolectric. Before each test, alice logs
 * in and bob's messages give her two group sessions. The tests then open the discussion helper
 * from the sessions list and drive it with synthetic touches, clicks and name-dialog input.
 * Results are checked on two sides: the rows and counts the lists show, and the category list the
 * server returns for alice's token through HttpRequester. One test skips the screens and calls the
 * category DAOs to see how a stored category and its group links are replaced. Every row lookup
 * first lays the list out at a fixed size, so its rows exist as children before they are searched.
 */
package com.selnotro.atwork.modules.discussionCategory;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.DiscussionShieldSessionsActivity;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.discussionCategory.activity.DiscussionCategorySetting;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.DiscussionCategoryEndpoints;
import com.velbevan.db.service.dao.DiscussionCategoryInfoDao;
import com.velbevan.db.service.dao.DiscussionCategoryRsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The discussion helper's sessions by category, moving them, managing the categories, and
 * the category tables; against the stand-in server, from the main screen's sessions tab after a
 * login, through the screens' own touch handling.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionCategoryTest {

    /**
     * Text of the default category's row; tests find that row by it, and the name dialog refuses
     * any name containing it.
     */
    private static final String DEFAULT = "默认";

    /**
     * Both fields are set afresh in setUp; main is the logged-in main screen that openHelper
     * starts from.
     */
    private Application app;
    private MainActivity main;

    /** alice's categories start anew; bob's messages in two of her groups bring their sessions to her main screen. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server has to be up before the category reset and the login below can reach it.
        AppTestHelper.startServer();
        // The tests' category counts assume the server holds only the default category for alice
        // at the start.
        DiscussionCategoryEndpoints.clear("u-alice");
        main = MainScreen.open("alice", "alice-pass-1").get();
        // Bob logs in separately so the messages are sent as him and arrive at alice as incoming
        // traffic.
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        for (String group : new String[]{"d-north-team", "d-lunch"}) {
            JsonObject message = ChatTestSupport.text(group, "hello " + group);
            // Marks the target as a discussion id rather than a user, so alice gets a group
            // session for each of the two groups.
            message.addProperty("to_type", "DISCUSSION");
            ChatTestSupport.send(bob, message);
        }
        // Both sessions must exist before any test reads the lists; the default category is later
        // expected to count exactly these two.
        await("group sessions", () -> null != SessionManager.getInstance().findSession("d-north-team", null)
                && null != SessionManager.getInstance().findSession("d-lunch", null));
    }

    @After
    public void tearDown() {
        // Shared cleanup from ChatTestSupport, run even when a test fails.
        ChatTestSupport.tearDown();
    }

    @Test
    public void discussion_helper_opens_the_groups_by_category_and_its_settings() {
        // The groups get no rows of their own in the sessions list; they are reached only through
        // the helper row.
        assertNull("the groups are gathered", listRow(main.findViewById(R.id.chat_list_sessions), "North team"));
        Activity helper = openHelper();
        RecyclerView rv = helper.findViewById(R.id.rv_session_list);
        // With no category holding them, both groups fall into the default category, so its count
        // reads "2".
        await("default category with both", () -> "2".equals(countOf(rv, DEFAULT)));
        // Tapping the category row expands it, and its group rows appear below it in the same
        // list.
        tap(rv, row(rv, DEFAULT));
        await("its groups", () -> null != row(rv, "North team") && null != row(rv, "Lunch"));

        helper.findViewById(R.id.iv_setting).performClick();
        ChatTestSupport.started(helper, DiscussionCategorySetting.class);
    }

    @Test
    public void a_group_moved_into_a_category_is_saved_and_kept() {
        // The server now holds the default category and an empty Work, so Work's count starts at
        // "0".
        serverSave(category("Work"));
        Activity helper = openHelper();
        RecyclerView rv = helper.findViewById(R.id.rv_session_list);
        await("categories", () -> "2".equals(countOf(rv, DEFAULT)) && "0".equals(countOf(rv, "Work")));

        // The sort icon switches to a mode where group rows show drag handles; the wait below
        // checks for a visible handle.
        helper.findViewById(R.id.iv_sort).performClick();
        tap(rv, row(rv, DEFAULT));
        await("groups with handles", () -> null != row(rv, "North team")
                && View.VISIBLE == row(rv, "North team").findViewById(R.id.drag_handle).getVisibility());
        // Dropping North team's handle on the Work row moves it locally: the default count goes
        // from 2 to 1 and Work from 0 to 1, before anything is saved.
        drag(rv, row(rv, "North team").findViewById(R.id.drag_handle), row(rv, "Work"));
        await("moved", () -> "1".equals(countOf(rv, "Work")) && "1".equals(countOf(rv, DEFAULT)));
        helper.findViewById(R.id.tvSave).performClick();
        // Only the save posts the change; Work's discussion_ids must then be exactly the one moved
        // group.
        await("saved", () -> serverIdsOf("Work").equals(Arrays.asList("d-north-team")));

        // Finishing and reopening makes the helper load again, so the counts below show what was
        // kept, not leftover screen state.
        helper.finish();
        RecyclerView again = openHelper().findViewById(R.id.rv_session_list);
        await("kept", () -> "1".equals(countOf(again, "Work")) && "1".equals(countOf(again, DEFAULT)));
    }

    @Test
    public void categories_are_added_renamed_reordered_deleted_and_saved() throws InterruptedException {
        Activity screen = openSettings();
        RecyclerView rv = screen.findViewById(R.id.rv_session_list);
        // Adding goes through the name dialog; the server list below already shows each new
        // category, in the order added, after the default.
        addCategory(screen, "Work");
        await("added", () -> null != row(rv, "Work"));
        addCategory(screen, "Family");
        await("added", () -> null != row(rv, "Family"));
        assertEquals(Arrays.asList(DEFAULT, "Work", "Family"), serverNames());

        // Lays the list out again so the freshly added rows are children with positions before
        // their views are clicked.
        layout(rv);
        // Tapping a non-default row's container opens the same name dialog, here used to rename
        // Work to Projects.
        row(rv, "Work").findViewById(R.id.container).performClick();
        confirmName("Projects");
        // A rename is kept as a pending change: the save button becomes visible and the server is
        // not yet updated.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSave).getVisibility());
        // Dropping Family on Projects moves Family into that position, giving DEFAULT, Family,
        // Projects.
        drag(rv, row(rv, "Family").findViewById(R.id.drag_handle), row(rv, "Projects"));
        assertEquals(Arrays.asList(DEFAULT, "Family", "Projects"), rowTexts(rv));
        screen.findViewById(R.id.tvSave).performClick();
        await("saved", () -> Arrays.asList(DEFAULT, "Family", "Projects").equals(serverNames()));

        layout(rv);
        // The default category shows no delete button; only the other rows can be removed.
        assertEquals(View.GONE, row(rv, DEFAULT).findViewById(R.id.ivDelete).getVisibility());
        row(rv, "Family").findViewById(R.id.ivDelete).performClick();
        // A delete, like a rename or move, reaches the server only with the save.
        screen.findViewById(R.id.tvSave).performClick();
        await("deleted", () -> Arrays.asList(DEFAULT, "Projects").equals(serverNames()));
        await("shown", () -> Arrays.asList(DEFAULT, "Projects").equals(rowTexts(rv)));
    }

    @Test
    public void a_category_stored_again_replaces_its_groups() {
        DiscussionCategoryInfoDao dao = DiscussionCategoryInfoDao.Companion.getInstance();
        // The category table has to exist before the inserts are checked.
        assertTrue(dao.hasTable());
        // c-2 (sort 1, two groups) is inserted before c-1 (sort 0, inherent); the query below
        // still returns c-1 first.
        assertTrue(dao.insertInfoList(Arrays.asList(info("c-2", "Work", 1, 0, "d-1", "d-2"), info("c-1", DEFAULT, 0, 1))));
        List<DiscussionCategoryInfo> stored = ours(dao.queryAllInfos());
        assertEquals("c-1", stored.get(0).getCategoryId());
        assertEquals(1, stored.get(0).getInherent());
        assertEquals("Work", stored.get(1).getName());
        // Each group id of c-2 is stored as its own link row, so c-2 has two.
        assertEquals(2, DiscussionCategoryRsDao.Companion.getInstance().queryByCategory("c-2").size());

        // Storing c-2 again with only d-3 keeps two categories in all: the row is replaced rather
        // than added.
        dao.insertInfo(info("c-2", "Work", 1, 0, "d-3"));
        assertEquals(2, ours(dao.queryAllInfos()).size());
        // The new group list replaces the old links outright: d-1 and d-2 are gone and only d-3
        // remains.
        assertEquals("d-3", DiscussionCategoryRsDao.Companion.getInstance().queryByCategory("c-2").get(0).getDiscussionId());
        assertEquals(1, DiscussionCategoryRsDao.Companion.getInstance().queryByCategory("c-2").size());
    }

    /** This test's rows (c-1, c-2), in stored order: a sync for the login user may store the server's categories too. */
    private static List<DiscussionCategoryInfo> ours(List<DiscussionCategoryInfo> infos) {
        List<DiscussionCategoryInfo> ours = new ArrayList<>();
        for (DiscussionCategoryInfo info : infos) {
            // matches needs the whole id to fit, so "c-1" passes while "c-12" or a server-made id
            // does not.
            if (info.getCategoryId().matches("c-\\d")) {
                ours.add(info);
            }
        }
        return ours;
    }

    @Test
    public void name_dialog_refuses_the_default_word_a_taken_name_and_over_20_characters() throws InterruptedException {
        serverSave(category("Work"));
        Activity screen = openSettings();
        RecyclerView rv = screen.findViewById(R.id.rv_session_list);
        await("listed", () -> null != row(rv, "Work"));

        screen.findViewById(R.id.addCategory).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etDiscussionCategoryName);
        // Any name containing the default word is refused, not just the word on its own.
        name.setText("我的" + DEFAULT);
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertEquals("不能使用“默认”字段", ShadowToast.getTextOfLatestToast());
        name.setText("Work");
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertEquals("群组名已存在", ShadowToast.getTextOfLatestToast());
        // After a refused name the dialog stays open so the user can correct it.
        assertTrue(dialog.isShowing());

        // The field keeps only the first 20 characters: 25 letters become "a" to "t" and a toast
        // explains.
        name.setText("abcdefghijklmnopqrstuvwxy");
        assertEquals("abcdefghijklmnopqrst", name.getText().toString());
        assertEquals("不能输入超过20个字符", ShadowToast.getTextOfLatestToast());
        // Text with a hyphen and a space is rejected as a whole, leaving the field empty.
        name.setText("a-b c");
        assertEquals("", name.getText().toString());
        // None of the refused names reached the server; it still lists only the default category
        // and Work.
        assertEquals(Arrays.asList(DEFAULT, "Work"), serverNames());
    }

    @Test
    public void over_100_categories_the_server_refuses_another() throws InterruptedException {
        // 99 categories plus the default make 100, the most the server allows.
        JsonObject[] ninetyNine = new JsonObject[99];
        for (int i = 0; i < ninetyNine.length; i++) {
            ninetyNine[i] = category("c" + i);
        }
        serverSave(ninetyNine);
        Activity screen = openSettings();
        RecyclerView rv = screen.findViewById(R.id.rv_session_list);
        await("listed", () -> 100 == rv.getAdapter().getItemCount());
        addCategory(screen, "more");
        // The add goes to the server, and the refusal comes back as this toast.
        await("refused", () -> "There can be at most 100 categories".equals(ShadowToast.getTextOfLatestToast()));
        // The refused category is added neither to the list nor to the server.
        assertEquals(100, rv.getAdapter().getItemCount());
        assertEquals(100, serverNames().size());
    }

    @Test
    public void without_the_server_the_categories_come_from_the_database() {
        // Work holds d-lunch, so online Work counts 1 and the default category keeps d-north-team.
        serverSave(category("Work", "d-lunch"));
        RecyclerView online = openHelper().findViewById(R.id.rv_session_list);
        await("online", () -> "1".equals(countOf(online, "Work")));
        // The online load must have stored both categories before the fallback can be tested.
        await("stored", () -> 2 == DiscussionCategoryInfoDao.Companion.getInstance().queryAllInfos().size());

        String apiUrl = AppConfig.apiUrl;
        // Points the app's API address at a local port, so the screen's fetch fails and the screen
        // falls back to the stored categories.
        AppConfig.apiUrl = "http://127.0.0.1:1/";
        try {
            // Clears older toasts, so the toast checked below comes from this failed opening.
            ShadowToast.reset();
            RecyclerView offline = openHelper().findViewById(R.id.rv_session_list);
            await("from the database", () -> "1".equals(countOf(offline, "Work")) && "1".equals(countOf(offline, DEFAULT)));
            // The failed fetch is reported with the common message even though the stored
            // categories are shown.
            assertEquals(app.getString(R.string.common), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally, so later tests use the real address even if an await above
            // fails.
            AppConfig.apiUrl = apiUrl;
        }
    }

    // the user's side

    /** The sessions tab's discussion helper row -> the groups by category. */
    private Activity openHelper() {
        ListView list = main.findViewById(R.id.chat_list_sessions);
        // The helper row appears only once group sessions exist, so the lookup waits for it.
        await("helper row", () -> null != listRow(list, "Discussion helper"));
        View row = listRow(list, "Discussion helper");
        // performItemClick with the row's real position fires the list's item listener, as a tap
        // on that row would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Asserts that the helper screen was started and returns it running.
        return ChatTestSupport.started(main, DiscussionShieldSessionsActivity.class);
    }

    /** The helper's settings screen, once its list shows and its change listener is set (a second after). */
    private Activity openSettings() throws InterruptedException {
        Activity helper = openHelper();
        helper.findViewById(R.id.iv_setting).performClick();
        Activity screen = ChatTestSupport.started(helper, DiscussionCategorySetting.class);
        RecyclerView rv = screen.findViewById(R.id.rv_session_list);
        await("default category", () -> null != row(rv, DEFAULT));
        // Sleeping past that delay and then idling the main thread lets the delayed setup run
        // before the test edits anything.
        Thread.sleep(1100);
        AppTestHelper.idle();
        return screen;
    }

    private void addCategory(Activity screen, String name) {
        screen.findViewById(R.id.addCategory).performClick();
        confirmName(name);
    }

    private static void confirmName(String name) {
        // Takes the newest dialog, so this must follow directly after the click that shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDiscussionCategoryName)).setText(name);
        dialog.findViewById(R.id.tvConfirm).performClick();
        // Lets the confirm's posted work finish before the caller looks at the list or the server.
        AppTestHelper.idle();
    }

    private static void layout(RecyclerView rv) {
        // An exact size of 1080 by 20000 lets the list create and place many rows at once, enough
        // for the 100-category test.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
    }

    /** The row of the list showing the text, laid out. */
    private static View row(RecyclerView rv, String text) {
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns null rather than throwing when the row is absent, so awaits like
     * "2".equals(countOf(...)) simply stay false.
     */
    private static String countOf(RecyclerView rv, String category) {
        View row = row(rv, category);
        return null == row ? null : ((TextView) row.findViewById(R.id.tvNum)).getText().toString();
    }

    /**
     * Every child is read through android.R.id.text1, as the settings list's category rows have
     * it.
     */
    private static List<String> rowTexts(RecyclerView rv) {
        layout(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return texts;
    }

    private static View listRow(ListView list, String text) {
        // Same fixed-size layout as for the RecyclerView, 4000 high, so the sessions list has
        // child rows to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view's centre in the list's coordinates. */
    private static float[] centre(RecyclerView rv, View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; v != rv; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return new float[]{x, y};
    }

    private static void touch(RecyclerView rv, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is recycled once dispatched,
        // since the list does not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        rv.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(RecyclerView rv, View row) {
        float[] at = centre(rv, row);
        // A press and release at one point with no move between them reads as a tap.
        touch(rv, MotionEvent.ACTION_DOWN, at);
        touch(rv, MotionEvent.ACTION_UP, at);
        AppTestHelper.idle();
    }

    /** Presses the handle and lets go over the target row. */
    private static void drag(RecyclerView rv, View handle, View target) {
        // The target's centre is taken before the press; the move then jumps straight there before
        // release.
        float[] to = centre(rv, target);
        touch(rv, MotionEvent.ACTION_DOWN, centre(rv, handle));
        touch(rv, MotionEvent.ACTION_MOVE, to);
        touch(rv, MotionEvent.ACTION_UP, to);
        AppTestHelper.idle();
    }

    // the server's side, by the test's own calls

    private static JsonObject category(String name, String... discussionIds) {
        JsonObject category = new JsonObject();
        category.addProperty("name", name);
        JsonArray ids = new JsonArray();
        for (String id : discussionIds) {
            ids.add(id);
        }
        category.add("discussion_ids", ids);
        return category;
    }

    private String url() {
        // The login user's access token goes in the query, so every call acts on alice's
        // categories.
        return UrlConstantManager.getInstance().getApiUrl() + "discussion-categories?access_token="
                + LoginUserInfo.getInstance().getLoginUserAccessToken(app);
    }

    /** Saves the default category followed by these. */
    private void serverSave(JsonObject... categories) {
        JsonArray list = new JsonArray();
        for (JsonElement category : serverList()) {
            // Only inherent categories are kept from the current list, so earlier non-inherent
            // ones are left out of the posted list.
            if (category.getAsJsonObject().get("inherent").getAsBoolean()) {
                list.add(category);
            }
        }
        for (JsonObject category : categories) {
            list.add(category);
        }
        HttpRequester.getInstance().post(url(), list.toString());
    }

    private JsonArray serverList() {
        // GET of the same url; the categories sit in the "result" array of the response object.
        return JsonParser.parseString(HttpRequester.getInstance().get(url()).result).getAsJsonObject().getAsJsonArray("result");
    }

    private List<String> serverNames() {
        List<String> names = new ArrayList<>();
        for (JsonElement category : serverList()) {
            names.add(category.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    private List<String> serverIdsOf(String name) {
        List<String> ids = new ArrayList<>();
        for (JsonElement category : serverList()) {
            // Collects ids from every category with that name; no match gives an empty list.
            if (name.equals(category.getAsJsonObject().get("name").getAsString())) {
                for (JsonElement id : category.getAsJsonObject().getAsJsonArray("discussion_ids")) {
                    ids.add(id.getAsString());
                }
            }
        }
        return ids;
    }

    private static DiscussionCategoryInfo info(String id, String name, int sort, int inherent, String... discussionIds) {
        DiscussionCategoryInfo info = new DiscussionCategoryInfo();
        info.setCategoryId(id);
        info.setName(name);
        info.setSort(sort);
        info.setInherent(inherent);
        // Copied into an ArrayList because Arrays.asList is fixed-size, and the info may need a
        // list it can change.
        info.setDiscussionIds(new ArrayList<>(Arrays.asList(discussionIds)));
        return info;
    }
}
