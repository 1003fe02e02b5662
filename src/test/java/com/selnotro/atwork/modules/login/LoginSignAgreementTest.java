/*
 * Robolectric test of the user-agreement step that follows a login. openAgreement logs an unsigned
 * user in through the login screen and checks that the agreement page is loaded. It also checks
 * that a clear-login flag is set while the agreement is unsigned, and reports the page as finished
 * so the sign bar appears. The test first leaves through back and the confirm dialog, then logs in
 * again and signs. Each branch checks the login state, the flag, the server's signed record and
 * the next screen.
 */
package com.selnotro.atwork.modules.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.agreement.AgreementUrlProvider;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.StubData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user who has not signed the user agreement gets it after logging in: signing goes on to the
 * main screen, leaving it logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSignAgreementTest {

    private Application app;
    private StubData server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server's data, queried later for whether the user signed the agreement.
        server = AppTestHelper.startServer().data();
    }

    /** Logs the unsigned user in on the login screen: the agreement opens before the next step. */
    private Activity openAgreement() {
        Intent next = AppTestHelper.loginWithScreen("mia", "mia-pass-1");
        assertEquals(LoginSignAgreementActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginSignAgreementActivity.class, next).setup().get();
        WebView page = activity.findViewById(R.id.wv_agreement_content);
        // The web view must load exactly the URL AgreementUrlProvider gives for this app.
        assertEquals(AgreementUrlProvider.getAgreementUrl(app), shadowOf(page).getLastLoadedUrl());
        // While the agreement is unsigned, this flag says the login should be cleared if the user
        // leaves.
        assertTrue(AgreementSettings.getInstance().needClearLogin(app));
        // A Robolectric web view never finishes loading on its own, so the test calls
        // onPageFinished itself. After that, the sign bar must be visible.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_sign_agreement).getVisibility());
        return activity;
    }

    @Test
    public void unsigned_user_signs_the_agreement_after_login_or_logs_out() {
        // back asks, then logs out
        Activity activity = openAgreement();
        // Back does not leave at once: it shows a confirm dialog, and the activity stays open
        // until the user confirms.
        activity.onBackPressed();
        AtworkAlertDialog dialog = (AtworkAlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        // Confirming logs the user out, returns to the account login screen and clears the
        // clear-login flag.
        dialog.findViewById(R.id.atwork_alert_confirm).performClick();
        assertEquals(LoginWithAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(LoginUserInfo.getInstance().isLogin(app));
        assertFalse(AgreementSettings.getInstance().needClearLogin(app));

        // logged in again: not ticked, next does nothing; ticked, it signs and goes on to the main screen
        activity = openAgreement();
        // With the box unticked, next sends no signing request, so the server still records the
        // agreement as unsigned.
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestHelper.idle();
        assertFalse(server.agreementSigned("u-mia"));

        // Tapping the tip text ticks the checkbox as well.
        activity.findViewById(R.id.tv_agreement_tip).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_select)).isChecked());
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        // Signing is a server round trip, so the test waits for the screen to finish before
        // checking the server and the next screen.
        AppTestHelper.waitFor(activity::isFinishing);
        assertTrue(server.agreementSigned("u-mia"));
        assertFalse(AgreementSettings.getInstance().needClearLogin(app));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
