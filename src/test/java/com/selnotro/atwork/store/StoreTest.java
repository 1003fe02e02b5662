/*
 * Robolectric tests of the stores, each starting from a login with organizations. A test writes
 * through a store or DAO, then polls with ContactTestHelper.waitFor until a store callback answers
 * or the DAO shows the change. Store queries answer through callbacks, so results land in an
 * AtomicReference, where null means no answer yet. sorted copies id lists so comparisons ignore
 * query order.
 */
package com.selnotro.atwork.store;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.RelationshipDao;
import com.velbevan.db.service.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stores save and query through their DAOs: what the login and the contacts tab store,
 * and the rules of the store methods no screen calls yet.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private Application app;

    @Before
    public void setUp() {
        // Logging in before each test gives the stores a login user and its two organizations.
        app = RuntimeEnvironment.getApplication();
        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
    }

    /** Through the app: the login stores the organizations, the contacts tab's refresh the starred contacts. */
    @Test
    public void the_login_and_the_contacts_tab_store_organizations_and_starred_contacts() {
        ContactTestHelper.openContactsTab("alice", "alice-pass-1", "South Logistics Ltd.");
        List<Organization> organizations = OrganizationStore.getInstance().loadOrganizationsWithNames(app);
        // Organizations come back in code order, north then south, so index 1 holds the southern
        // one's name.
        assertEquals(Arrays.asList("org-north", "org-south"), Organization.toOrgCodes(organizations));
        assertEquals("South Logistics Ltd.", organizations.get(1).mOrgName);
        // Starred contacts are stored after the tab's refresh, so this polls; sorted keeps the
        // check independent of query order.
        waitFor(() -> Arrays.asList("u-bob", "u-carol").equals(sorted(RelationshipDao.getInstance().queryUserIds(Relationship.TYPE_STAR))));

        AtomicReference<Integer> count = new AtomicReference<>();
        // the login user's organizations (the invite screen offers its switch for two or more)
        OrganizationStore.getInstance().countOrganizations("u-alice", count::set);
        waitFor(() -> null != count.get());
        assertEquals(2, (int) count.get());
    }

    @Test
    public void employees_without_schemas_get_their_orgs_stored_schemas() {
        // The first employee brings a mobile schema for org-north; a later org-north employee
        // saved with no schemas is expected to receive that stored one.
        Employee withSchemas = employee("u-bob", "org-north");
        withSchemas.dataSchemaList = new ArrayList<>();
        DataSchema schema = new DataSchema();
        schema.mProperty = "mobile";
        schema.type = Employee.InfoType.MOBILE_PHONE.toString();
        withSchemas.dataSchemaList.add(schema);
        EmployeeStore.getInstance().saveEmployeesWithSchemas(Collections.singletonList(withSchemas));
        List<Employee> first = query("u-bob", "org-north");
        // Waits until the schemas are stored with the first employee, so the second save can find
        // them.
        waitFor(() -> !query("u-bob", "org-north").isEmpty() && null != query("u-bob", "org-north").get(0).dataSchemaList);

        EmployeeStore.getInstance().saveEmployeesWithSchemas(Collections.singletonList(employee("u-carol", "org-north")));
        waitFor(() -> !query("u-carol", "org-north").isEmpty());
        Employee carol = query("u-carol", "org-north").get(0);
        // The second employee was saved with no schema list, yet reads back the first employee's
        // "mobile" property.
        assertEquals("mobile", carol.dataSchemaList.get(0).mProperty);
        assertNotNull(first);

        // an org without stored schemas leaves them null
        EmployeeStore.getInstance().saveEmployeesWithSchemas(Collections.singletonList(employee("u-carol", "org-none")));
        waitFor(() -> !query("u-carol", "org-none").isEmpty());
        assertNull(query("u-carol", "org-none").get(0).dataSchemaList);
    }

    @Test
    public void discussions_are_found_by_id_org_and_text_and_deleted() {
        Discussion discussion = new Discussion();
        discussion.id = "d-1";
        discussion.mName = "Sales weekly";
        discussion.mOrgId = "org-north";
        // Inserted directly through the DAO; the store's search, load and delete then work on that
        // row.
        DiscussionDao.getInstance().insertDiscussions(Collections.singletonList(discussion));

        AtomicReference<List<Discussion>> found = new AtomicReference<>();
        // "weekly" is a substring of the name; the keyword "k" only comes back in the callback and
        // is ignored here.
        DiscussionStore.getInstance().searchDiscussions("k", "weekly", (keyword, discussions) -> found.set(discussions));
        waitFor(() -> null != found.get());
        assertEquals("d-1", found.get().get(0).id);

        AtomicReference<Discussion> byId = new AtomicReference<>();
        DiscussionStore.getInstance().loadDiscussion("d-1", byId::set);
        waitFor(() -> null != byId.get());
        assertEquals("Sales weekly", byId.get().mName);

        assertTrue(DiscussionStore.getInstance().deleteDiscussionLocally("d-1"));
        // found is cleared so the wait sees the list call's answer, not the earlier search result.
        found.set(null);
        DiscussionStore.getInstance().loadDiscussionList("org-north", found::set);
        waitFor(() -> null != found.get());
        assertTrue(found.get().isEmpty());
    }

    @Test
    public void user_activation_and_profile_update_are_saved() {
        User user = new User();
        user.mUserId = "u-new";
        user.mName = "Newcomer";
        // The user starts in the INITIALIZED status, so isActivated turning true shows that
        // activateUser saved a change.
        user.mStatus = "INITIALIZED";
        UserDao.getInstance().saveUser(user);

        UserStore.getInstance().activateUser(app, "u-new", null);
        waitFor(() -> UserDao.getInstance().queryUser("u-new").isActivated());

        // The name and avatar are passed after a null; both are checked once the rename is
        // visible.
        UserStore.getInstance().updateUserProfile(app, "u-new", null, "Renamed", "m-avatar");
        waitFor(() -> "Renamed".equals(UserDao.getInstance().queryUser("u-new").mName));
        assertEquals("m-avatar", UserDao.getInstance().queryUser("u-new").mAvatar);
    }

    /**
     * Returns only after the callback answers, possibly with an empty list; callers poll it inside
     * waitFor.
     */
    private List<Employee> query(String userId, String orgCode) {
        AtomicReference<List<Employee>> result = new AtomicReference<>();
        EmployeeStore.getInstance().queryEmployees(userId, Collections.singletonList(orgCode), result::set);
        waitFor(() -> null != result.get());
        return result.get();
    }

    private static Employee employee(String userId, String orgCode) {
        Employee employee = new Employee();
        employee.userId = userId;
        employee.orgCode = orgCode;
        // The name is set to the user id.
        employee.name = userId;
        return employee;
    }
    @Test
    public void relationships_of_a_type_are_replaced_and_the_contacts_tab_is_told() {
        // Each received CONTACT_DATA_CHANGED action is recorded, so the count of broadcasts shows
        // how many updates notified the contacts tab.
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("CONTACT_DATA_CHANGED"));
        RelationshipStore.getInstance().updateUserRelationships(app, Arrays.asList(user("u-bob"), user("u-carol")), false);
        waitFor(() -> 1 == heard.size());
        assertEquals(Arrays.asList("u-bob", "u-carol"), sorted(RelationshipDao.getInstance().queryUserIds(Relationship.TYPE_STAR)));

        // The second call replaces the starred set: bob drops out and only carol remains.
        RelationshipStore.getInstance().updateUserRelationships(app, Collections.singletonList(user("u-carol")), false);
        waitFor(() -> 2 == heard.size());
        assertEquals(Collections.singletonList("u-carol"), RelationshipDao.getInstance().queryUserIds(Relationship.TYPE_STAR));

        Relationship friend = new Relationship();
        friend.mUserId = "u-dave";
        friend.mType = Relationship.TYPE_FRIEND;
        AtomicReference<Object> status = new AtomicReference<>();
        // The callback receives an array whose first element is the status, expected as "success".
        RelationshipStore.getInstance().saveRelationship(friend, result -> status.set(result[0]));
        waitFor(() -> null != status.get());
        assertEquals("success", status.get());
        assertEquals(Collections.singletonList("u-dave"), RelationshipDao.getInstance().queryUserIds(Relationship.TYPE_FRIEND));
    }

    private static User user(String id) {
        User user = new User();
        user.mUserId = id;
        return user;
    }

    private static List<String> sorted(List<String> ids) {
        // Sorts a copy, leaving the DAO's list untouched.
        List<String> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }
}
