package com.selnotro.atwork.modules.contact;

import android.app.Application;

import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.model.UserUpdateRequest;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.store.OrganizationStore;
import com.velbevan.db.service.DbHelper;
import com.velbevan.db.service.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The server and storage paths the contact screens rest on: the org tree (B4, paged), an
 * organization's employees (B5/B7), search (B6), leaving (B8), stars (B11), friends (B12),
 * profile updates (B18).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDataTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private List<EmployeesTreeResponseJson.Organization> tree(String orgCode, String nodeId, int level, QueryRange range) {
        AtomicReference<List<EmployeesTreeResponseJson.Organization>> result = new AtomicReference<>();
        OrganizationManager.getInstance().loadOrgTree(app, orgCode, nodeId, level, range, SearchOptionsBuilder.create(), new OrganizationApi.OrganizationTreeCallback() {
            @Override
            public void onSuccess(List<EmployeesTreeResponseJson.Organization> organizations) {
                result.set(organizations);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                result.set(new ArrayList<>());
            }
        });
        waitFor(() -> null != result.get());
        return result.get();
    }

    @Test
    public void b4_org_tree_root_units_and_employees_with_paging() {
        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
        EmployeesTreeResponseJson.Organization root = tree("org-north", "north-root", 0, new QueryRange()).get(0);
        assertEquals("North Trading Co.", root.name);
        assertEquals(4, root.allEmployeeCount);
        assertEquals(Arrays.asList("Sales", "IT"), Arrays.asList(root.children.get(0).name, root.children.get(1).name));
        assertEquals("u-alice", root.employees.get(0).userId);

        EmployeesTreeResponseJson.Organization sales = tree("org-north", "north-sales", 1, new QueryRange()).get(0);
        assertEquals("East Region", sales.children.get(0).name);
        assertEquals(2, sales.children.get(0).level);
        assertEquals("Sales Manager", sales.employees.get(0).getJobTitle());

        QueryRange one = new QueryRange();
        one.setOrgLimit(1);
        EmployeesTreeResponseJson.Organization paged = tree("org-north", "north-root", 0, one).get(0);
        assertEquals(1, paged.children.size());
        assertTrue(paged.hasMore);
    }

    @Test
    public void b4_a_tree_of_an_org_the_user_is_not_in_is_refused() {
        ContactTestHelper.loginWithOrgs(app, "bob", "bob-pass-1");
        assertTrue(tree("org-south", "south-root", 0, new QueryRange()).isEmpty());
    }

    @Test
    public void b5_a_units_employees_include_those_below_it() {
        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
        AtomicReference<List<Employee>> result = new AtomicReference<>();
        OrganizationManager.getInstance().loadOrgEmployees(app, "org-north", "north-sales", new QueryRange(), SearchOptionsBuilder.create(), new OrganizationApi.EmployeeListCallback() {
            @Override
            public void onSuccess(List<Employee> employees) {
                result.set(employees);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
        waitFor(() -> null != result.get());
        List<String> ids = new ArrayList<>();
        for (Employee employee : result.get()) {
            ids.add(employee.userId);
        }
        assertEquals(Arrays.asList("u-bob", "u-carol"), ids);
        assertEquals("North Trading Co./Sales/East Region", result.get().get(1).positions.get(0).path);
    }

    @Test
    public void b8_the_owner_may_not_leave_others_may() {
        ContactTestHelper.loginWithOrgs(app, "dave", "dave-pass-1");
        AtomicReference<Integer> error = new AtomicReference<>();
        OrganizationManager.getInstance().quitOrganization(app, "org-south", new OrganizationManager.SimpleCallback() {
            @Override
            public void onSuccess() {
                error.set(0);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                error.set(errorCode);
            }
        });
        waitFor(() -> null != error.get());
        assertEquals(202001, (int) error.get());

        ContactTestHelper.loginWithOrgs(app, "frank", "frank-pass-1");
        error.set(null);
        OrganizationManager.getInstance().quitOrganization(app, "org-south", new OrganizationManager.SimpleCallback() {
            @Override
            public void onSuccess() {
                error.set(0);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                error.set(errorCode);
            }
        });
        waitFor(() -> null != error.get());
        assertEquals(0, (int) error.get());
        assertTrue(OrganizationStore.getInstance().loadLocalOrganizations(app).isEmpty());
    }

    @Test
    public void b11_a_star_is_kept_by_the_server_and_in_the_users_table_across_a_restart() {
        ContactTestHelper.loginWithOrgs(app, "bob", "bob-pass-1");
        User carol = user("u-carol");
        AtomicReference<Boolean> done = new AtomicReference<>();
        UserManager.getInstance().setFavorite(app, carol, true, new UserApi.UserUpdateCallback() {
            @Override
            public void success() {
                done.set(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                done.set(false);
            }
        });
        waitFor(() -> null != done.get());
        assertTrue(done.get());

        DbHelper.reset();
        assertNotNull(UserDao.getInstance().queryUser("u-carol"));

        done.set(null);
        UserManager.getInstance().setFavorite(app, carol, false, new UserApi.UserUpdateCallback() {
            @Override
            public void success() {
                done.set(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                done.set(false);
            }
        });
        waitFor(() -> null != done.get());
        assertEquals(null, UserDao.getInstance().queryUser("u-carol"));
    }

    @Test
    public void b12_removing_a_friend_ends_the_friendship() {
        ContactTestHelper.loginWithOrgs(app, "carol", "carol-pass-1");
        AtomicReference<Boolean> friend = new AtomicReference<>();
        UserManager.getInstance().checkIsFriend("u-alice", friend::set);
        waitFor(() -> null != friend.get());
        assertTrue(friend.get());

        AtomicReference<Boolean> removed = new AtomicReference<>();
        UserManager.getInstance().removeFriend(app, "atwork", "u-alice", new UserManager.DismissFriendCallback() {
            @Override
            public void onSuccess() {
                removed.set(true);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                removed.set(false);
            }
        });
        waitFor(() -> null != removed.get());
        friend.set(null);
        UserManager.getInstance().checkIsFriend("u-alice", friend::set);
        waitFor(() -> null != friend.get());
        assertFalse(friend.get());
    }

    @Test
    public void b18_profile_and_employee_fields_are_changed_on_the_server() {
        ContactTestHelper.loginWithOrgs(app, "erin", "erin-pass-1");
        UserUpdateRequest request = new UserUpdateRequest();
        request.tel = "13899990000";
        AtomicReference<Boolean> done = new AtomicReference<>();
        UserManager.getInstance().updateUserInfo(app, "tel", request, new UserApi.UserUpdateCallback() {
            @Override
            public void success() {
                done.set(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                done.set(false);
            }
        });
        waitFor(() -> null != done.get());
        assertEquals("13899990000", UserDao.getInstance().queryUser("u-erin").mPhone);

        Employee erin = EmployeeManager.getInstance().queryEmpInSync(app, "u-erin", "org-north");
        com.selnotro.atwork.infrastructure.model.employee.DataSchema office = erin.dataSchemaList.get(6);
        done.set(null);
        EmployeeApi.getInstance().updateEmployee(app, "org-north", erin.id, EmployeeManager.getInstance().buildUpdateInfo(erin, office, "Room 9"), new EmployeeApi.EmployeeUpdateCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                done.set(false);
            }
        });
        waitFor(() -> null != done.get());
        assertTrue(done.get());

        // someone else's record can't be changed
        Employee bob = EmployeeManager.getInstance().queryEmpInSync(app, "u-bob", "org-north");
        done.set(null);
        EmployeeApi.getInstance().updateEmployee(app, "org-north", bob.id, "{\"mobile\":\"1\"}", new EmployeeApi.EmployeeUpdateCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                done.set(false);
            }
        });
        waitFor(() -> null != done.get());
        assertFalse(done.get());
    }

    @Test
    public void b10_talk_permission_needs_a_shared_organization_or_a_friendship() throws Exception {
        ContactTestHelper.loginWithOrgs(app, "bob", "bob-pass-1");
        assertTrue(canTalk("u-carol"));
        assertFalse(canTalk("u-dave"));

        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
        assertTrue(canTalk("u-dave"));
    }

    private boolean canTalk(String userId) throws Exception {
        java.util.concurrent.Future<com.selnotro.atwork.api.sdk.net.HttpResult> result = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> UserApi.getInstance().checkTalkAuth(app, userId));
        com.google.gson.JsonObject reply = UserApi.result(result.get(), com.google.gson.JsonObject.class);
        return reply.get("can_talk").getAsBoolean();
    }

    @Test
    public void b9_a_profile_gets_the_shared_organizations_and_the_records_in_them() {
        ContactTestHelper.loginWithOrgs(app, "bob", "bob-pass-1");
        AtomicReference<List<com.selnotro.atwork.infrastructure.model.orgization.Organization>> shared = new AtomicReference<>();
        OrganizationManager.getInstance().queryUserOrganizations("u-erin", shared::set);
        waitFor(() -> null != shared.get());
        // erin is in both organizations; bob only shares the northern one
        assertEquals(1, shared.get().size());
        assertEquals("org-north", shared.get().get(0).mOrgCode);

        AtomicReference<List<Employee>> records = new AtomicReference<>();
        EmployeeManager.getInstance().queryUserEmployees(app, "u-erin", new EmployeeManager.EmployeeListCallback() {
            @Override
            public void onLoaded(List<com.selnotro.atwork.infrastructure.model.orgization.Organization> organizations, List<Employee> employees) {
                records.set(employees);
            }

            @Override
            public void onLoadFailed() {
                records.set(new ArrayList<>());
            }
        });
        waitFor(() -> null != records.get());
        assertEquals(1, records.get().size());
        assertEquals("North Trading Co.", records.get().get(0).orgInfo.orgName);
        assertEquals("Engineer", records.get().get(0).getJobTitle());
    }

    private User user(String userId) {
        AtomicReference<User> result = new AtomicReference<>();
        UserManager.getInstance().loadUser(app, userId, "atwork", new UserApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                result.set(user);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
        waitFor(() -> null != result.get());
        return result.get();
    }
}
