/*
 * Robolectric tests of the main screen's contacts tab for alice. openContactsTab builds
 * MainActivity from the login screen's intent and keeps its controller, so tests can pause and
 * resume it to show the tab again. It returns once the list holds the North Trading Co. header row
 * and bob's contact row. The helpers read the tab's ListView, where header rows come before
 * getHeaderViewsCount and contact rows after it. The tests cover header rows and what they open,
 * the one-time guide and the switch to the simple view, not-activated labels across list, tree and
 * profile, and offline marks matching the server.
 */
package com.selnotro.atwork.modules.contact;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.SimpleContactAdapter;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.contact.selection.SelectedUserCache;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab of the main screen (ContactFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by openContactsTab; pause().resume() on it makes the tab show again.
     */
    private ActivityController<MainActivity> controller;

    /** alice logged in on the login screen; the main screen it leads to on the contacts tab, once it lists her starred contacts. */
    private MainActivity openContactsTab() {
        controller = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen("alice", "alice-pass-1")).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_contact).performClick();
        // The tab loads asynchronously, so the wait needs the fragment, the organization header
        // row and bob's row all present.
        waitFor(() -> main.currentFragment instanceof ContactFragment && rowTitles(main).contains("North Trading Co.")
                && null != rowOf(main, "u-bob"));
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.contact_list_view);
    }

    /** The titles of the header rows. */
    private static List<String> rowTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ListView list = list(main);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            // Header rows without a title view are skipped.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.contact_list_head_title);
            if (null != title) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns an Integer so that a missing user gives null, which the waits poll on; unboxing a
     * null result into an int throws.
     */
    private static Integer rowOf(MainActivity main, String userId) {
        ListView list = list(main);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User && userId.equals(((User) item).mUserId)) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void contacts_tab_lists_header_rows_orgs_and_contacts_and_opens_them() {
        // a main screen left while its contacts tab still loads: the late organizations do not crash the app
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen("alice", "alice-pass-1")).setup();
        left.get().findViewById(R.id.main_tab_contact).performClick();
        // The activity is destroyed while the organizations may still be loading, and settling
        // lets any late results arrive after that.
        left.pause().stop().destroy();
        AppTestHelper.settle();

        MainActivity main = openContactsTab();
        List<String> titles = rowTitles(main);
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.title_discussion)));
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.workplus_friends)));
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.file_transfer)));
        assertTrue(titles.toString(), titles.contains("South Logistics Ltd."));
        assertNotNull(rowOf(main, "u-carol"));

        int bob = rowOf(main, "u-bob");
        // Clicking with a null view and position as id opens bob's profile.
        list(main).performItemClick(null, bob, bob);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());

        // An organization header row opens its employee tree.
        ContactTestHelper.headerRow(main, "North Trading Co.").performClick();
        Intent tree = shadowOf(main).getNextStartedActivity();
        assertEquals(EmployeeTreeActivity.class.getName(), tree.getComponent().getClassName());
    }

    @Test
    public void switch_to_the_simple_view_after_the_one_time_guide() {
        MainActivity main = openContactsTab();
        Fragment guide = main.getSupportFragmentManager().findFragmentByTag("guidePageDialog");
        assertNotNull(guide);
        // The guide shows on first opening and its shown count is 1.
        assertEquals(1, AgreementSettings.getInstance().getContactGuideShownCount(app));

        simpleView(main);
        // View mode 1 is what the simple view stores.
        assertEquals(1, AgreementSettings.getInstance().getContactViewMode(app));
        // Because the list has header rows, its adapter wraps the simple adapter.
        assertTrue(list(main).getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter() instanceof SimpleContactAdapter);
    }
    private void simpleView(MainActivity main) {
        // The key opens a popup fragment whose items include the simple-version choice.
        main.findViewById(R.id.unread_imageview).performClick();
        waitFor(() -> null != main.getSupportFragmentManager().findFragmentByTag("popSelectWithTitle"));
        ViewGroup items = main.getSupportFragmentManager().findFragmentByTag("popSelectWithTitle").getView().findViewById(R.id.pop_select_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Children that are not TextViews compare as an empty string and never match.
            if (String.valueOf(items.getChildAt(i) instanceof TextView ? ((TextView) items.getChildAt(i)).getText() : "").equals(app.getString(R.string.simple_version))) {
                items.getChildAt(i).performClick();
            }
        }
        // A visible sidebar is taken as the sign that the simple view is shown.
        waitFor(() -> View.VISIBLE == main.findViewById(R.id.sidebar).getVisibility());
    }

    @Test
    public void only_the_not_activated_user_reads_not_activated_in_the_lists_and_the_profile() {
        MainActivity main = openContactsTab();
        String notActivated = app.getString(R.string.tip_not_initialize);
        // the simple view shows alice's groups (stored at her login) and her starred contacts
        simpleView(main);
        // The simple view must list her groups and starred contacts, and none of those rows may
        // carry the not-activated text.
        String rows = simpleRows(main, "Lunch", "North team", "Bob Li", "Carol Wu");
        assertFalse(rows, rows.contains(notActivated));

        // the organization's tree
        Activity tree = ContactTestHelper.openTree(main, "North Trading Co.");
        ContactTestHelper.tap(tree, "North Trading Co.");
        ContactTestHelper.tap(tree, "Sales");
        waitFor(() -> ContactTestHelper.treeRow(tree, "Bob Li") >= 0);
        ListView treeList = tree.findViewById(R.id.contact_tree_view);
        String bob = ((TextView) treeList.getAdapter().getView(ContactTestHelper.treeRow(tree, "Bob Li"), null, treeList).findViewById(R.id.tv_name)).getText().toString();
        assertFalse(bob, bob.contains(notActivated));

        // paul has not activated his account: his row and his profile say so (not "offline")
        String paul = ((TextView) treeList.getAdapter().getView(ContactTestHelper.treeRow(tree, "Paul Qin"), null, treeList).findViewById(R.id.tv_name)).getText().toString();
        assertTrue(paul, paul.contains(notActivated));
        Activity profile = ContactTestHelper.openProfile(tree, "Paul Qin");
        // The account-status line shows for paul, and the not-online line stays hidden.
        waitFor(() -> View.VISIBLE == profile.findViewById(R.id.tv_account_status).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tv_account_not_online).getVisibility());

        // starred, paul joins the simple view when the tab shows again; the groups stay
        while (!SelectedUserCache.getInstance().containsKey("u-paul")) {
            // The toast is reset before each try so that a toast from an earlier try cannot end
            // the wait.
            ShadowToast.reset();
            profile.findViewById(R.id.personal_info_favor).performClick();
            // The wait ends either when paul is starred or when the network toast says the try
            // failed, in which case the loop clicks again.
            waitFor(() -> SelectedUserCache.getInstance().containsKey("u-paul")
                    || app.getString(R.string.network_not_avaluable).equals(ShadowToast.getTextOfLatestToast()));
        }
        // Pausing and resuming shows the tab again so it reloads its rows.
        controller.pause().resume();
        assertTrue(simpleRows(main, "Paul Qin", "Lunch", "North team").contains(notActivated));
        profile.findViewById(R.id.personal_info_favor).performClick();
        // Unstarring afterwards takes paul out of the starred cache before the test ends.
        waitFor(() -> !SelectedUserCache.getInstance().containsKey("u-paul"));
    }

    /** The simple view's rows, once they hold these names. */
    private static String simpleRows(MainActivity main, String... names) {
        ListView list = list(main);
        List<String> rows = new ArrayList<>();
        waitFor(() -> {
            // The rows are rebuilt on every poll so that a stale adapter leaves nothing behind.
            rows.clear();
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.contact_list_item_title);
                // A row without a title counts as empty, so row positions are kept.
                rows.add(null == title ? "" : title.getText().toString());
            }
            // Names are matched as substrings of the joined rows, so a row with an added label
            // still matches.
            return Arrays.stream(names).allMatch(name -> rows.toString().contains(name));
        });
        return rows.toString();
    }

    private static String rowText(MainActivity main, String userId) {
        ListView list = list(main);
        // Throws when the user has no row, because rowOf returns null.
        return ((TextView) list.getAdapter().getView(rowOf(main, userId), null, list).findViewById(R.id.contact_list_item_title)).getText().toString();
    }

    @Test
    public void the_contacts_tab_shows_who_is_offline() {
        MainActivity main = openContactsTab();
        // what the server says of bob and carol (a user holding a token is online)
        AtomicReference<List<String>> online = new AtomicReference<>();
        // The server's online list for bob and carol is fetched first, and the wait holds until it
        // arrives.
        OnlineStatusManager.getInstance().loadOnlineStatusList(app, Arrays.asList("u-bob", "u-carol"), online::set);
        waitFor(() -> null != online.get());
        // the tab asks for its contacts' status when it is shown again (e.g. back from a profile)
        controller.pause().resume();
        String offline = app.getString(R.string.tip_not_online);
        for (String id : new String[]{"u-bob", "u-carol"}) {
            // The != acts as exclusive-or: a row ends with the offline text exactly when its id is
            // missing from the online list, so an online bob must have no such suffix.
            waitFor(() -> rowText(main, id).endsWith(offline) != online.get().contains(id));
        }
    }
}
