package com.selnotro.atwork.modules.aboutme;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.component.MyAccountEmployeePagerView;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.modules.aboutme.adapter.EmployeePagerAdapter;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.profile.ProfileFragment;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.stubserver.StubData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G9, G10, G11, M11 (its rows): the me tab of the main screen, its function list and its VPN switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
    }

    /** The me tab stays selected across MainActivity's relaunches: the next test starts on the first tab. */
    @After
    public void tearDown() {
        MainActivity.resetState();
    }

    private MainActivity openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestHelper.idle();
        assertTrue(main.currentFragment instanceof ProfileFragment);
        return main;
    }

    private static List<ListItemType> types(ProfileFragment profile) {
        List<ListItemType> types = new ArrayList<>();
        for (int i = 0; i < profile.getAboutMeAdapter().getCount(); i++) {
            types.add(profile.getAboutMeAdapter().getFunctionItem(i).itemType);
        }
        return types;
    }

    private static MeFunctionsItemView row(MainActivity main, ListItemType type) {
        ListView list = main.findViewById(R.id.me_function_list);
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        int position = types(profile).indexOf(type);
        return (MeFunctionsItemView) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void g9_me_tab_lists_the_functions_and_opens_the_settings() {
        MainActivity main = openMeTab();
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        assertEquals(LoginUserInfo.getInstance().getLoginUserShowName(app), ((android.widget.TextView) main.findViewById(R.id.me_name)).getText().toString());
        List<ListItemType> types = types(profile);
        // no mail or wallet rows without them; alice's current organization (set by the login) offers VPNs
        assertEquals(java.util.Arrays.asList(ListItemType.DROPBOX, ListItemType.VPN_OPEN, ListItemType.VPN_SETTING, ListItemType.SETTING, ListItemType.ABOUT), types);
        MeFunctionsItemView settings = row(main, ListItemType.SETTING);
        assertEquals(app.getString(R.string.setting), settings.titleView.getText().toString());
        assertEquals(android.view.View.GONE, settings.switchView.getVisibility());

        ListView list = main.findViewById(R.id.me_function_list);
        int position = types.indexOf(ListItemType.SETTING);
        list.performItemClick(settings, position, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        int dropbox = types.indexOf(ListItemType.DROPBOX);
        list.performItemClick(row(main, ListItemType.DROPBOX), dropbox, dropbox);
        assertEquals(com.selnotro.atwork.modules.dropbox.activity.UserDropboxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void joinNorthWithVpns() {
        boolean[] done = new boolean[1];
        VpnCheckHelper.loadVpnList(app, "org-north", list -> done[0] = true);
        AppTestHelper.waitFor(() -> done[0]);
    }

    @Test
    public void m11_mail_rows_show_where_the_domain_enables_mail() {
        StubData server = AppTestHelper.startServer().data();
        server.setDomainSetting("mail_enabled", "true");
        try {
            // the login fetches the domain's settings and stores alice's employee records
            AppTestHelper.loginAs(app, "alice", "alice-pass-1");
            List<ListItemType> types = types((ProfileFragment) openMeTab().currentFragment);
            assertEquals(java.util.Arrays.asList(ListItemType.MAIL, ListItemType.MAIL_SETTING, ListItemType.CALENDAR), types.subList(0, 3));
        } finally {
            server.setDomainSetting("mail_enabled", "false");
        }
    }

    @Test
    public void g10_vpn_switch_connects_and_stores_the_state() {
        joinNorthWithVpns();
        MainActivity main = openMeTab();
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        assertTrue(types(profile).contains(ListItemType.VPN_OPEN));
        MeFunctionsItemView vpnRow = row(main, ListItemType.VPN_OPEN);
        assertFalse(vpnRow.switchView.isChecked());

        vpnRow.switchView.performClick();
        AppTestHelper.waitFor(() -> LoginUserInfo.getInstance().getVpnShouldOpen(app));
        assertTrue(row(main, ListItemType.VPN_OPEN).switchView.isChecked());

        row(main, ListItemType.VPN_OPEN).switchView.performClick();
        AppTestHelper.waitFor(() -> !LoginUserInfo.getInstance().getVpnShouldOpen(app));
        assertFalse(row(main, ListItemType.VPN_OPEN).switchView.isChecked());

        ShadowToast.reset();
        row(main, ListItemType.VPN_OPEN).switchView.performClick();
        assertEquals("a start within the minimum interval is refused", app.getString(R.string.vpn_too_frequent, DateFormatUtils.formatDuration(60)), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUserInfo.getInstance().getVpnShouldOpen(app));

        ListView list = main.findViewById(R.id.me_function_list);
        int settingsRow = types(profile).indexOf(ListItemType.VPN_SETTING);
        list.performItemClick(row(main, ListItemType.VPN_SETTING), settingsRow, 0);
        assertEquals(VpnListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void g10_vpn_switch_without_a_vpn_list_only_tells() {
        MainActivity main = openMeTab();
        ShadowToast.reset();
        row(main, ListItemType.VPN_OPEN).switchView.performClick();
        AppTestHelper.idle();
        assertEquals(app.getString(R.string.vpn_no_list), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUserInfo.getInstance().getVpnShouldOpen(app));
    }

    @Test
    public void g11_my_account_pages_one_employee_per_organization() {
        List<Employee> employees = new ArrayList<>();
        EmployeeManager.getInstance().queryUserEmployees(app, LoginUserInfo.getInstance().getLoginUserId(app), new EmployeeManager.EmployeeListCallback() {
            @Override
            public void onLoaded(List<Organization> organizations, List<Employee> loaded) {
                employees.addAll(loaded);
            }

            @Override
            public void onLoadFailed() {
            }
        });
        AppTestHelper.waitFor(() -> !employees.isEmpty());

        MainActivity main = openMeTab();
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        EmployeeViewPager pager = new EmployeeViewPager(main, null);
        EmployeePagerAdapter adapter = new EmployeePagerAdapter(() -> profile, null, employees);
        pager.setAdapter(adapter);
        ((android.view.ViewGroup) main.findViewById(R.id.main_fragment_container)).addView(pager);
        AppTestHelper.idle();

        assertEquals(2, adapter.getCount());
        assertEquals(employees.get(0).orgInfo.orgName, adapter.getPageTitle(0).toString());
        assertEquals("", adapter.getPageTitle(2).toString());
        android.widget.TextView tab = adapter.createTabView(main, 1).findViewById(R.id.tv_custom);
        assertEquals(employees.get(1).orgInfo.orgName, tab.getText().toString());
        MyAccountEmployeePagerView page = pager.findViewWithTag(EmployeeViewPager.TAG + 0);
        assertEquals(employees.get(0).getShowName(), ((android.widget.TextView) page.findViewById(R.id.employee_page_name)).getText().toString());
        assertEquals(employees.get(0).getPositionThreeShowStr(), ((android.widget.TextView) page.findViewById(R.id.employee_page_positions)).getText().toString());
    }
}
