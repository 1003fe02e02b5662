/*
 * Drives the app's VPN feature through Robolectric: each test logs a user in, picks a VPN from the
 * me tab's list, then taps the me tab's VPN switch and checks the stored should-open flag, the
 * connector's status and the alerts or toasts that follow. The helpers chain: chooseVpn opens the
 * list from the main screen and returns to that same screen, vpnRow waits until the switch is
 * visible again before handing it out, next drains recorded activity starts until the wanted
 * screen, and alert waits for the VPN's dialog. Screens the app only records as started are built
 * here by hand from their intents. The password test edits the shared VpnEndpoints.INSTANCE and
 * puts the old password back in a finally block.
 */
package com.selnotro.atwork.modules.vpn;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.profile.ProfileFragment;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.SingleImageArticleItemView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.SettingTest;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.connect.VpnConnectorBase;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.modules.vpn.model.VpnConnectError;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.sangfor.ssl.SangforAuth;
import com.selnotro.stubserver.VpnEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the me tab: the VPN settings row's list chooses the organization's VPN, the VPN
 * switch connects and disconnects it against the stand-in gateway, an organization's article
 * connects it before it opens, and failures are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    /**
     * Read by shouldOpen for the stored flag and used to resolve the expected alert and toast
     * strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Lets work still queued by the test run out before MainActivity's static state is reset,
        // so it cannot land in the next test.
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /** The user logs in on the login screen and chooses the VPN at this row. */
    private static MainActivity chooseVpn(String user, int row) {
        // Passwords follow the user + "-pass-1" pattern, so "dave" logs in with "dave-pass-1".
        return chooseVpn(MainScreen.open(user, user + "-pass-1").get(), row);
    }

    /** On the main screen, the me tab's VPN settings row -> the VPN list -> the VPN at this row, and back. */
    private static MainActivity chooseVpn(MainActivity main, int row) {
        // openMeRow returns the intent the VPN settings row fires; the list screen is built and
        // set up here because Robolectric only records the start.
        VpnListActivity list = Robolectric.buildActivity(VpnListActivity.class, MainScreen.openMeRow(main, ListItemType.VPN_SETTING)).setup().get();
        ListView vpns = list.findViewById(R.id.lv_vpn);
        // The list fills in later, so this waits until it holds at least row + 1 entries; row 1
        // needs two.
        waitFor(() -> vpns.getCount() > row);
        shadowOf(vpns).performItemClick(row);
        // Backing out returns to the same main screen, which is returned so a test can choose
        // again later, as the re-tap test does.
        list.onBackPressed();
        return main;
    }

    /** The me tab's VPN switch, once the row shows it again (an attempt has ended). */
    private static MeFunctionsItemView vpnRow(MainActivity main) {
        ListView list = main.findViewById(R.id.me_function_list);
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        // Scans the me adapter for the VPN_OPEN item, since its position depends on the other rows
        // shown.
        for (int i = 0; i < profile.getAboutMeAdapter().getCount(); i++) {
            if (ListItemType.VPN_OPEN == profile.getAboutMeAdapter().getFunctionItem(i).itemType) {
                int position = i;
                // A one-element array lets the lambda hand out the view it found, as a lambda
                // cannot assign a local variable.
                MeFunctionsItemView[] row = new MeFunctionsItemView[1];
                // The row is looked up afresh on each poll because the list may rebind its views;
                // the switch counts as ready only once it is visible.
                waitFor(() -> View.VISIBLE == (row[0] = (MeFunctionsItemView) MainScreen.row(list, item -> item == profile.getAboutMeAdapter().getFunctionItem(position))).switchView.getVisibility());
                return row[0];
            }
        }
        // Reached only when the adapter has no VPN_OPEN item at all.
        throw new AssertionError("no VPN switch");
    }

    private boolean shouldOpen() {
        // Tests wait on this flag to know a connect or disconnect has finished.
        return LoginUserInfo.getInstance().getVpnShouldOpen(app);
    }

    /** The next start of this screen (earlier starts passed over). */
    private static Intent next(Activity from, Class<?> screen) {
        // Each recorded start is consumed; ones for other screens are dropped, so a later call
        // will not see them again.
        while (true) {
            waitFor(() -> null != shadowOf(from).peekNextStartedActivity());
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
    }

    /** The alert the VPN shows, once it shows. */
    private static Dialog alert() {
        // Both checks are needed: a dialog of another type or one already dismissed must not end
        // the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        // The alert's message text, compared against the expected string resources.
        return ((TextView) dialog.findViewById(R.id.atwork_alert_content)).getText().toString();
    }

    @Test
    public void openvpn_switch_connects_and_disconnects() {
        // Row 1 of alice's list is asserted to be the OpenVPN entry.
        MainActivity main = chooseVpn("alice", 1);
        assertEquals("vpn-north-openvpn", VpnCheckHelper.getVpnSettings().mId);
        vpnRow(main).switchView.performClick();
        // the profile is downloaded and the OpenVPN screen launched
        Robolectric.buildActivity(LaunchVPN.class, next(main, LaunchVPN.class)).create();
        // The flag is set only after the launched OpenVPN screen finishes connecting, so the
        // status checks below wait on it.
        waitFor(this::shouldOpen);
        assertTrue(VpnStatus.isConnected());
        assertTrue(vpnRow(main).switchView.isChecked());

        // the system binds the OpenVPN service for the logout
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), new OpenVPNService().onBind(null));
        // A second tap on the checked switch turns the VPN off.
        vpnRow(main).switchView.performClick();
        // Waits for both the stored flag and the OpenVPN status to drop, since they change at
        // different times.
        waitFor(() -> !shouldOpen() && !VpnStatus.isConnected());
        assertFalse(vpnRow(main).switchView.isChecked());
    }

    @Test
    public void unreachable_gateway_fails_and_leads_to_the_settings() {
        // dave's organization (org-south) has one VPN, whose gateway does not answer
        MainActivity main = chooseVpn("dave", 0);
        // The tap fails at the gateway, so the launch below ends in the alert instead of a
        // connection.
        vpnRow(main).switchView.performClick();
        Robolectric.buildActivity(LaunchVPN.class, next(main, LaunchVPN.class)).create();
        Dialog alert = alert();
        // The failed attempt leaves the flag unset and the switch unchecked.
        assertEquals(app.getString(R.string.vpn_auth_wrong_alert), text(alert));
        assertFalse(shouldOpen());
        assertFalse(vpnRow(main).switchView.isChecked());

        // "go to settings": the VPN's account, which the user may change
        alert.findViewById(R.id.atwork_alert_cancel).performClick();
        // The alert's cancel button opens the VPN account screen, which is built from its recorded
        // start.
        ModifyVpnSettingActivity modify = Robolectric.buildActivity(ModifyVpnSettingActivity.class, next(main, ModifyVpnSettingActivity.class)).setup().get();
        ((EditText) modify.findViewById(R.id.et_vpn_username)).setText("dave-vpn");
        modify.findViewById(R.id.tv_vpn_save).performClick();
        // A save finishes the screen and stores the new username in the chosen VPN's settings.
        assertTrue(modify.isFinishing());
        assertEquals("dave-vpn", VpnCheckHelper.getVpnSettings().mUsername);
    }

    @Test
    public void tapping_the_chosen_vpn_again_keeps_the_saved_username() {
        // Same path as the unreachable-gateway test, up to saving the username "dave-vpn".
        MainActivity main = chooseVpn("dave", 0);
        vpnRow(main).switchView.performClick();
        Robolectric.buildActivity(LaunchVPN.class, next(main, LaunchVPN.class)).create();
        alert().findViewById(R.id.atwork_alert_cancel).performClick();
        ModifyVpnSettingActivity modify = Robolectric.buildActivity(ModifyVpnSettingActivity.class, next(main, ModifyVpnSettingActivity.class)).setup().get();
        ((EditText) modify.findViewById(R.id.et_vpn_username)).setText("dave-vpn");
        modify.findViewById(R.id.tv_vpn_save).performClick();

        // the list again: dave taps the VPN that is already chosen
        chooseVpn(main, 0);
        // Choosing the already chosen VPN again must not replace the settings, so the saved
        // username survives.
        assertEquals("dave-vpn", VpnCheckHelper.getVpnSettings().mUsername);
    }

    @Test
    public void sangfor_connects_for_an_article_and_the_switch_disconnects() {
        // Row 0 of alice's list is asserted to be the Sangfor entry.
        MainActivity main = chooseVpn("alice", 0);
        assertEquals("vpn-north-sangfor", VpnCheckHelper.getVpnSettings().mId);
        // bob sends alice an article; its bubble opens it once the VPN is up
        JsonObject message = ChatTestSupport.text("u-alice", "");
        message.addProperty("type", "ARTICLE");
        JsonObject article = new JsonObject();
        article.addProperty("id", UUID.randomUUID().toString());
        article.addProperty("title", "Intranet news");
        article.addProperty("url", "https://intranet.example/news");
        JsonArray articles = new JsonArray();
        articles.add(article);
        message.getAsJsonObject("body").add("articles", articles);
        // Sent with bob's token, so it shows up in alice's session with bob.
        ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), message);
        main.findViewById(R.id.main_tab_session).performClick();
        // Lets the session list update with the new message before its row is opened.
        AppTestHelper.idle();
        ChatDetailActivity chat = MainScreen.openSession(main, "u-bob");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // Waits until the article row is drawn by its article view, whose layout holds the tap
        // target.
        waitFor(() -> MainScreen.row(list, item -> item instanceof ArticleChatMessage) instanceof SingleImageArticleItemView);
        MainScreen.row(list, item -> item instanceof ArticleChatMessage).findViewById(R.id.single_article_layout).performClick();

        // The web view opens only once the tunnel is up, so this start also proves the connect.
        assertEquals(WebViewActivity.class.getName(), next(chat, WebViewActivity.class).getComponent().getClassName());
        // The Sangfor status is asserted to be 5 while connected and 0 after the switch turns it
        // off.
        assertEquals(5, SangforAuth.getInstance().vpnQueryStatus());
        assertTrue(shouldOpen());

        // the me tab's switch shows it on; off, the gateway session ends
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestHelper.idle();
        // The switch reflects the connection made for the article, not one made from the me tab.
        assertTrue(vpnRow(main).switchView.isChecked());
        vpnRow(main).switchView.performClick();
        waitFor(() -> !shouldOpen());
        assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
    }

    @Test
    public void log_out_ends_the_login_users_tunnel() {
        MainActivity main = chooseVpn("alice", 0);
        vpnRow(main).switchView.performClick();
        // Waits for the switch's connect to finish before logging out.
        waitFor(this::shouldOpen);
        assertEquals(5, SangforAuth.getInstance().vpnQueryStatus());
        SettingTest.logOut(main);
        // Logging out must bring the Sangfor status back to 0 without any tap on the switch.
        waitFor(() -> 0 == SangforAuth.getInstance().vpnQueryStatus());
    }

    @Test
    public void wrong_password_then_too_many_attempts() {
        MainActivity main = chooseVpn("bob", 0);
        // the VPN administrator changes bob's password: the one bob's device keeps is wrong now
        VpnEndpoints.INSTANCE.setPassword("u-bob", "changed-by-the-admin");
        // The finally block puts bob's original password back even when an assertion fails.
        try {
            // Each of the three attempts must give the wrong-credentials alert, not the lock
            // message.
            for (int attempt = 0; attempt < 3; attempt++) {
                // Clears earlier dialogs so alert() waits for this attempt's dialog, not the one
                // already dismissed.
                ShadowDialog.reset();
                vpnRow(main).switchView.performClick();
                Dialog alert = alert();
                assertEquals(app.getString(R.string.vpn_username_or_pwd_not_valid), text(alert));
                // Confirm dismisses the alert; the flag stays unset after each failure.
                alert.findViewById(R.id.atwork_alert_confirm).performClick();
                assertFalse(shouldOpen());
            }
            // three wrong ones lock the name at the gateway: the wait is told
            ShadowToast.reset();
            // The fourth attempt gets the lock message as a toast instead of an alert.
            vpnRow(main).switchView.performClick();
            // The toast comes after the gateway answers, so the check waits for it.
            waitFor(() -> null != ShadowToast.getTextOfLatestToast());
            // The expected text embeds the configured lock interval, formatted as a duration.
            assertEquals(app.getString(R.string.vpn_too_frequent, DateFormatUtils.formatDuration(AppConfig.tooFrequentConfig.getInterval())), ShadowToast.getTextOfLatestToast());
            assertFalse(shouldOpen());
            // the gateway's Chinese wording means the same
            assertEquals(VpnConnectError.USERNAME_OR_PWD_WRONG, VpnConnectorBase.parseError("用户名或者密码错误"));
        } finally {
            // Restores the password other tests expect for bob.
            VpnEndpoints.INSTANCE.setPassword("u-bob", "bob-vpn-pass");
        }
    }
}
