/*
 * Robolectric tests that act as a web page calling the wallet plugin through the WebView screen's
 * JavaScript bridge and read back the callback script the screen evaluates. setUp logs in without
 * a wallet, opens the apps tab, waits for the "HR Portal" item and starts the WebViewActivity it
 * launches. call invokes the bridge's exec with callback id "cb-1" and runs pending main-thread
 * work, and answer waits for the last script the WebView evaluated. Tests compare that script and
 * any started intents, and the payment test also reads the server balance.
 */
package com.selnotro.atwork.modules.wallet;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.stubserver.WalletEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.PASSWORD;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web app page opened from the apps tab calls WalletPlugin (getSettings,
 * routeRedEnvelopeDetail, transactions) through its screen's bridge (cordova.exec) and gets the
 * answers back as cordova.callbackFromNative calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPluginTest {

    /**
     * Stub wallet server used to credit and read the account's balance.
     */
    private WalletEndpoints server;
    /**
     * The WebView screen started from the app item, whose bridge and WebView all calls go through.
     */
    private WebViewActivity page;

    @Before
    public void setUp() {
        server = WalletTestSupport.server();
        server.clear(ALICE);
        // Plain login, so the wallet has no bound mobile, which the transactions test relies on
        // for its first call.
        MainActivity main = WalletTestSupport.login("alice");
        main.findViewById(R.id.main_tab_app).performClick();
        // The apps tab fills in later, so the test waits for the item before looking it up to
        // click.
        waitFor(() -> null != WalletTestSupport.find(main.getWindow().getDecorView(), AppItemView.class, "HR Portal"));
        WalletTestSupport.pause();
        WalletTestSupport.find(main.getWindow().getDecorView(), AppItemView.class, "HR Portal").performClick();
        // Starts the screen from the intent the app item launched.
        page = WalletTestSupport.start(WebViewActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    private ShadowWebView webView() {
        // Shadow of the page's WebView, for its JavaScript interfaces and the last script it
        // evaluated.
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /** The page's cordova.exec through the bridge its screen gives it. */
    private void call(String action, String rawArgs) {
        ((WebViewActivity.CordovaBridge) webView().getJavascriptInterface("_cordovaNative")).exec("Wallet", action, "cb-1", rawArgs);
        // Runs pending main-thread work so the plugin's reply or started screen is in place before
        // the test checks it.
        AppTestHelper.idle();
    }

    /** The answer the page got: the script its screen ran. */
    private String answer() {
        // Only the last script is kept, so a later call's reply replaces an earlier one.
        waitFor(() -> null != webView().getLastEvaluatedJavascript());
        return webView().getLastEvaluatedJavascript();
    }

    @Test
    public void get_settings_answers_the_domain_settings() {
        call("getSettings", "[]");
        // A success reply has status 1, and its first argument is a quoted JSON object string.
        assertTrue(answer(), answer().startsWith("cordova.callbackFromNative(\"cb-1\", true, 1, [\"{"));
    }

    @Test
    public void route_red_envelope_detail_opens_it_by_transaction_id() {
        // Arguments are passed as a raw JSON array holding one object with transaction_id.
        call("routeRedEnvelopeDetail", "[{\"transaction_id\":\"tx-42\"}]");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RedEnvelopeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The transaction id reaches the detail screen as the DATA_RED_ENVELOPE_ID extra.
        assertEquals("tx-42", next.getStringExtra("DATA_RED_ENVELOPE_ID"));
    }

    @Test
    public void transactions_bind_first_then_pay_with_the_pay_password() {
        // Amount 300 is in cents; the wallet is not bound yet.
        call("transactions", "[{\"amount\":300,\"display_name\":\"Coffee\"}]");
        // The bind screen is started asynchronously, so the test waits for it before taking the
        // intent.
        waitFor(() -> null != shadowOf(page).peekNextStartedActivity());
        Intent bind = shadowOf(page).getNextStartedActivity();
        assertEquals(WalletBindMobileActivity.Mode.INIT, bind.getIntExtra(WalletBindMobileActivity.EXTRA_MODE, 0));
        // the page's call ends with an error while the wallet is not bound
        assertEquals("cordova.callbackFromNative(\"cb-1\", false, 2, [null], false)", answer());
        // Binding sets PASSWORD as the pay password, so the second call can reach the password
        // dialog.
        WalletTestSupport.bind(bind, PASSWORD);

        // 1000 cents on the server, enough for the 300-cent payment.
        server.credit(ALICE, 1000);
        call("transactions", "[{\"amount\":300,\"display_name\":\"Coffee\"}]");
        // The password dialog is found by its fragment tag once the plugin shows it.
        waitFor(() -> null != page.getSupportFragmentManager().findFragmentByTag("inputPayPassword"));
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("inputPayPassword");
        // Lets the dialog fill in its views before their text is read.
        AppTestHelper.idle();
        // 300 cents is shown as "3.00", and display_name fills the transaction_info line.
        assertEquals("3.00", ((TextView) dialog.getView().findViewById(R.id.tv_give_money)).getText().toString());
        assertEquals(page.getString(R.string.transaction_info, "Coffee"), ((TextView) dialog.getView().findViewById(R.id.tv_transaction_info)).getText().toString());
        WalletTestSupport.enterPassword(dialog, PASSWORD);
        // Waits for the success reply, since the previous answer may still be the bind error.
        waitFor(() -> answer().startsWith("cordova.callbackFromNative(\"cb-1\", true"));

        assertTrue(answer(), answer().startsWith("cordova.callbackFromNative(\"cb-1\", true, 1, [\"{"));
        // The balance sits inside the escaped JSON string: 1000 minus 300 is 700, matching the
        // server.
        assertTrue(answer(), answer().contains("\\\"balance\\\":700"));
        assertEquals(700, server.balanceOf(ALICE));
    }
}
