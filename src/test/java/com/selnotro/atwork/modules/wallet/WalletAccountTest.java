/*
 * Robolectric tests for the wallet account screens reached from the me tab: binding the wallet
 * mobile, setting and changing the pay password, and confirming a mobile change with the pay
 * password dialog. Each test drives the screens through typed input and clicks, then checks toasts
 * and the stub server's stored mobile and pay password. setUp clears the account on the server,
 * and tearDown lets pending work settle before main-screen state is reset. mobileEntry opens the
 * wallet and returns the intent of its bind or change mobile entry, which the test then starts or
 * inspects.
 */
package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletModifyPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.PasswordInputDialog;
import com.selnotro.stubserver.WalletEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.MOBILE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.PASSWORD;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.click;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.start;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.text;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.type;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the me tab's wallet: binding the wallet mobile, setting the pay password, changing it,
 * the pay password dialog (changing the mobile), and the checks these screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountTest {

    /**
     * Used to resolve expected strings for comparison with what the screens show.
     */
    private final Application app = WalletTestSupport.app();
    /**
     * Stub wallet server, read after each flow through mobileOf, payPasswordIs and
     * secureCodeSentTo.
     */
    private WalletEndpoints server;

    @Before
    public void setUp() {
        server = WalletTestSupport.server();
        // Starts from an account with no bound mobile and no pay password on the server.
        server.clear(ALICE);
    }

    @After
    public void tearDown() {
        // Pending background work is settled before main-screen state is reset, so nothing from
        // this test finishes during the next one.
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /** The wallet's entry (bind or change mobile) opened from the me tab, once the wallet shows it. */
    private Intent mobileEntry(MainActivity main, int label) {
        // Opens the wallet screen from the logged-in main screen.
        MyWalletActivity wallet = WalletTestSupport.openWallet(main);
        // the kept wallet shows until the server's answer does
        waitFor(() -> app.getString(label).equals(text(wallet, R.id.tv_change_mobile)));
        wallet.findViewById(R.id.tv_change_mobile).performClick();
        // Returns the started intent without starting its screen, so callers can check its extras
        // or start it themselves.
        return shadowOf(wallet).getNextStartedActivity();
    }

    @Test
    public void wallet_from_the_me_tab_binds_a_mobile_then_sets_the_pay_password() {
        // Plain login, with no wallet set up, so the wallet's entry reads bind_mobile.
        MainActivity main = WalletTestSupport.login("alice");
        Intent bind = mobileEntry(main, R.string.bind_mobile);
        // The bind screen is asked for its INIT mode through the intent extra; the default of 0 is
        // returned if the extra is missing.
        assertEquals(WalletBindMobileActivity.Mode.INIT, bind.getIntExtra(WalletBindMobileActivity.EXTRA_MODE, 0));

        // The helper takes the bind screen through mobile, code and pay password, here PASSWORD.
        WalletTestSupport.bind(bind, PASSWORD);
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MOBILE, server.mobileOf(ALICE));
        assertTrue(server.payPasswordIs(ALICE, PASSWORD));
        // the wallet now offers to change the bound mobile
        mobileEntry(main, R.string.change_mobile);
    }

    @Test
    public void refuse_a_bad_mobile_a_wrong_code_and_a_bad_pay_password() {
        WalletBindMobileActivity activity = start(WalletBindMobileActivity.class, mobileEntry(WalletTestSupport.login("alice"), R.string.bind_mobile));
        assertEquals(app.getString(R.string.bind_mobile), text(activity, R.id.title_bar_common_title));
        // A five-digit mobile fails the format check before any request is made, so the server
        // records no code for it.
        type(activity, R.id.et_input_mobile, "12345");
        click(activity, R.id.tv_send_secure_code);
        assertEquals(app.getString(R.string.input_mobile_format_warn), ShadowToast.getTextOfLatestToast());
        assertNull(server.secureCodeSentTo("12345"));

        type(activity, R.id.et_input_mobile, MOBILE);
        click(activity, R.id.tv_send_secure_code);
        // The send succeeds only for a valid mobile, confirmed by the toast.
        waitForToast(app.getString(R.string.secure_code_sent_successfully));
        // the countdown blocks a second send
        assertFalse(activity.findViewById(R.id.tv_send_secure_code).isEnabled());
        // Picks a code that surely differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        String code = server.secureCodeSentTo(MOBILE);
        type(activity, R.id.et_input_secure_code, "000000".equals(code) ? "111111" : "000000");
        click(activity, R.id.title_bar_common_right_text);
        // The server's error text is shown as a toast and the screen stays open for another try.
        waitForToast("wrong or used SMS code");
        assertFalse(activity.isFinishing());

        // With the real code the screen finishes and starts the set-pay-password screen.
        type(activity, R.id.et_input_secure_code, code);
        click(activity, R.id.title_bar_common_right_text);
        waitFor(activity::isFinishing);
        WalletForcedSetPayPasswordActivity set = start(WalletForcedSetPayPasswordActivity.class, shadowOf(activity).getNextStartedActivity());
        // Two different entries are refused before anything reaches the server.
        type(set, R.id.et_input_password, "123456");
        type(set, R.id.et_input_password_again, "123457");
        click(set, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.new_pwd_input_different), ShadowToast.getTextOfLatestToast());

        // Matching but four-digit passwords are refused, the screen stays open, and the server
        // never stores them.
        type(set, R.id.et_input_password, "1234");
        type(set, R.id.et_input_password_again, "1234");
        click(set, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.please_set_6_digit_password_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        assertFalse(server.payPasswordIs(ALICE, "1234"));
    }

    @Test
    public void change_pay_password_refusing_same_mismatched_or_wrong_ones() {
        // Logged in with a wallet, so PASSWORD is the current pay password.
        MyWalletActivity wallet = WalletTestSupport.openWallet(WalletTestSupport.loginWithWallet("alice"));
        wallet.findViewById(R.id.tv_modify_pay_password).performClick();
        WalletModifyPayPasswordActivity activity = start(WalletModifyPayPasswordActivity.class, shadowOf(wallet).getNextStartedActivity());
        // Submit starts disabled while the fields are empty.
        assertFalse(activity.findViewById(R.id.title_bar_common_right_text).isEnabled());

        // A new password equal to the original is refused even though all three fields are filled.
        type(activity, R.id.et_input_original_password, PASSWORD);
        type(activity, R.id.et_input_password, PASSWORD);
        type(activity, R.id.et_input_password_again, PASSWORD);
        click(activity, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.new_pwd_and_old_pwd_are_not_the_same), ShadowToast.getTextOfLatestToast());

        // The new password and its repeat differ by one digit, so they are refused as different.
        type(activity, R.id.et_input_password_again, "864201");
        type(activity, R.id.et_input_password, "864200");
        click(activity, R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.new_pwd_input_different), ShadowToast.getTextOfLatestToast());

        // Both new fields now match, but the original is wrong, so the server refuses and PASSWORD
        // stays stored.
        type(activity, R.id.et_input_original_password, "000000");
        type(activity, R.id.et_input_password_again, "864200");
        click(activity, R.id.title_bar_common_right_text);
        waitForToast(app.getString(R.string.original_pay_password_wrong));
        assertFalse(activity.isFinishing());
        assertTrue(server.payPasswordIs(ALICE, PASSWORD));

        // back with typed input asks first
        activity.findViewById(R.id.title_bar_common_back).performClick();
        // Dismissing the alert keeps the screen open with its input.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(activity.isFinishing());

        // Correcting the original password alone makes the same request succeed, and the new
        // password is stored.
        type(activity, R.id.et_input_original_password, PASSWORD);
        click(activity, R.id.title_bar_common_right_text);
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.modify_pay_pwd_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(server.payPasswordIs(ALICE, "864200"));
    }

    @Test
    public void pay_password_dialog_confirms_a_mobile_change() {
        // A mobile different from MOBILE, so the change can be seen in mobileOf.
        String newMobile = "13900139000";
        // Opened from a wallet that already has a mobile, so the entry reads change_mobile and the
        // screen is titled that way.
        WalletBindMobileActivity activity = start(WalletBindMobileActivity.class,
                mobileEntry(WalletTestSupport.loginWithWallet("alice"), R.string.change_mobile));
        assertEquals(app.getString(R.string.change_mobile), ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString());
        type(activity, R.id.et_input_mobile, newMobile);
        click(activity, R.id.tv_send_secure_code);
        waitForToast(app.getString(R.string.secure_code_sent_successfully));
        type(activity, R.id.et_input_secure_code, server.secureCodeSentTo(newMobile));
        // Submitting a mobile change asks for the pay password through PasswordInputDialog, whose
        // tip names the change.
        click(activity, R.id.title_bar_common_right_text);

        PasswordInputDialog dialog = (PasswordInputDialog) WalletTestSupport.passwordDialog(activity);
        assertEquals(app.getString(R.string.changing_mobile), ((TextView) dialog.getView().findViewById(R.id.tv_pay_tip)).getText().toString());
        WalletTestSupport.enterPassword(dialog, PASSWORD);
        // The screen finishes once the password is accepted, after which the server holds the new
        // mobile.
        waitFor(activity::isFinishing);

        assertEquals(app.getString(R.string.change_mobile_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(newMobile, server.mobileOf(ALICE));
    }
}
