/*
 * Tests the me tab reached after a login on the login screen. It covers the order of its function
 * rows, which depends on the domain's mail setting and the organization's VPNs, the VPN switch
 * with its minimum restart interval, and the my-account screen, which shows one employee page per
 * organization. The public static helpers openMeTab, tapRow, follow, openMyAccount and rows form
 * the navigation path that AboutTest and ModifyInfoTest reuse. That path is: log in, open the me
 * tab, tap a row located by its ListItemType, then build the started activity from the recorded
 * intent. Rows are located through the profile fragment's adapter, so no test hard-codes a
 * position.
 */
package com.selnotro.atwork.modules.aboutme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.component.MyAccountEmployeePagerView;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.profile.MyAccountActivity;
import com.selnotro.atwork.modules.aboutme.profile.ProfileFragment;
import com.selnotro.atwork.modules.dropbox.activity.UserDropboxActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.stubserver.StubData;

import org.junit.After;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab of the main screen, its function list, its VPN switch
 * and the user's account from its header (one page per organization).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Fetched at construction, which JUnit repeats for each test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The me tab stays selected across MainActivity's relaunches: the next test starts on the first tab. */
    @After
    public void tearDown() {
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /**
     * Logs in as alice and also asserts that the me tab's fragment is ProfileFragment, which the
     * helpers below cast to.
     */
    private MainActivity openMeTab() {
        MainActivity main = openMeTab("alice", "alice-pass-1");
        assertTrue(main.currentFragment instanceof ProfileFragment);
        return main;
    }

    /**
     * Reads each adapter item's itemType in adapter order, so an index in the returned list is an
     * adapter position. An empty adapter gives an empty list.
     */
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
        // ListView keeps child views only for the rows on screen, so the adapter position is
        // shifted by the first visible position. For example, position 4 with first visible
        // position 0 is child 4.
        return (MeFunctionsItemView) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void me_tab_lists_the_functions_and_opens_the_settings() {
        MainActivity main = openMeTab();
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        assertEquals(LoginUserInfo.getInstance().getLoginUserShowName(app), ((TextView) main.findViewById(R.id.me_name)).getText().toString());
        List<ListItemType> types = types(profile);
        // no mail rows without them; alice's current organization (set by the login) offers VPNs
        assertEquals(Arrays.asList(ListItemType.WALLET, ListItemType.DROPBOX, ListItemType.VPN_OPEN, ListItemType.VPN_SETTING, ListItemType.SETTING, ListItemType.ABOUT), types);
        MeFunctionsItemView settings = row(main, ListItemType.SETTING);
        assertEquals(app.getString(R.string.setting), settings.titleView.getText().toString());
        // The SETTING row keeps its switch hidden, while the VPN_OPEN row below uses it.
        assertEquals(View.GONE, settings.switchView.getVisibility());

        ListView list = main.findViewById(R.id.me_function_list);
        int position = types.indexOf(ListItemType.SETTING);
        // Passing the row view, its position and the position as id fires the list's item click
        // listener the way a tap would.
        list.performItemClick(settings, position, position);
        // getNextStartedActivity removes the intent it returns, so the dropbox check below reads
        // the next one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        int dropbox = types.indexOf(ListItemType.DROPBOX);
        list.performItemClick(row(main, ListItemType.DROPBOX), dropbox, dropbox);
        assertEquals(UserDropboxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mail_rows_show_where_the_domain_enables_mail() {
        // The mail flag is set in the stub server's data before the login that reads it.
        StubData server = AppTestHelper.startServer().data();
        server.setDomainSetting("mail_enabled", "true");
        try {
            // the login fetches the domain's settings and stores alice's employee records
            List<ListItemType> types = types((ProfileFragment) openMeTab().currentFragment);
            // With mail enabled, MAIL, MAIL_SETTING and CALENDAR follow WALLET, taking the first
            // four positions.
            assertEquals(Arrays.asList(ListItemType.WALLET, ListItemType.MAIL, ListItemType.MAIL_SETTING, ListItemType.CALENDAR), types.subList(0, 4));
        } finally {
            // The finally block restores the flag even when the assertion fails.
            server.setDomainSetting("mail_enabled", "false");
        }
    }

    @Test
    public void vpn_switch_connects_and_stores_the_state() {
        MainActivity main = openMeTab();
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        assertTrue(types(profile).contains(ListItemType.VPN_OPEN));
        // the login loaded the organization's VPN list (the first is chosen): the switch connects
        AppTestHelper.settle();
        // The switch starts unchecked. The row is looked up again after each change, so each check
        // reads the view the list currently shows.
        MeFunctionsItemView vpnRow = row(main, ListItemType.VPN_OPEN);
        assertFalse(vpnRow.switchView.isChecked());
        vpnRow.switchView.performClick();
        // Turning the switch on stores getVpnShouldOpen as true. The wait covers the asynchronous
        // connect.
        AppTestHelper.waitFor(() -> LoginUserInfo.getInstance().getVpnShouldOpen(app));
        assertTrue(row(main, ListItemType.VPN_OPEN).switchView.isChecked());

        row(main, ListItemType.VPN_OPEN).switchView.performClick();
        // Turning it off again stores false.
        AppTestHelper.waitFor(() -> !LoginUserInfo.getInstance().getVpnShouldOpen(app));
        assertFalse(row(main, ListItemType.VPN_OPEN).switchView.isChecked());

        // Resetting the toasts makes sure the toast read below comes from this third click.
        ShadowToast.reset();
        row(main, ListItemType.VPN_OPEN).switchView.performClick();
        // A third start right after the stop is refused with a message carrying the interval
        // formatted from 60, and the stored flag stays false.
        assertEquals("a start within the minimum interval is refused", app.getString(R.string.vpn_too_frequent, DateFormatUtils.formatDuration(60)), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUserInfo.getInstance().getVpnShouldOpen(app));

        // the VPN settings row opens the organization's VPN list, the chosen one checked
        tapRow(main, ListItemType.VPN_SETTING);
        // The VPN_SETTING row opens VpnListActivity. The organization's two VPNs load
        // asynchronously, and position 0, the one chosen at login, is checked.
        ListView vpnList = follow(main, VpnListActivity.class).get().findViewById(R.id.lv_vpn);
        AppTestHelper.waitFor(() -> 2 == vpnList.getCount());
        assertEquals(0, vpnList.getCheckedItemPosition());
    }

    /** Logs in on the login screen and opens the me tab of the main screen the login leads to. */
    public static MainActivity openMeTab(String username, String password) {
        MainActivity main = MainScreen.open(username, password).visible().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // idle lets the tab switch finish before callers read currentFragment or look up rows.
        AppTestHelper.idle();
        return main;
    }

    /** Taps the me tab's row of the type. */
    public static void tapRow(MainActivity main, ListItemType type) {
        // The adapter position is used both as position and as id, as in the tap in the settings
        // test.
        int position = types((ProfileFragment) main.currentFragment).indexOf(type);
        ((ListView) main.findViewById(R.id.me_function_list)).performItemClick(row(main, type), position, position);
    }

    /** The screen the activity started last, built from the intent it started it with. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Takes the most recent queued intent from the from activity, checks that it targets type,
        // and builds and sets up that activity with the same intent so its extras reach it. The
        // controller is returned so callers can drive the activity's lifecycle later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The user's account from the me tab's header (the user's name). */
    public static ActivityController<MyAccountActivity> openMyAccount(String username, String password) {
        MainActivity main = openMeTab(username, password);
        // Tapping the header's name starts MyAccountActivity.
        main.findViewById(R.id.me_name).performClick();
        return follow(main, MyAccountActivity.class);
    }

    /** The texts of a page's or the account's field rows, "label=value". */
    public static List<String> rows(ViewGroup layout) {
        // Each child of the layout must contain contact_info_key and contact_info_value text
        // views. A row labelled Nickname with value Alice Chen becomes "Nickname=Alice Chen".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.contact_info_key)).getText() + "=" + ((TextView) row.findViewById(R.id.contact_info_value)).getText());
        }
        return rows;
    }

    @Test
    public void my_account_pages_one_employee_per_organization() {
        MyAccountActivity account = openMyAccount("alice", "alice-pass-1").get();
        EmployeeViewPager pager = account.findViewById(R.id.my_account_view_pager);
        // The pager's adapter arrives asynchronously and must hold two pages, one for each of
        // alice's organizations.
        AppTestHelper.waitFor(() -> null != pager.getAdapter() && 2 == pager.getAdapter().getCount());
        TabLayout tabs = account.findViewById(R.id.my_account_tab_layout);
        assertEquals("North Trading Co.", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_custom)).getText().toString());
        assertEquals("South Logistics Ltd.", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_custom)).getText().toString());
        // The account's own info rows fill in asynchronously, apart from the pages.
        AppTestHelper.waitFor(() -> rows(account.findViewById(R.id.my_account_info_layout)).contains("Nickname=Alice Chen"));

        // Pages are found by the tag EmployeeViewPager.TAG plus the page index, so TAG + 0 is the
        // first organization's page.
        MyAccountEmployeePagerView page = pager.findViewWithTag(EmployeeViewPager.TAG + 0);
        assertEquals("Alice Chen", ((TextView) page.findViewById(R.id.employee_page_name)).getText().toString());
        // The rows are passed as the message so that a failure prints the fields actually shown.
        assertTrue(rows(page.findViewById(R.id.employee_page_fields)).toString(), rows(page.findViewById(R.id.employee_page_fields)).contains("Mobile=13800000001"));
        tabs.getTabAt(1).select();
        AppTestHelper.idle();
        page = pager.findViewWithTag(EmployeeViewPager.TAG + 1);
        // After tab 1 is selected and the app idles, the second page's fields mention Advisor
        // somewhere in their joined text.
        assertTrue(rows(page.findViewById(R.id.employee_page_fields)).toString().contains("Advisor"));
    }
}
