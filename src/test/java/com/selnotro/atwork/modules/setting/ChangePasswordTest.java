/*
 * Drives the change-password screen through Robolectric against the server that setUp starts. It
 * runs the screen once from the settings menu, where the old password is asked, and once as the
 * step a login opens when the domain setting change_password_setting is ENABLED. Most submissions
 * in the settings case go through submitExpecting, which taps the title bar's right text and
 * checks the toast that follows. tearDown puts the domain setting back to DISABLED and resets
 * MainActivity's kept state, so later logins skip the forced step.
 */
package com.selnotro.atwork.modules.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.stubserver.StubData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing the login password from the settings and as the forced first-login step.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private Application app;
    private StubData server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server's data handle, kept so a test can change domain settings such as
        // change_password_setting.
        server = AppTestHelper.startServer().data();
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so the ENABLED value set by the
        // first-login test never leaks into other tests sharing the server.
        server.setDomainSetting("change_password_setting", "DISABLED");
        MainActivity.resetState();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void submitExpecting(Activity activity, int messageId) {
        // Clearing first makes the wait below stop only on this submission's toast, not on one
        // left by the previous call in the same test.
        ShadowToast.reset();
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        // Waits for any toast at all; the assertion then decides whether it is the expected
        // message.
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(app.getString(messageId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void change_password_from_the_settings() {
        Activity settings = SettingTest.openSettings("ivy", "ivy-pass-1");
        // Captured so the test can show that a successful change replaces the stored access token.
        String oldToken = LoginUserInfo.getInstance().getLoginUserAccessToken(app);
        Activity screen = SettingTest.openRow(settings, R.string.change_password, ChangePasswordActivity.class);
        // Reached from the settings, the old-password row is shown; the first-login case expects
        // it GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_setting_old_password_view).getVisibility());

        type(screen, R.id.change_password_old_password, "ivy-pass-1");
        type(screen, R.id.change_password_new_password, "ivy-pass-2x");
        type(screen, R.id.change_password_confirm_new_password, "ivy-pass-3x");
        // The old password is correct and only the two new fields differ, so the mismatch message
        // is the one expected.
        submitExpecting(screen, R.string.new_not_equal_confirm);

        type(screen, R.id.change_password_new_password, "short");
        type(screen, R.id.change_password_confirm_new_password, "short");
        // Both new fields now match, so only the password-strength rule can reject this value.
        submitExpecting(screen, R.string.pwd_middle_level_tip);

        type(screen, R.id.change_password_old_password, "not-ivys-1");
        type(screen, R.id.change_password_new_password, "ivy-pass-2x");
        type(screen, R.id.change_password_confirm_new_password, "ivy-pass-2x");
        // New and confirm are valid and equal, so the old password is the only thing left to
        // reject.
        submitExpecting(screen, R.string.old_password_wrong);
        // A rejected old password keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        type(screen, R.id.change_password_old_password, "ivy-pass-1");
        // Only the old field is corrected; the new and confirm fields still hold the valid pair
        // typed above.
        submitExpecting(screen, R.string.chang_password_success);
        assertTrue(screen.isFinishing());
        // The change issues a new token, yet the user stays logged in.
        assertNotEquals(oldToken, LoginUserInfo.getInstance().getLoginUserAccessToken(app));
        assertTrue(LoginUserInfo.getInstance().isLogin(app));

        // the new password is the one the server takes now
        AppTestHelper.loginAs(app, "ivy", "ivy-pass-2x");
    }

    @Test
    public void first_login_changes_the_initial_password_then_enters() {
        server.setDomainSetting("change_password_setting", "ENABLED");
        // The intent the login screen starts; with the setting enabled it carries the forced
        // change step that is built below.
        Intent step = AppTestHelper.loginWithScreen("kate", "kate-init-1");
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, step).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_setting_old_password_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_init_change_pwd_tip).getVisibility());

        type(screen, R.id.change_password_new_password, "kate-pass-2");
        type(screen, R.id.change_password_confirm_new_password, "kate-pass-2");
        // The first-login screen submits with its own commit button, not the title bar's right
        // text.
        screen.findViewById(R.id.tv_commit_pwd).performClick();
        AppTestHelper.waitFor(screen::isFinishing);
        // After the change the screen goes on to the main screen instead of only closing.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // no longer a first login: the next login goes straight to the main screen
        assertEquals(MainActivity.class.getName(), AppTestHelper.loginWithScreen("kate", "kate-pass-2").getComponent().getClassName());
    }
}
