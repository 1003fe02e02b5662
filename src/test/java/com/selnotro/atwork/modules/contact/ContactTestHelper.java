package com.selnotro.atwork.modules.contact;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for background work and logs a seeded user in (the login stores the user's organizations).
 */
public class ContactTestHelper {

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        AppTestHelper.idle();
    }

    /**
     * Ticks the users in the contact picker's list (the contacts cache keeps its users between
     * screens: one may still carry an earlier pick's mark, so it is unticked first).
     */
    public static void pick(UserSelectActivity picker, String... userIds) {
        ListView contacts = picker.findViewById(R.id.contact_list_view);
        for (String userId : userIds) {
            AppTestHelper.waitFor(() -> rowOf(contacts, userId) >= 0);
            int row = rowOf(contacts, userId);
            if (((User) contacts.getItemAtPosition(row)).isSelect()) {
                contacts.performItemClick(null, row, row);
            }
            contacts.performItemClick(null, row, row);
        }
    }

    private static int rowOf(ListView list, String userId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User && userId.equals(((User) item).mUserId)) {
                return i;
            }
        }
        return -1;
    }

    /** Logs the user in; the login stores the user's organizations from the server. */
    public static void loginWithOrgs(Context context, String username, String password) {
        AppTestHelper.loginAs(context, username, password);
    }

    /**
     * Logs in on the login screen, opens the main screen it leads to and taps the contacts tab;
     * returns once the tab lists the organization.
     */
    public static MainActivity openContactsTab(String username, String password, String orgName) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen(username, password)).setup().get();
        main.findViewById(R.id.main_tab_contact).performClick();
        AppTestHelper.waitFor(() -> main.currentFragment instanceof ContactFragment && null != headerRow(main, orgName));
        return main;
    }

    /** The contacts tab's header row with this title, or null. */
    public static View headerRow(Activity main, String title) {
        ListView list = main.findViewById(R.id.contact_list_view);
        for (int i = 0; null != list && i < list.getHeaderViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView titleView = row.findViewById(R.id.contact_list_head_title);
            if (null != titleView && title.equals(titleView.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the contacts tab's header row of the organization; the tree screen it starts. */
    public static EmployeeTreeActivity openTree(MainActivity main, String orgName) {
        headerRow(main, orgName).performClick();
        return Robolectric.buildActivity(EmployeeTreeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the contacts tab's row of the user; the profile screen it starts. */
    public static PersonalInfoActivity openProfile(MainActivity main, String userId) {
        ListView list = main.findViewById(R.id.contact_list_view);
        AppTestHelper.waitFor(() -> rowOf(list, userId) >= 0);
        int row = rowOf(list, userId);
        list.performItemClick(null, row, row);
        return Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the tree rows in turn (units, then an employee); the profile screen the employee's row starts. */
    public static PersonalInfoActivity openProfile(Activity tree, String... path) {
        for (String name : path) {
            tap(tree, name);
        }
        AppTestHelper.waitFor(() -> null != shadowOf(tree).peekNextStartedActivity());
        return Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(tree).getNextStartedActivity()).setup().get();
    }

    /** The position of the tree row whose name starts so (unit or employee), or -1. */
    public static int treeRow(Activity activity, String name) {
        // the adapter itself: the list's own count follows only at its next layout
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.contact_tree_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactModel && ((ContactModel) item).name.startsWith(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the tree row once it is shown. */
    public static void tap(Activity activity, String name) {
        AppTestHelper.waitFor(() -> treeRow(activity, name) >= 0);
        int position = treeRow(activity, name);
        ((ListView) activity.findViewById(R.id.contact_tree_view)).performItemClick(null, position, position);
        AppTestHelper.waitFor(() -> true);
    }

    /**
     * Logs in on the login screen; on the main screen the fab's Meetings entry, then the history's
     * start: the contact picker it opens (the login user picked already).
     */
    public static UserSelectActivity openPicker(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen(username, password)).setup().get();
        main.findViewById(R.id.main_fab).performClick();
        RecyclerView fab = main.findViewById(R.id.main_fab_bottom_list);
        fab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fab.layout(0, 0, 1080, 1920);
        fab.getChildAt(4).performClick(); // Meetings
        Activity history = Robolectric.buildActivity(VoipHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        history.findViewById(R.id.tv_start_voip_conf).performClick();
        // the history's own start is kept "for result" too: the picker's start follows the login user's fetch
        AppTestHelper.waitFor(() -> null != shadowOf(history).peekNextStartedActivityForResult()
                && UserSelectActivity.class.getName().equals(shadowOf(history).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return Robolectric.buildActivity(UserSelectActivity.class, shadowOf(history).getNextStartedActivityForResult().intent).setup().get();
    }
}
