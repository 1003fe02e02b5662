package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletModifyPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.PasswordInputDialog;
import com.selnotro.atwork.support.SingleFragmentActivity;
import com.selnotro.stubserver.WalletEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.click;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.type;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 bind the wallet mobile, J2 set / recover the pay password, J3 change it, J4 the pay password
 * dialog (changing the mobile), and the checks these screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountTest {

    private static final String MOBILE = "13800138000";

    private Application app;
    private WalletEndpoints server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = WalletTestSupport.server();
        server.clear(ALICE);
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
    }

    private <T extends SingleFragmentActivity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** J1's steps: the number, the code the server sent to it, done. */
    private WalletBindMobileActivity bindMobile(String mobile) {
        WalletBindMobileActivity activity = start(WalletBindMobileActivity.class,
                WalletBindMobileActivity.getStartIntent(app, WalletBindMobileActivity.Mode.INIT));
        type(activity, R.id.et_input_mobile, mobile);
        click(activity, R.id.tv_send_secure_code);
        waitForToast(app.getString(R.string.secure_code_sent_successfully));
        type(activity, R.id.et_input_secure_code, server.secureCodeSentTo(mobile));
        click(activity, R.id.title_bar_common_right_text);
        waitFor(activity::isFinishing);
        return activity;
    }

    /** J1 then J2: the wallet gets its mobile and pay password. */
    private void openWallet(String password) {
        Intent next = shadowOf(bindMobile(MOBILE)).getNextStartedActivity();
        WalletForcedSetPayPasswordActivity activity = start(WalletForcedSetPayPasswordActivity.class, next);
        type(activity, R.id.et_input_password, password);
        type(activity, R.id.et_input_password_again, password);
        click(activity, R.id.title_bar_common_right_text);
        waitFor(activity::isFinishing);
    }

    @Test
    public void j1_bind_wallet_mobile_with_sms_code() {
        WalletBindMobileActivity activity = bindMobile(MOBILE);

        assertEquals(app.getString(R.string.bind_mobile), ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletForcedSetPayPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WalletForcedSetPayPasswordActivity.Mode.INIT, next.getIntExtra(WalletForcedSetPayPasswordActivity.EXTRA_MODE, 0));
        assertEquals(MOBILE, next.getStringExtra(WalletForcedSetPayPasswordActivity.EXTRA_MOBILE));
    }

    @Test
    public void j1_rejects_a_bad_mobile_and_a_wrong_code() {
        WalletBindMobileActivity activity = start(WalletBindMobileActivity.class,
                WalletBindMobileActivity.getStartIntent(app, WalletBindMobileActivity.Mode.INIT));
        type(activity, R.id.et_input_mobile, "12345");
        click(activity, R.id.tv_send_secure_code);
        assertEquals(app.getString(R.string.input_mobile_format_warn), ShadowToast.getTextOfLatestToast());
        assertNull(server.secureCodeSentTo("12345"));

        type(activity, R.id.et_input_mobile, MOBILE);
        click(activity, R.id.tv_send_secure_code);
        waitForToast(app.getString(R.string.secure_code_sent_successfully));
        // the countdown blocks a second send
        assertFalse(activity.findViewById(R.id.tv_send_secure_code).isEnabled());
        type(activity, R.id.et_input_secure_code, "000000".equals(server.secureCodeSentTo(MOBILE)) ? "111111" : "000000");
        click(activity, R.id.title_bar_common_right_text);
        waitForToast("wrong or used SMS code");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void j2_set_pay_password_after_binding() {
        openWallet("135790");

        assertTrue(server.payPasswordIs(ALICE, "135790"));
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j2_pay_password_needs_six_matching_digits() {
        Intent next = shadowOf(bindMobile(MOBILE)).getNextStartedActivity();
        WalletForcedSetPayPasswordActivity activity = start(WalletForcedSetPayPasswordActivity.class, next);
        type(activity, R.id.et_input_password, "123456");
        type(activity, R.id.et_input_password_again, "123457");
        click(activity, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.new_pwd_input_different), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_input_password, "1234");
        type(activity, R.id.et_input_password_again, "1234");
        click(activity, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.please_set_6_digit_password_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(server.payPasswordIs(ALICE, "1234"));
    }

    @Test
    public void j2_recover_pay_password_by_sms_code() {
        openWallet("135790");

        WalletForcedSetPayPasswordActivity activity = start(WalletForcedSetPayPasswordActivity.class,
                WalletForcedSetPayPasswordActivity.getStartIntent(app, WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD, null));
        assertEquals(app.getString(R.string.find_pay_password), ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString());
        type(activity, R.id.et_input_mobile, MOBILE);
        click(activity, R.id.tv_send_secure_code);
        waitForToast(app.getString(R.string.secure_code_sent_successfully));
        type(activity, R.id.et_input_secure_code, server.secureCodeSentTo(MOBILE));
        type(activity, R.id.et_input_password, "246802");
        type(activity, R.id.et_input_password_again, "246802");
        click(activity, R.id.title_bar_common_right_text);
        waitFor(activity::isFinishing);

        assertTrue(server.payPasswordIs(ALICE, "246802"));
    }

    @Test
    public void j3_change_pay_password() {
        openWallet("135790");

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, MyWalletActivity.getIntent(app)).setup().get();
        wallet.findViewById(R.id.tv_modify_pay_password).performClick();
        WalletModifyPayPasswordActivity activity = start(WalletModifyPayPasswordActivity.class, shadowOf(wallet).getNextStartedActivity());
        assertFalse(activity.findViewById(R.id.title_bar_common_right_text).isEnabled());
        type(activity, R.id.et_input_original_password, "135790");
        type(activity, R.id.et_input_password, "864200");
        type(activity, R.id.et_input_password_again, "864200");
        click(activity, R.id.title_bar_common_right_text);
        waitFor(activity::isFinishing);

        assertEquals(app.getString(R.string.modify_pay_pwd_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(server.payPasswordIs(ALICE, "864200"));
    }

    @Test
    public void j3_change_refuses_same_mismatched_or_wrong_password() {
        openWallet("135790");
        WalletModifyPayPasswordActivity activity = start(WalletModifyPayPasswordActivity.class, WalletModifyPayPasswordActivity.getStartIntent(app));

        type(activity, R.id.et_input_original_password, "135790");
        type(activity, R.id.et_input_password, "135790");
        type(activity, R.id.et_input_password_again, "135790");
        click(activity, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.new_pwd_and_old_pwd_are_not_the_same), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_input_password_again, "864201");
        type(activity, R.id.et_input_password, "864200");
        click(activity, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.new_pwd_input_different), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_input_original_password, "000000");
        type(activity, R.id.et_input_password_again, "864200");
        click(activity, R.id.title_bar_common_right_text);
        waitForToast(app.getString(R.string.original_pay_password_wrong));
        assertFalse(activity.isFinishing());
        assertTrue(server.payPasswordIs(ALICE, "135790"));

        // back with typed input asks first
        activity.findViewById(R.id.title_bar_common_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void j4_pay_password_dialog_confirms_a_mobile_change() {
        openWallet("135790");
        String newMobile = "13900139000";

        WalletBindMobileActivity activity = start(WalletBindMobileActivity.class,
                WalletBindMobileActivity.getStartIntent(app, WalletBindMobileActivity.Mode.MODIFY));
        assertEquals(app.getString(R.string.change_mobile), ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString());
        type(activity, R.id.et_input_mobile, newMobile);
        click(activity, R.id.tv_send_secure_code);
        waitForToast(app.getString(R.string.secure_code_sent_successfully));
        type(activity, R.id.et_input_secure_code, server.secureCodeSentTo(newMobile));
        click(activity, R.id.title_bar_common_right_text);
        AppTestHelper.idle();

        PasswordInputDialog dialog = (PasswordInputDialog) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("inputPayPassword");
        TextView tip = dialog.getView().findViewById(R.id.tv_pay_tip);
        assertEquals(app.getString(R.string.changing_mobile), tip.getText().toString());
        typePassword(dialog.getView(), "135790");
        waitFor(activity::isFinishing);

        assertEquals(app.getString(R.string.change_mobile_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(newMobile, server.mobileOf(ALICE));
    }

    private static void typePassword(android.view.View dialogView, String password) {
        ((android.widget.EditText) dialogView.findViewById(R.id.v_input_pay)).setText(password);
    }
}
