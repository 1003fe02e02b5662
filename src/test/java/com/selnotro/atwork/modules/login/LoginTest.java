/*
 * Robolectric tests of the login screens against the server AppTestHelper starts. The tests cover
 * launching from the splash screen, password login and its failures, the captcha, a locked
 * account, the remembered account and account switching, and the login links. They also cover
 * message-sync settings, single sign-on, the steps domain settings add after login, a pending
 * route, and password encryption. Domain settings on the server and static singletons
 * (MainActivity's state, AccountManager's IES) outlive a test, so tearDown resets them to the
 * values the other tests assume.
 */
package com.selnotro.atwork.modules.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.IES;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.AccountManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.SyncMessagesSettingActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.fragment.RequestPhoneSecureCodeFragment;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.activity.SplashActivity;
import com.selnotro.atwork.modules.main.launch.StartupRouter;
import com.selnotro.atwork.modules.setting.SettingTest;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.stubserver.StubData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in from the login screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;
    private StubData server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server's data, used here to change domain settings and read captchas.
        server = AppTestHelper.startServer().data();
    }

    @After
    public void tearDown() {
        MainActivity.resetState();
        AccountManager.getInstance().setIes(null);
        // Restores the domain settings some tests change, so later logins meet the defaults again.
        server.setDomainSetting("change_password_setting", "DISABLED");
        server.setDomainSetting("gesture_setting", "DISABLED");
        server.setDomainSetting("forward_enabled", "true");
    }

    /** The login screen the launcher opens on a fresh install. */
    private Activity loginScreen() {
        // The login screen is built from the intent the splash screen starts on a fresh install.
        return SettingTest.open(launch(), LoginActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static WebViewControlAction webAction(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), startedClass(intent));
        return (WebViewControlAction) intent.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
    }

    private Intent launch() {
        // After setup, idling lets the splash screen run its routing. The intent it started is the
        // next screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestHelper.idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void login_with_password_from_the_start_and_restart_to_the_main_screen() {
        assertEquals(LoginActivity.class.getName(), startedClass(launch()));
        server.setDomainSetting("forward_enabled", "false");
        // The username is typed with a capital letter and a trailing space. The stored login name
        // still comes out as lower-case "alice", and the user id as u-alice.
        Intent next = AppTestHelper.loginWithScreen("Alice ", "alice-pass-1");
        assertEquals(MainActivity.class.getName(), startedClass(next));
        assertTrue(LoginUserInfo.getInstance().isLogin(app));
        assertEquals("u-alice", LoginUserInfo.getInstance().getLoginUserId(app));
        assertEquals("alice", LoginUserInfo.getInstance().getLoginUserRealUserName(app));

        // a new process keeps the domain's settings the login fetched (no forwarding) until the
        // main screen's message connection fetches them again
        ReflectionHelpers.setField(DomainSettingsManager.getInstance(), "mDomainSettings", null);
        // Both cached settings fields are cleared, so only what the login stored outside memory
        // can answer.
        ReflectionHelpers.setField(DomainSettingsManager.getInstance(), "mLoginSettings", null);
        Intent restart = launch();
        assertEquals(MainActivity.class.getName(), startedClass(restart));
        // Forwarding is still off, because the restart reads the settings the login fetched.
        assertFalse(DomainSettingsManager.getInstance().isForwardEnabled());
        server.setDomainSetting("forward_enabled", "true");
        // Building the main screen opens its message connection. That connection refetches the
        // settings, so forwarding turns on once the server's new value arrives.
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        AppTestHelper.waitFor(DomainSettingsManager.getInstance()::isForwardEnabled);
        // Closes the connection the main screen opened, so it does not outlive this test.
        ImSocketService.closeConnection();
    }

    @Test
    public void empty_fields_send_nothing_and_a_wrong_password_says_so() {
        Activity login = loginScreen();
        // Neither empty fields nor a password of only spaces raises the error toast, showing that
        // the screen sends nothing for them.
        login.findViewById(R.id.login_login_button).performClick();
        type(login, R.id.et_login_username_EditText, "bob");
        type(login, R.id.et_login_password, "   ");
        login.findViewById(R.id.login_login_button).performClick();
        AppTestHelper.idle();
        assertNull(ShadowToast.getLatestToast());

        type(login, R.id.et_login_password, "not-bobs");
        login.findViewById(R.id.login_login_button).performClick();
        // The wrong-password reply arrives asynchronously, so the test waits for the toast.
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(app.getString(R.string.login_user_or_password_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(LoginUserInfo.getInstance().isLogin(app));
    }

    @Test
    public void repeated_failures_show_the_captcha_which_then_lets_the_login_through() {
        Activity login = loginScreen();
        View captchaRow = login.findViewById(R.id.secure_code_layout);
        type(login, R.id.et_login_username_EditText, "hank");
        type(login, R.id.et_login_password, "wrong-1");
        // Presses login at most three times and stops as soon as the captcha row appears. Each
        // press waits until the latest dialog has closed, so the attempts do not overlap.
        for (int i = 0; i < 3 && captchaRow.getVisibility() != View.VISIBLE; i++) {
            login.findViewById(R.id.login_login_button).performClick();
            AppTestHelper.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(View.VISIBLE, captchaRow.getVisibility());
        ImageView captcha = login.findViewById(R.id.iv_login_secure_code);
        // The captcha image is fetched after the row appears, so the test waits for a drawable.
        AppTestHelper.waitFor(() -> null != captcha.getDrawable());

        // the right password alone is not enough now
        type(login, R.id.et_login_password, "hank-pass-1");
        login.findViewById(R.id.login_login_button).performClick();
        AppTestHelper.idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // The captcha the server issued for this device id, which it checks together with the
        // password.
        type(login, R.id.et_login_secure_code, server.captchaOf(AppConfig.getDeviceId()));
        login.findViewById(R.id.login_login_button).performClick();
        AppTestHelper.waitFor(() -> null != shadowOf(login).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
    }

    @Test
    public void locked_account_opens_the_login_help_page() {
        Activity login = loginScreen();
        type(login, R.id.et_login_username_EditText, "leo");
        type(login, R.id.et_login_password, "leo-pass-1");
        login.findViewById(R.id.login_login_button).performClick();
        AppTestHelper.waitFor(() -> null != shadowOf(login).peekNextStartedActivity());
        // The help URL is a format string with the username filled in. The password field is
        // emptied afterwards.
        assertEquals(String.format(UrlConstantManager.getInstance().getLoginHelpUrl(), "leo"), webAction(shadowOf(login).getNextStartedActivity()).mUrl);
        AppTestHelper.waitFor(() -> ((EditText) login.findViewById(R.id.et_login_password)).length() == 0);
    }

    @Test
    public void login_as_the_remembered_account_and_switch_account() {
        // logged out on the settings screen: the account login asks for the password only
        Activity remembered = SettingTest.open(SettingTest.logOut("alice", "alice-pass-1"), LoginWithAccountActivity.class);
        assertEquals("Alice Chen", ((TextView) remembered.findViewById(R.id.tv_user_name)).getText().toString());
        // Switching account starts the full login screen with the ACCOUNT_SWITCH extra and
        // finishes the remembered-account screen.
        remembered.findViewById(R.id.switch_account).performClick();
        Intent switchIntent = shadowOf(remembered).getNextStartedActivity();
        assertTrue(switchIntent.getBooleanExtra(LoginActivity.ACCOUNT_SWITCH, false));
        assertTrue(remembered.isFinishing());

        Activity switching = SettingTest.open(switchIntent, LoginActivity.class);
        // In switch mode the login screen shows a back button, and back returns to the
        // remembered-account screen.
        assertEquals(View.VISIBLE, switching.findViewById(R.id.iv_back).getVisibility());
        switching.onBackPressed();
        Activity again = SettingTest.open(shadowOf(switching).getNextStartedActivity(), LoginWithAccountActivity.class);
        // With an empty password, the remembered-account login starts nothing.
        again.findViewById(R.id.login_button).performClick();
        AppTestHelper.idle();
        assertNull(shadowOf(again).getNextStartedActivity());

        type(again, R.id.et_password_input, "alice-pass-1");
        again.findViewById(R.id.login_button).performClick();
        AppTestHelper.waitFor(() -> null != shadowOf(again).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), startedClass(shadowOf(again).getNextStartedActivity()));
        assertTrue(LoginUserInfo.getInstance().isLogin(app));
    }

    @Test
    public void login_links_open_their_pages_and_the_sync_settings_apply() {
        // Setting forgetPwdUrl makes the forgot-password link visible and points it at a page on
        // the test server.
        AppConfig.forgetPwdUrl = UrlConstantManager.getInstance().getApiUrl() + "pages/forget-password";
        Activity login = loginScreen();

        login.findViewById(R.id.tv_login_register_button).performClick();
        WebViewControlAction register = webAction(shadowOf(login).getNextStartedActivity());
        // The login page URL is a format string: 0 gives the register page and 1 gives the
        // SMS-code page.
        assertEquals(String.format(UrlConstantManager.getInstance().getLoginPageUrl(), 0), register.mUrl);
        assertEquals(app.getString(R.string.new_register), register.mTitle);

        login.findViewById(R.id.tv_login_with_sms_code).performClick();
        assertEquals(String.format(UrlConstantManager.getInstance().getLoginPageUrl(), 1), webAction(shadowOf(login).getNextStartedActivity()).mUrl);

        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_forget_pwd).getVisibility());
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertEquals(AppConfig.forgetPwdUrl, webAction(forget).mUrl);

        // The web view built from the forgot-password intent must actually load that URL.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, forget).setup().get();
        assertEquals(AppConfig.forgetPwdUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // the message-sync settings: sync on, every 7 days; the login then syncs from 7 days back
        login.findViewById(R.id.iv_sync_messages_setting).performClick();
        Intent syncIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SyncMessagesSettingActivity.class.getName(), startedClass(syncIntent));
        Activity sync = Robolectric.buildActivity(SyncMessagesSettingActivity.class, syncIntent).setup().get();
        RadioGroup periods = sync.findViewById(R.id.sync_duration_group);
        // The period options stay disabled until the sync switch is turned on.
        assertFalse(periods.getChildAt(3).isEnabled());
        sync.findViewById(R.id.sync_messages_switch).performClick();
        assertEquals("7 days", ((RadioButton) periods.getChildAt(3)).getText().toString());
        periods.getChildAt(3).performClick();
        sync.findViewById(R.id.title_bar_common_back).performClick();
        assertTrue(sync.isFinishing());
        // Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604800000.
        long sevenDays = 7L * 24 * 3600 * 1000;
        long before = System.currentTimeMillis() - sevenDays;
        AppTestHelper.loginWithScreen("alice", "alice-pass-1");
        long syncFrom = AgreementSettings.getInstance().getUserEmailSyncTime(app);
        // The sync start is bounded below by now minus seven days taken before the login, and
        // above by the same bound taken after it. So it must be seven days before a moment during
        // the login.
        assertTrue(syncFrom >= before && syncFrom <= System.currentTimeMillis() - sevenDays);
    }

    @Test
    public void ies_single_sign_on_logs_in_when_enabled_and_supplied() {
        // Turns on single-sign-on login for the account screen.
        AppConfig.enableIesLogin = true;
        // enabled, but the sign-on service supplies nothing: the account login waits for the password
        ActivityController<LoginWithAccountActivity> screen = Robolectric.buildActivity(LoginWithAccountActivity.class, SettingTest.logOut("alice", "alice-pass-1")).setup();
        AppTestHelper.idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // the service hands out the account; the screen asks it again when it shows again
        IES ies = new IES();
        ies.iesAccountName = "alice";
        ies.iesPassword = "alice-pass-1";
        AccountManager.getInstance().setIes(ies);
        // Pausing and resuming the screen is what makes it ask the service again.
        screen.pause().resume();
        AppTestHelper.waitFor(() -> null != shadowOf(screen.get()).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), startedClass(shadowOf(screen.get()).getNextStartedActivity()));
        assertTrue(LoginUserInfo.getInstance().isLogin(app));
    }

    @Test
    public void post_login_steps_follow_the_domain_settings() {
        server.setDomainSetting("gesture_setting", "ENABLED");
        // With the gesture setting on, a first login on this device opens gesture input in mode 2
        // before the main screen.
        Intent gesture = AppTestHelper.loginWithScreen("bob", "bob-pass-1");
        assertEquals(GestureCodeInputActivity.class.getName(), startedClass(gesture));
        assertEquals(2, gesture.getIntExtra(GestureCodeInputActivity.DATA_MODE, -1));

        // a user who logged in on this device before and set no gesture step goes straight in
        assertEquals(MainActivity.class.getName(), startedClass(AppTestHelper.loginWithScreen("bob", "bob-pass-1")));

        // the server says first login: the password is changed first, with the typed one as old
        server.setDomainSetting("change_password_setting", "ENABLED");
        Intent change = AppTestHelper.loginWithScreen("jill", "jill-init-1");
        assertEquals(ChangePasswordActivity.class.getName(), startedClass(change));
        // The change-password screen opens in INIT_CHANGE mode with the typed password passed in
        // as the old one.
        assertEquals(ChangePasswordActivity.Mode.INIT_CHANGE, change.getSerializableExtra("DATA_MODE"));
        assertEquals("jill-init-1", change.getStringExtra("DATA_OLD_PWD"));
    }

    @Test
    public void a_pending_route_opens_above_the_main_screen() {
        // nothing in the app sets a route action (no user path): the test puts one in
        StartupRouter.getInstance().setRouteAction(new TransferMessageControlAction());
        Activity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_login_username_EditText)).setText("bob");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("bob-pass-1");
        login.findViewById(R.id.login_login_button).performClick();
        // Login finishes the screen after starting its next activities, so every started intent is
        // recorded by then.
        AppTestHelper.waitFor(login::isFinishing);
        Set<String> started = new HashSet<>();
        // Drains every started intent into a set, because the order of the two screens is not
        // asserted.
        for (Intent intent; null != (intent = shadowOf(login).getNextStartedActivity()); ) {
            started.add(startedClass(intent));
        }
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class.getName(), TransferMessageActivity.class.getName())), started);
        // The route is consumed once it has been opened.
        assertNull(StartupRouter.getInstance().getRouteAction());
    }

    @Test
    public void phone_secure_code_screen_shows_its_layout() {
        // nothing in the app opens it (no user path): shown on the login screen
        LoginActivity host = (LoginActivity) loginScreen();
        // commitNow applies the replacement synchronously, so the fragment's views exist for the
        // assertions. The login button disappears because the fragment replaced the container's
        // contents.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new RequestPhoneSecureCodeFragment()).commitNow();
        assertNull(host.findViewById(R.id.login_login_button));
        assertTrue(containsText(host.findViewById(R.id.fragment_container), app.getString(R.string.phone_secure_code_title)));
    }

    /**
     * Depth-first search of the view tree. It returns true at the first TextView whose text,
     * compared with contentEquals, equals the given string, and false if no view in the subtree
     * matches.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void the_login_password_travels_encrypted() throws Exception {
        // the stand-in decrypts the password the login screen sends, and refuses a plain one
        assertEquals(MainActivity.class.getName(), startedClass(AppTestHelper.loginWithScreen("alice", "alice-pass-1")));
        // The plain password is posted straight to the login URL, skipping the app's encryption.
        // The status field of the reply must be the error code the test expects.
        JSONObject body = new JSONObject().put("client_id", "alice").put("client_secret", "alice-pass-1");
        assertEquals(201001, new JSONObject(HttpRequester.getInstance().post(UrlConstantManager.getInstance().getLoginUrl(), body.toString()).result).getInt("status"));

        String secret = PasswordEncryptor.Companion.encryptPassword(app, "alice", "alice-pass-1");
        // The secret is Base64 without line wrapping, and its decoded length must be a whole
        // number of 16-byte blocks.
        assertEquals(0, Base64.decode(secret, Base64.NO_WRAP).length % 16);
        // The same password encrypted for a different username gives a different secret, so the
        // username takes part in the encryption.
        assertNotEquals(secret, PasswordEncryptor.Companion.encryptPassword(app, "bob", "alice-pass-1"));
    }
}
