/*
 * Drives the search screens in Robolectric and then checks the result-list rules directly on the
 * pager adapter. open() sets the static AppConfig.searchConfig.mNewSearch flag, logs alice in on
 * the contacts tab and builds NewSearchActivity from the intent the search icon records; the flag
 * decides whether SearchFragment or NewSearchFragment is shown. The tests type into the search
 * field and poll, through AppTestHelper.waitFor, the pager adapter's items or the visibility of
 * the result, no-result and welcome views. The last test reaches a search overlay from the
 * meetings screen and follows a tap to the call setup. tearDown resets the flag and MainActivity's
 * state, because both outlive a test.
 */
package com.selnotro.atwork.modules.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.adapter.SearchListAdapter;
import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;
import com.selnotro.atwork.modules.search.adapter.SearchPagerAdapter2;
import com.selnotro.atwork.modules.search.dialog.NewSearchFragment;
import com.selnotro.atwork.modules.search.dialog.SearchFragment;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;
import com.velbevan.db.service.dao.DiscussionDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.AppTestHelper.idle;
import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tabbed search (SearchFragment) and its variant (NewSearchFragment), opened from the
 * contacts tab's search icon against the stand-in server; the meetings screen's search overlay;
 * then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Only the adapter test uses this, to build a SearchPagerAdapter2 without any activity.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The flag is static, so a test that sets it to true would otherwise change which fragment
        // every later test gets.
        AppConfig.searchConfig.mNewSearch = false;
        MainActivity.resetState();
    }

    /** Alice logs in on the login screen; the contacts tab's search icon opens the search (users and groups). */
    private NewSearchActivity open(boolean newSearch) {
        // Set before the search activity is built, because the fragment type is checked right
        // after open() returns.
        AppConfig.searchConfig.mNewSearch = newSearch;
        MainActivity main = ContactTestHelper.openContactsTab("alice", "alice-pass-1", "North Trading Co.");
        // Waits until the local store holds a discussion matching "North", so the group search has
        // data to find and does not race the sync.
        waitFor(() -> !DiscussionDao.getInstance().searchByText("North").isEmpty());
        main.findViewById(R.id.iv_search).performClick();
        // The click only records the intent; building the activity from it is what runs the search
        // screen.
        return Robolectric.buildActivity(NewSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * setText fires the field's text watchers, and that is how each test starts a search.
     */
    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.title_bar_chat_search_key)).setText(text);
    }

    private static SearchPagerAdapter2 adapter(Activity activity) {
        return (SearchPagerAdapter2) ((ViewPager) activity.findViewById(R.id.vp_search_result)).getAdapter();
    }

    /**
     * Several callers check toString().contains(...) on this list, so a name that is only part of
     * a title still matches, as with "Dave Zhang".
     */
    private static List<String> titles(List<ShowListItem> items) {
        List<String> titles = new ArrayList<>();
        for (ShowListItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return View.VISIBLE == activity.findViewById(id).getVisibility();
    }

    @Test
    public void global_search_finds_group_and_user_and_opens_the_chat() {
        NewSearchActivity activity = open(false);
        // The first fragment tells which variant the flag selected: false gives SearchFragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SearchFragment);

        type(activity, "North");
        waitFor(() -> titles(adapter(activity).getItems(SearchContent.SEARCH_DISCUSSION)).contains("North team"));
        // Lets pending main-thread work settle before the result view's visibility is asserted.
        idle();
        assertTrue(shown(activity, R.id.rl_search_result));

        // Dave is in org-south, alice's other organization
        type(activity, "Dave");
        waitFor(() -> titles(adapter(activity).getItems(SearchContent.SEARCH_USER)).toString().contains("Dave Zhang"));

        type(activity, "Carol");
        waitFor(() -> titles(adapter(activity).getItems(SearchContent.SEARCH_USER)).toString().contains("Carol"));

        // the "all" page: user title, Carol; tapping her opens the chat with her
        ViewPager pager = activity.findViewById(R.id.vp_search_result);
        // The pager and then its first page's RecyclerView are measured and laid out at 1080 x
        // 1920; without layout no view holders exist and findViewHolderForAdapterPosition returns
        // null.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.rv_item_pager_search_result);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the user title, so position 1 is Carol's row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void tab_search_all_page_finds_the_group_and_the_user() {
        NewSearchActivity activity = open(true);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof NewSearchFragment);

        // the first page is "all": groups and users alike
        type(activity, "North");
        // Page 0 is the "all" page, so a group and a user both appear in the same list.
        waitFor(() -> titles(adapter(activity).getPageItems(0)).contains("North team"));
        type(activity, "Carol");
        waitFor(() -> titles(adapter(activity).getPageItems(0)).toString().contains("Carol"));
    }

    @Test
    public void tab_search_with_no_match_shows_the_no_result_view() {
        NewSearchActivity activity = open(true);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof NewSearchFragment);

        type(activity, "zzzz-none");
        // The welcome view hides once a search has answered; only then can the no-result view be
        // checked.
        waitFor(() -> !shown(activity, R.id.rl_search_welcome));
        idle();
        assertTrue(shown(activity, R.id.ll_no_result));
        assertFalse(shown(activity, R.id.rl_search_result));
    }

    @Test
    public void blank_text_resets_and_a_newer_text_drops_the_older_search() {
        NewSearchActivity activity = open(false);
        type(activity, "North");
        // Typed at once after "North", so the "North" search is still in flight; the empty
        // discussion list checked below shows its results were dropped.
        type(activity, "zzzz-none");
        idle();
        waitFor(() -> shown(activity, R.id.ll_no_result));
        assertTrue(adapter(activity).getItems(SearchContent.SEARCH_DISCUSSION).isEmpty());
        assertFalse(shown(activity, R.id.rl_search_result));

        // A blank text goes back to the welcome view and hides both the result and no-result
        // views.
        type(activity, "");
        waitFor(() -> shown(activity, R.id.rl_search_welcome) && !shown(activity, R.id.ll_no_result) && !shown(activity, R.id.rl_search_result));
    }

    @Test
    public void more_than_twenty_users_get_the_too_many_marker() {
        SearchPagerAdapter2 adapter = new SearchPagerAdapter2(mContext);
        adapter.initPages(new SearchContent[]{SearchContent.SEARCH_USER});
        List<User> users = new ArrayList<>();
        // 21 users, one more than the twenty a page shows without the marker.
        for (int i = 0; i < 21; i++) {
            User user = new User();
            user.mUserId = "u" + i;
            users.add(user);
        }
        adapter.setPageItems(SearchContent.SEARCH_USER, users);
        List<ShowListItem> all = adapter.buildSearchAllItems();
        // 23 = 1 title + 21 users + 1 marker; the marker is the last item, at index 22.
        assertEquals(23, all.size());
        assertTrue(((SearchTextTitleItem) all.get(22)).isTooMuch);

        adapter.setPageItems(SearchContent.SEARCH_USER, users.subList(0, 20));
        // With exactly twenty users there is no marker: 1 title + 20 users = 21.
        assertEquals(21, adapter.buildSearchAllItems().size());
    }

    @Test
    public void meetings_search_finds_a_contact_of_the_current_organization() {
        // main screen -> floating button -> Meetings -> the search bar opens the overlay
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        main.findViewById(R.id.main_fab).performClick();
        RecyclerView fab = main.findViewById(R.id.main_fab_bottom_list);
        // Laid out so the pop-up's entries exist as children before one is clicked.
        fab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fab.layout(0, 0, 1080, 1920);
        // Child 4 is the Meetings entry.
        fab.getChildAt(4).performClick();
        Intent meetings = shadowOf(main).getNextStartedActivity();
        // Skips any other recorded activity starts until the meetings screen's intent.
        while (!VoipHistoryActivity.class.getName().equals(meetings.getComponent().getClassName())) {
            meetings = shadowOf(main).getNextStartedActivity();
        }
        VoipHistoryActivity host = Robolectric.buildActivity(VoipHistoryActivity.class, meetings).setup().get();
        // Focusing the search bar's edit field opens the overlay as a fragment tagged
        // "SearchDialog"; idling commits it.
        host.findViewById(R.id.search_bar).findViewById(R.id.search_head_edit).requestFocus();
        idle();
        SearchDialogFragment dialog = (SearchDialogFragment) host.getSupportFragmentManager().findFragmentByTag("SearchDialog");
        View root = dialog.getView();
        EditText input = root.findViewById(R.id.title_bar_chat_search_key);
        ListView list = root.findViewById(R.id.search_list_view);

        input.setText("qqzz-nobody");
        // A text with no match must show the no-result view first, so the next step also proves it
        // hides again.
        waitFor(() -> root.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);

        input.setText("Carol");
        waitFor(() -> list.getAdapter().getCount() > 0 && root.findViewById(R.id.tv_no_result).getVisibility() == View.GONE);
        SearchListAdapter adapter = (SearchListAdapter) list.getAdapter();
        assertTrue(adapter.getItemAt(0).getTitle().contains("Carol"));
        // the tap picks Carol for a call: the meeting's member screen, with Carol and the user
        list.performItemClick(null, 0, 0);
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(VoipSelectModeActivity.class.getName(), call.getComponent().getClassName());
        List<VoipMeetingMember> members = (List<VoipMeetingMember>) call.getSerializableExtra(VoipSelectModeActivity.DATA_MEMBERS);
        // The picked contact is the first member and the logged-in user is the second.
        assertEquals(adapter.getItemAt(0).getId(), members.get(0).mUserId);
        assertEquals("u-alice", members.get(1).mUserId);
    }
}
