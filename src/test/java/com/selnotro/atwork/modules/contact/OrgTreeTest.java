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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
    private static int rowOf(Activity activity, String name) {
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
    private static void tap(Activity activity, String name) {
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
    public void b8_a_member_leaves_the_org_from_the_more_menu_the_owner_has_no_such_entry() {
        Organization north = org("bob", "org-north");
        EmployeeTreeActivity activity = Robolectric.buildActivity(EmployeeTreeActivity.class, EmployeeTreeActivity.getIntent(app, north)).setup().get();
        moreMenu(activity, app.getString(R.string.exit_organization));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm)).performClick();
        waitFor(activity::isFinishing);

        ContactTestHelper.loginWithOrgs(app, "bob", "bob-pass-1");
        assertTrue(OrganizationDao.getInstance().queryOrganizations(Collections.singletonList("org-north")).isEmpty()
                || !OrganizationDao.getInstance().queryLocalOrgCodes(app).contains("org-north"));

        Organization owned = org("alice", "org-north");
        EmployeeTreeActivity ownerTree = Robolectric.buildActivity(EmployeeTreeActivity.class, EmployeeTreeActivity.getIntent(app, owned)).setup().get();
        try {
            moreMenu(ownerTree, app.getString(R.string.exit_organization));
            throw new IllegalStateException("the owner was offered to leave");
        } catch (AssertionError expected) {
            assertFalse(ownerTree.isFinishing());
        }
    }
}
