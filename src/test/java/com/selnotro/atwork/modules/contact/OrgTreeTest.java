/*
 * Drives an organization's tree screen on Robolectric. Most tests log a seeded user in on the
 * login screen, open the contacts tab and tap the organization's header row to get an
 * EmployeeTreeActivity. One test opens the contact picker and enters the tree there instead. Rows
 * are expanded and picked by name through ContactTestHelper.tap, which waits until the adapter
 * lists the row. Activities that a tap starts are read from the shadow and built by hand, because
 * Robolectric only records the start. The tests cover a row's SMS and email buttons, picking in
 * the picker, leaving an organization from the more menu, syncing picked employees to the phone
 * contacts, and the tree search.
 */
package com.selnotro.atwork.modules.contact;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.fragment.OrganizationFragment;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.OrganizationDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static com.selnotro.atwork.modules.contact.ContactTestHelper.tap;
import static com.selnotro.atwork.modules.contact.ContactTestHelper.treeRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An organization's tree (OrganizationFragment), opened from the contacts tab's
 * organization row after a login on the login screen, and in the contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgTreeTest {

    /**
     * The Robolectric application, used for string resources, permission grants and the content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in on the login screen; the contacts tab's organization row: its tree. */
    private static EmployeeTreeActivity tree(String login, String orgName) {
        // Seeded passwords follow the pattern login + "-pass-1", so a login name alone selects the
        // account.
        MainActivity main = ContactTestHelper.openContactsTab(login, login + "-pass-1", orgName);
        return ContactTestHelper.openTree(main, orgName);
    }

    /**
     * Opens the tree's more menu and taps the entry whose text matches exactly. It throws
     * AssertionError when no entry matches, and the leave test relies on that error to show that
     * the owner gets no such entry.
     */
    private static void moreMenu(Activity activity, String item) {
        // The more button is waited for until it is visible, because a click before the tree has
        // loaded would not open the menu.
        waitFor(() -> View.VISIBLE == activity.findViewById(R.id.title_bar_contact_tree_search_more).getVisibility());
        activity.findViewById(R.id.title_bar_contact_tree_search_more).performClick();
        // The menu is a dialog fragment in the child fragment manager of the activity's first
        // fragment, so it is looked up there by its tag rather than in the activity's own manager.
        Fragment fragment = ((EmployeeTreeActivity) activity).getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> null != fragment.getChildFragmentManager().findFragmentByTag("show_more_employee_tree"));
        ViewGroup items = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("show_more_employee_tree")).getView().findViewById(R.id.more_menu_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Expands three levels by name, then checks that an employee row's SMS and email buttons start
     * intents whose data is smsto: with the mobile number and mailto: with the address. Tapping
     * the row must then open that employee's profile.
     */
    @Test
    public void expand_units_open_a_profile_and_the_sms_and_email_rows() {
        EmployeeTreeActivity activity = tree("alice", "North Trading Co.");
        tap(activity, "North Trading Co.");
        tap(activity, "Sales");
        tap(activity, "East Region");
        // The unit's children are waited for separately, because the employee row may be listed
        // only after more looper passes.
        waitFor(() -> treeRow(activity, "Carol Wu") >= 0);

        ListView list = activity.findViewById(R.id.contact_tree_view);
        // The row is built straight from the adapter with a null convertView, so its buttons can
        // be clicked without waiting for the list to lay out.
        View carol = list.getAdapter().getView(treeRow(activity, "Carol Wu"), null, list);
        carol.findViewById(R.id.make_sms).performClick();
        assertEquals("smsto:13800000003", shadowOf(activity).getNextStartedActivity().getData().toString());
        carol.findViewById(R.id.make_email).performClick();
        assertEquals("mailto:carol@north.example", shadowOf(activity).getNextStartedActivity().getData().toString());

        // openProfile taps the row and builds the profile from the started intent. The name then
        // loads asynchronously, so it is polled.
        PersonalInfoActivity profile = ContactTestHelper.openProfile(activity, "Carol Wu");
        waitFor(() -> "Carol Wu".equals(((TextView) profile.findViewById(R.id.personal_info_account_name)).getText().toString()));
    }

    /**
     * In the picker, unit rows expand and employee rows toggle a pick. The confirm button's text
     * counts the picks, here 2 (Bob Li and Carol Wu).
     */
    @Test
    public void pick_two_employees_from_the_tree_in_the_picker() {
        UserSelectActivity picker = ContactTestHelper.openPicker("alice", "alice-pass-1");
        // The picker's header rows appear only after the organizations load, so the header is
        // waited for before it is clicked.
        waitFor(() -> null != ContactTestHelper.headerRow(picker, "North Trading Co."));
        ContactTestHelper.headerRow(picker, "North Trading Co.").performClick();
        // Tapping the header puts an OrganizationFragment into the picker's container, and the
        // tree rows are searched only once it is there.
        waitFor(() -> picker.getSupportFragmentManager().findFragmentById(R.id.user_select_container) instanceof OrganizationFragment);
        tap(picker, "North Trading Co.");
        tap(picker, "Sales");
        tap(picker, "Bob Li");
        tap(picker, "East Region");
        tap(picker, "Carol Wu");
        assertEquals(app.getString(R.string.ok_with_num, "2"), ((TextView) picker.findViewById(R.id.user_select_confirm)).getText().toString());
        picker.findViewById(R.id.user_select_confirm).performClick();

        // Confirming sets RESULT_OK. The picks are then read from
        // UserSelectActivity.SelectedUserStore rather than from the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> picked = new ArrayList<>();
        for (ShowListItem item : UserSelectActivity.SelectedUserStore.getSelectedUsers()) {
            picked.add(item.getId());
        }
        // The check uses contains rather than equality, because the store can also hold other
        // users, such as the login user the picker starts with.
        assertTrue(picked.toString(), picked.contains("u-bob") && picked.contains("u-carol"));
    }

    /**
     * The member ned leaves South Logistics Ltd. through the more menu, while alice, as the owner
     * of North Trading Co., must find no leave entry.
     */
    @Test
    public void a_member_leaves_the_org_from_the_more_menu_the_owner_has_no_such_entry() {
        EmployeeTreeActivity activity = tree("ned", "South Logistics Ltd.");
        moreMenu(activity, app.getString(R.string.exit_organization));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm)).performClick();
        // Leaving finishes the tree screen asynchronously, so isFinishing is polled rather than
        // asserted at once.
        waitFor(activity::isFinishing);

        // at the next login ned's organizations no longer hold it
        ContactTestHelper.loginWithOrgs(app, "ned", "ned-pass-1");
        // The fresh login stores the organization codes again, so the left organization's code
        // "org-south" must be missing from them.
        assertFalse(OrganizationDao.getInstance().queryLocalOrgCodes(app).contains("org-south"));

        EmployeeTreeActivity ownerTree = tree("alice", "North Trading Co.");
        // moreMenu's AssertionError is the expected outcome here. If the entry existed it would be
        // clicked, and the IllegalStateException would then fail the test.
        try {
            moreMenu(ownerTree, app.getString(R.string.exit_organization));
            throw new IllegalStateException("the owner was offered to leave");
        } catch (AssertionError expected) {
            // The owner's tree must still be open, showing that no exit ran.
            assertFalse(ownerTree.isFinishing());
        }
    }

    @Test
    public void sync_picked_employees_to_the_phone_contacts_and_see_the_failed_ones() {
        // The shadow app grants both contact permissions up front, so the sync can write to the
        // shadow contacts provider.
        shadowOf(app).grantPermissions("android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS");
        EmployeeTreeActivity activity = tree("alice", "North Trading Co.");
        // Choosing the sync entry puts the tree into a picking mode whose confirm button becomes
        // visible. Row taps pick employees only after that, hence the wait.
        moreMenu(activity, app.getString(R.string.sync_contact_to_mobile));
        waitFor(() -> View.VISIBLE == activity.findViewById(R.id.async_contact_to_mobile_ok).getVisibility());
        tap(activity, "North Trading Co.");
        tap(activity, "Alice Chen");
        tap(activity, "Sales");
        tap(activity, "Bob Li");
        // erin has no mobile number
        tap(activity, "IT");
        // The picks are Alice Chen, Bob Li and Erin, while the taps on units only expand them.
        // Because Erin has no mobile number, sync_finish is expected with "2" synced and "1"
        // failed.
        tap(activity, "Erin");
        // ok_with_num formatted with "3" means all three employee taps counted as picks.
        assertEquals(app.getString(R.string.ok_with_num, "3"), ((TextView) activity.findViewById(R.id.async_contact_to_mobile_ok)).getText().toString());

        activity.findViewById(R.id.async_contact_to_mobile_ok).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm)).performClick();
        String finished = app.getString(R.string.sync_finish, "2", "1");
        waitFor(() -> finished.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_title)).getText())));
        // the contacts provider got each contact as a batch (the raw contact, its name, its number)
        assertEquals(3, shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());

        // the finished dialog's confirm lists the failed records; a record opens its profile
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        // The failed-records screen is built by hand from the intent the tree started when the
        // finished dialog was confirmed.
        Activity failed = Robolectric.buildActivity(SyncContactFailedActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The title only has to contain the failed count, 1.
        assertTrue(((TextView) failed.findViewById(R.id.title_bar_common_title)).getText().toString().contains("1"));
        ListView list = failed.findViewById(R.id.lv_record_sync_failed);
        // Exactly one failed record is listed, the one for Erin.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The failed record's click starts the profile asynchronously, so the next started
        // activity is polled before it is read.
        waitFor(() -> null != shadowOf(failed).peekNextStartedActivity());
        Intent profile = shadowOf(failed).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    /**
     * Types each query into the tree search, taps the search label and waits until the results
     * list the expected name.
     */
    @Test
    public void the_tree_search_finds_what_the_server_matches() {
        EmployeeTreeActivity tree = tree("alice", "North Trading Co.");
        waitFor(() -> null != tree.findViewById(R.id.search_head_edit));
        // Focusing the tree's search field opens the search fragment tagged "Contact_Search" over
        // the tree.
        tree.findViewById(R.id.search_head_edit).requestFocus();
        waitFor(() -> null != tree.getSupportFragmentManager().findFragmentByTag("Contact_Search"));
        View search = tree.getSupportFragmentManager().findFragmentByTag("Contact_Search").getView();
        ListView list = search.findViewById(R.id.search_list_view);
        // Each pair is a query and a name it must find: "car" matches the start of Carol Wu's name
        // and "Li" the end of Bob Li's. The check uses contains, so other matches in the list do
        // no harm.
        for (String[] keyAndName : new String[][]{{"car", "Carol Wu"}, {"Li", "Bob Li"}}) {
            ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText(keyAndName[0]);
            search.findViewById(R.id.title_ba_search_label).performClick();
            waitFor(() -> {
                List<String> names = new ArrayList<>();
                // The adapter is null until the first results arrive, so its null check sits in
                // the loop condition.
                for (int i = 0; null != list.getAdapter() && i < list.getAdapter().getCount(); i++) {
                    names.add(((ShowListItem) list.getAdapter().getItem(i)).getTitle());
                }
                return names.contains(keyAndName[1]);
            });
        }
    }

    /**
     * Sets the search text without tapping the search label, then polls the results until Carol Wu
     * is listed.
     */
    @Test
    public void typing_in_the_tree_search_lists_the_matches_without_tapping_search() {
        EmployeeTreeActivity tree = tree("alice", "North Trading Co.");
        waitFor(() -> null != tree.findViewById(R.id.search_head_edit));
        tree.findViewById(R.id.search_head_edit).requestFocus();
        waitFor(() -> null != tree.getSupportFragmentManager().findFragmentByTag("Contact_Search"));
        View search = tree.getSupportFragmentManager().findFragmentByTag("Contact_Search").getView();
        ListView list = search.findViewById(R.id.search_list_view);
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("car");
        // no tap on the search label: the typed text is searched after the debounce
        waitFor(() -> {
            // Stops at the first result titled Carol Wu. A null adapter simply yields false and
            // keeps the wait going.
            for (int i = 0; null != list.getAdapter() && i < list.getAdapter().getCount(); i++) {
                if ("Carol Wu".equals(((ShowListItem) list.getAdapter().getItem(i)).getTitle())) {
                    return true;
                }
            }
            return false;
        });
    }
}
