package com.selnotro.atwork.modules.login;

import android.app.Activity;
import android.app.Application;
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
 * A7: signing the user agreement, or leaving it by logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSignAgreementTest {

    private Application app;
    private StubData server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppTestHelper.startServer().data();
    }

    private Activity openAgreement() {
        Activity activity = Robolectric.buildActivity(LoginSignAgreementActivity.class, LoginSignAgreementActivity.getIntent(app)).setup().get();
        WebView page = activity.findViewById(R.id.wv_agreement_content);
        assertEquals(AgreementUrlProvider.getAgreementUrl(app), shadowOf(page).getLastLoadedUrl());
        assertTrue(AgreementSettings.getInstance().needClearLogin(app));
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_sign_agreement).getVisibility());
        return activity;
    }

    @Test
    public void a7_sign_the_agreement_after_ticking_the_box() {
        AppTestHelper.loginAs(app, "bob", "bob-pass-1");
        Activity activity = openAgreement();

        // not ticked: next does nothing
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestHelper.idle();
        assertFalse(server.agreementSigned("u-bob"));

        activity.findViewById(R.id.tv_agreement_tip).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_select)).isChecked());
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestHelper.waitFor(activity::isFinishing);
        assertTrue(server.agreementSigned("u-bob"));
        assertFalse(AgreementSettings.getInstance().needClearLogin(app));
    }

    @Test
    public void a7_back_asks_then_logs_out() {
        AppTestHelper.loginAs(app, "bob", "bob-pass-1");
        Activity activity = openAgreement();

        activity.onBackPressed();
        AtworkAlertDialog dialog = (AtworkAlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.atwork_alert_confirm).performClick();

        assertEquals(LoginWithAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(LoginUserInfo.getInstance().isLogin(app));
        assertFalse(AgreementSettings.getInstance().needClearLogin(app));
    }
}
