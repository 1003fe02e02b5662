/*
 * Robolectric tests that drive the give-red-envelope screen from a chat against the stub wallet
 * server. They check UI feedback (toasts, enabled states, shown amounts) and then the server's
 * recorded balances and envelopes. setUp clears both test accounts and logs in before each test,
 * and tearDown resets chat and main-screen state so the next test starts fresh. openGive is the
 * shared way in: it opens the chat's envelope entry and waits for the server balance before any
 * amount is typed. wrongPassword enters a wrong pay password and hands back the alert it raises,
 * so one test can follow both of that alert's buttons.
 */
package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.stubserver.WalletEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.BOB;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.MOBILE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.PASSWORD;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.enterPassword;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.passwordDialog;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.text;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.type;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Giving a red envelope from a chat's entry: the amount in cents, the balance check, the wrong
 * pay password's two ways on, and the limits giving in a group has.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest {

    /**
     * Used only to resolve expected strings, so the assertions compare against the same resources
     * the screens show.
     */
    private final Application app = WalletTestSupport.app();
    /**
     * Stub wallet server: tests set balances with credit and read results with balanceOf,
     * sharesLeft, envelopesGivenBy, payPasswordIs and secureCodeSentTo.
     */
    private WalletEndpoints server;
    /**
     * Logged-in main screen from setUp, from which each test opens its chat.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Both accounts are cleared, so each test's credits are the whole balance; the first test
        // relies on this when it expects 0 left after giving 115 of 115 cents.
        server = WalletTestSupport.server();
        server.clear(ALICE);
        server.clear(BOB);
        // Logs in through the helper that also gives the account a wallet, so giving reaches the
        // pay password dialog rather than a bind screen.
        main = WalletTestSupport.loginWithWallet("alice");
    }

    @After
    public void tearDown() {
        // Chat state goes first, then main-screen state, so no open chat or login carries into the
        // next test.
        ChatTestSupport.tearDown();
        MainActivity.resetState();
    }

    /** The chat's red envelope entry: the give screen, once it shows the balance from the server. */
    private GiveRedEnvelopeActivity openGive(ChatDetailActivity chat, String balance) {
        // The envelope entry sits in the chat's more panel, so the panel is opened before the
        // entry is looked up and asserted visible.
        chat.findViewById(R.id.chat_input_more).performClick();
        View entry = chat.findViewById(R.id.chat_detail_red_envelope);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // Starts the screen from the intent the chat launched, so it gets the same extras the app
        // would pass.
        GiveRedEnvelopeActivity activity = WalletTestSupport.start(GiveRedEnvelopeActivity.class, shadowOf(chat).getNextStartedActivity());
        // Waiting here means the amount checks that follow run against the loaded server balance
        // and not against whatever the screen showed first.
        waitFor(() -> text(activity, R.id.tv_balance_area).contains(balance));
        return activity;
    }

    @Test
    public void give_1_15_to_a_contact_debits_115_cents() {
        // 110 cents on the server, which the screen shows as "1.10".
        server.credit(ALICE, 110);
        ChatDetailActivity chat = WalletTestSupport.openChatFromSessions(main, "bob", ALICE);
        GiveRedEnvelopeActivity activity = openGive(chat, "1.10");
        // the whole balance may be given, not a cent more
        ShadowToast.reset();
        type(activity, R.id.et_input_envelope_money, "1.10");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.tv_give).isEnabled());
        // 1.15 is 115 cents, 5 over the 110 balance, so the balance toast appears and the give
        // button turns off.
        type(activity, R.id.et_input_envelope_money, "1.15");
        assertEquals(app.getString(R.string.wallet_balance_not_enough, ""), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tv_give).isEnabled());
        // The screen is closed and reopened after the extra 5 cents so the new balance of 115 is
        // loaded again from the server.
        activity.finish();

        server.credit(ALICE, 5);
        activity = openGive(chat, "1.15");
        type(activity, R.id.et_input_envelope_money, "1.15");
        // The shown total repeats the typed amount with two decimals.
        assertEquals("1.15", text(activity, R.id.tv_give_money));
        WalletTestSupport.click(activity, R.id.tv_give);
        // Giving asks for the pay password in a dialog that repeats the amount, 1.15, before
        // anything is charged.
        DialogFragment dialog = passwordDialog(activity);
        assertEquals("1.15", ((TextView) dialog.getView().findViewById(R.id.tv_give_money)).getText().toString());
        enterPassword(dialog, PASSWORD);
        // The screen finishes only after the give succeeds, so the toast and server checks below
        // run after the debit.
        waitFor(activity::isFinishing);

        assertEquals(app.getString(R.string.send_red_envelope_successfully), ShadowToast.getTextOfLatestToast());
        // 115 credited minus 115 given leaves 0.
        assertEquals(0, server.balanceOf(ALICE));
        // The first envelope given holds one share of all 115 cents, which shows the amount was
        // sent in cents.
        assertEquals(115, server.sharesLeft(server.envelopesGivenBy(ALICE).get(0)).get(0).longValue());
    }

    /** A wrong password: its alert, once the dialog shows. */
    private AtworkAlertDialog wrongPassword(GiveRedEnvelopeActivity activity, DialogFragment dialog) {
        // Clearing recorded dialogs makes the latest dialog the alert raised by this entry and not
        // one from an earlier step.
        ShadowDialog.reset();
        enterPassword(dialog, "000000");
        // Waits for both the alert type and its showing state, since the latest dialog may still
        // be the password dialog while the server answers.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AtworkAlertDialog alert = (AtworkAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.input_password_wrong), dialogText(alert, R.id.atwork_alert_content));
        return alert;
    }

    /**
     * Reads a TextView's text by id; the id must name a TextView in that dialog.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void wrong_pay_password_try_again_or_find_it_back() {
        // 1000 cents shows as "10.00".
        server.credit(ALICE, 1000);
        GiveRedEnvelopeActivity activity = openGive(WalletTestSupport.openChatFromSessions(main, "bob", ALICE), "10.00");
        type(activity, R.id.et_input_envelope_money, "1");
        WalletTestSupport.click(activity, R.id.tv_give);
        DialogFragment first = passwordDialog(activity);

        // After the first wrong password, the alert's confirm button offers to enter the password
        // again.
        AtworkAlertDialog alert = wrongPassword(activity, first);
        assertEquals(app.getString(R.string.input_again), dialogText(alert, R.id.atwork_alert_confirm));
        alert.findViewById(R.id.atwork_alert_confirm).performClick();
        DialogFragment again = passwordDialog(activity);
        // Trying again shows a new password dialog instance, added to the screen, not the first
        // one reused.
        assertNotSame(first, again);
        assertTrue(again.isAdded());
        // The null next intent shows that trying again stayed on this screen.
        assertNull("try again opens no other screen", shadowOf(activity).getNextStartedActivity());

        // After the second wrong password, the alert's cancel button offers to find the password
        // back.
        alert = wrongPassword(activity, again);
        assertEquals(app.getString(R.string.find_back_password), dialogText(alert, R.id.atwork_alert_cancel));
        alert.findViewById(R.id.atwork_alert_cancel).performClick();
        assertFalse(alert.isShowing());
        // Finding it back starts the pay-password screen that the wallet also uses, titled
        // find_pay_password.
        WalletForcedSetPayPasswordActivity find = WalletTestSupport.start(WalletForcedSetPayPasswordActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.find_pay_password), text(find, R.id.title_bar_common_title));
        type(find, R.id.et_input_mobile, MOBILE);
        WalletTestSupport.click(find, R.id.tv_send_secure_code);
        waitForToast(app.getString(R.string.secure_code_sent_successfully));
        // The code is read back from the stub server, so the test types the one actually sent to
        // MOBILE.
        type(find, R.id.et_input_secure_code, server.secureCodeSentTo(MOBILE));
        type(find, R.id.et_input_password, "246802");
        type(find, R.id.et_input_password_again, "246802");
        // The title bar's right text is the submit action on these wallet screens.
        WalletTestSupport.click(find, R.id.title_bar_common_right_text);
        waitFor(find::isFinishing);

        // The new password is stored, while the untouched balance of 1000 and the empty envelope
        // list show that the failed attempts charged nothing.
        assertTrue(server.payPasswordIs(ALICE, "246802"));
        assertEquals(1000, server.balanceOf(ALICE));
        assertTrue(server.envelopesGivenBy(ALICE).isEmpty());
    }

    @Test
    public void group_envelope_limits_and_a_cent_per_envelope() {
        // 100000 cents shows as "1000.00".
        server.credit(ALICE, 100000);
        GiveRedEnvelopeActivity activity = openGive(WalletTestSupport.openGroupChat(main, "Lunch"), "1000.00");
        // Lunch's members are counted though its chat info was never opened
        waitFor(() -> app.getString(R.string.discussion_member_count_tip, 3).equals(text(activity, R.id.tv_discussion_member_count)));
        // a discussion starts with the lucky (random) rule and asks for the count
        assertEquals(app.getString(R.string.give_red_envelope_money_sum), text(activity, R.id.tv_label_give_red_envelope_money));

        // 101 envelopes is one over the limit of 100, which raises the count-limit toast.
        type(activity, R.id.et_input_envelope_count, "101");
        assertEquals(app.getString(R.string.red_envelope_give_count_limit, 100), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_input_envelope_money, "1");
        // Give stays off because the count is still over its limit, even though a valid amount is
        // typed.
        assertFalse(activity.findViewById(R.id.tv_give).isEnabled());

        type(activity, R.id.et_input_envelope_count, "10");
        // With 10 envelopes, 201 exceeds the amount limit of 200, so a toast appears and give
        // stays off.
        type(activity, R.id.et_input_envelope_money, "201");
        assertEquals(app.getString(R.string.red_envelope_give_amount_limit, 200), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tv_give).isEnabled());

        // 0.05 over 10 envelopes is half a cent each, below the one-cent minimum, so giving shows
        // a warning alert instead of the password dialog.
        type(activity, R.id.et_input_envelope_money, "0.05");
        WalletTestSupport.click(activity, R.id.tv_give);
        assertEquals(app.getString(R.string.input_give_red_envelope_per_money_warn, app.getString(R.string.wallet_money_unit)),
                dialogText(ShadowDialog.getLatestDialog(), R.id.atwork_alert_content));

        // equal shares: the amount is per envelope, the total shown is per amount times count
        activity.findViewById(R.id.tv_normal_red_envelope_type).performClick();
        // After switching to equal shares, 4 envelopes at 2.5 each show a total of 10.00.
        type(activity, R.id.et_input_envelope_count, "4");
        type(activity, R.id.et_input_envelope_money, "2.5");
        assertEquals("10.00", text(activity, R.id.tv_give_money));
    }

    @Test
    public void equal_envelopes_in_a_group_charge_the_exact_total() {
        // 1000 cents shows as "10.00".
        server.credit(ALICE, 1000);
        GiveRedEnvelopeActivity activity = openGive(WalletTestSupport.openGroupChat(main, "Lunch"), "10.00");
        // Equal shares: 3 envelopes of 0.29 each.
        activity.findViewById(R.id.tv_normal_red_envelope_type).performClick();
        type(activity, R.id.et_input_envelope_count, "3");
        type(activity, R.id.et_input_envelope_money, "0.29");
        // 0.29 * 3 is 0.8699999999999999 in double
        assertEquals("0.87", text(activity, R.id.tv_give_money));
        // The charge has to follow the shown 0.87 and not the double product.
        WalletTestSupport.click(activity, R.id.tv_give);
        enterPassword(passwordDialog(activity), PASSWORD);
        waitFor(activity::isFinishing);

        // Exactly 87 cents is taken, leaving 913.
        assertEquals(1000 - 87, server.balanceOf(ALICE));
    }
}
