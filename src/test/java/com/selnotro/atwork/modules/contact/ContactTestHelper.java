package com.selnotro.atwork.modules.contact;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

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
    public static android.view.View headerRow(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.contact_list_view);
        for (int i = 0; null != list && i < list.getHeaderViewsCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView titleView = row.findViewById(R.id.contact_list_head_title);
            if (null != titleView && title.equals(titleView.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
