package com.selnotro.atwork.modules.contact;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.fragment.OrganizationFragment;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.velbevan.db.service.dao.OrganizationDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * B4, B5, B8: an organization's tree (OrganizationFragment) in EmployeeTreeActivity and in the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgTreeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Organization org(String login, String orgCode) {
        ContactTestHelper.loginWithOrgs(app, login, login + "-pass-1");
        return OrganizationDao.getInstance().queryOrganizations(Collections.singletonList(orgCode)).get(0);
    }

    private static ListView tree(Activity activity) {
        return activity.findViewById(R.id.contact_tree_view);
    }

    /** The position of the tree row named so (unit name or employee name), or -1. */
    static int rowOf(Activity activity, String name) {
        // the adapter itself: the list's own count follows only at its next layout
        android.widget.ListAdapter adapter = tree(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactModel && name.equals(((ContactModel) item).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row once it is shown. */
    static void tap(Activity activity, String name) {
        waitFor(() -> rowOf(activity, name) >= 0);
        int position = rowOf(activity, name);
        tree(activity).performItemClick(null, position, position);
        waitFor(() -> true);
    }

    private static void moreMenu(Activity activity, String item) {
        waitFor(() -> android.view.View.VISIBLE == activity.findViewById(R.id.title_bar_contact_tree_search_more).getVisibility());
        activity.findViewById(R.id.title_bar_contact_tree_search_more).performClick();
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

    @Test
    public void b4_expand_units_open_a_profile_and_the_sms_and_email_rows() {
        Organization north = org("alice", "org-north");
        EmployeeTreeActivity activity = Robolectric.buildActivity(EmployeeTreeActivity.class, EmployeeTreeActivity.getIntent(app, north)).setup().get();
        tap(activity, "North Trading Co.");
        tap(activity, "Sales");
        tap(activity, "East Region");
        waitFor(() -> rowOf(activity, "Carol Wu") >= 0);

        ListView list = tree(activity);
        android.view.View carol = list.getAdapter().getView(rowOf(activity, "Carol Wu"), null, list);
        carol.findViewById(R.id.make_sms).performClick();
        assertEquals("smsto:13800000003", shadowOf(app).getNextStartedActivity().getData().toString());
        carol.findViewById(R.id.make_email).performClick();
        assertEquals("mailto:carol@north.example", shadowOf(app).getNextStartedActivity().getData().toString());

        tap(activity, "Carol Wu");
        waitFor(() -> null != shadowOf(app).peekNextStartedActivity());
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void b5_pick_two_employees_from_the_tree_in_the_picker() {
        Organization north = org("alice", "org-north");
        UserSelectControlAction action = new UserSelectControlAction()
                .setSelectMode(UserSelectActivity.SelectMode.SELECT)
                .setSelectAction(UserSelectActivity.SelectAction.DISCUSSION)
                .setMax(10).setMaxTip("At most 10");
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, UserSelectActivity.createIntent(app, action)).setup().get();
        picker.openOrgSelect(north);
        waitFor(() -> picker.getSupportFragmentManager().findFragmentById(R.id.user_select_container) instanceof OrganizationFragment);
        tap(picker, "North Trading Co.");
        tap(picker, "Sales");
        tap(picker, "Bob Li");
        tap(picker, "East Region");
        tap(picker, "Carol Wu");
        picker.findViewById(R.id.user_select_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> picked = new ArrayList<>();
        for (ShowListItem item : UserSelectActivity.SelectedUserStore.getSelectedUsers()) {
            picked.add(item.getId());
        }
        assertEquals(2, picked.size());
    }

    @Test
    public void b8_a_member_leaves_the_org_from_the_more_menu_the_owner_has_no_such_entry() {
        Organization south = org("ned", "org-south");
        EmployeeTreeActivity activity = Robolectric.buildActivity(EmployeeTreeActivity.class, EmployeeTreeActivity.getIntent(app, south)).setup().get();
        moreMenu(activity, app.getString(R.string.exit_organization));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm)).performClick();
        waitFor(activity::isFinishing);

        // at the next login ned's organizations no longer hold it
        ContactTestHelper.loginWithOrgs(app, "ned", "ned-pass-1");
        assertFalse(OrganizationDao.getInstance().queryLocalOrgCodes(app).contains("org-south"));

        Organization owned = org("alice", "org-north");
        EmployeeTreeActivity ownerTree = Robolectric.buildActivity(EmployeeTreeActivity.class, EmployeeTreeActivity.getIntent(app, owned)).setup().get();
        try {
            moreMenu(ownerTree, app.getString(R.string.exit_organization));
            throw new IllegalStateException("the owner was offered to leave");
        } catch (AssertionError expected) {
            assertFalse(ownerTree.isFinishing());
        }
    }
    @Test
    public void b7_sync_picked_employees_to_the_phone_contacts() {
        shadowOf(app).grantPermissions("android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS");
        Organization north = org("alice", "org-north");
        EmployeeTreeActivity activity = Robolectric.buildActivity(EmployeeTreeActivity.class, EmployeeTreeActivity.getIntent(app, north)).setup().get();
        moreMenu(activity, app.getString(R.string.sync_contact_to_mobile));
        waitFor(() -> android.view.View.VISIBLE == activity.findViewById(R.id.async_contact_to_mobile_ok).getVisibility());
        tap(activity, "North Trading Co.");
        tap(activity, "Alice Chen");
        tap(activity, "Sales");
        tap(activity, "Bob Li");
        assertEquals(app.getString(R.string.ok_with_num, "2"), ((TextView) activity.findViewById(R.id.async_contact_to_mobile_ok)).getText().toString());

        activity.findViewById(R.id.async_contact_to_mobile_ok).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm)).performClick();
        String finished = app.getString(R.string.sync_finish, "2", "0");
        waitFor(() -> finished.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_title)).getText())));
        // the contacts provider got each contact as a batch (the raw contact, its name, its number)
        assertEquals(3, shadowOf(app.getContentResolver()).getContentProviderOperations(android.provider.ContactsContract.AUTHORITY).size());
    }

    @Test
    public void b6_the_tree_search_finds_what_the_server_matches() {
        com.selnotro.atwork.modules.main.activity.MainActivity main = ContactTestHelper.openContactsTab("alice", "alice-pass-1", "North Trading Co.");
        ContactTestHelper.headerRow(main, "North Trading Co.").performClick();
        EmployeeTreeActivity tree = Robolectric.buildActivity(EmployeeTreeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> null != tree.findViewById(R.id.search_head_edit));
        tree.findViewById(R.id.search_head_edit).requestFocus();
        waitFor(() -> null != tree.getSupportFragmentManager().findFragmentByTag("Contact_Search"));
        android.view.View search = tree.getSupportFragmentManager().findFragmentByTag("Contact_Search").getView();
        ListView list = search.findViewById(R.id.search_list_view);
        for (String[] keyAndName : new String[][]{{"car", "Carol Wu"}, {"Li", "Bob Li"}}) {
            ((android.widget.EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText(keyAndName[0]);
            search.findViewById(R.id.title_ba_search_label).performClick();
            waitFor(() -> {
                List<String> names = new ArrayList<>();
                for (int i = 0; null != list.getAdapter() && i < list.getAdapter().getCount(); i++) {
                    names.add(((ShowListItem) list.getAdapter().getItem(i)).getTitle());
                }
                return names.contains(keyAndName[1]);
            });
        }
    }
}
