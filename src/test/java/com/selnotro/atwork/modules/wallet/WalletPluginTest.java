package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.stubserver.WalletEndpoints;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: a wallet web page calls WalletPlugin (getSettings, routeRedEnvelopeDetail, transactions)
 * through the Cordova host and gets its answers through the CallbackContext.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPluginTest {

    private static final String PASSWORD = "135790";

    private Application app;
    private WalletEndpoints server;
    private WebViewActivity page;
    private PluginManager plugins;
    private final AtomicReference<PluginResult> result = new AtomicReference<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = WalletTestSupport.server();
        server.clear(ALICE);
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        page = com.selnotro.atwork.cordova.plugin.CordovaPage.open();
        Fragment pageFragment = new Fragment();
        page.getSupportFragmentManager().beginTransaction().add(pageFragment, "page").commitNow();
        plugins = new PluginManager(page, new CordovaInterfaceImpl(page, pageFragment));
    }

    private void call(String action, String rawArgs) {
        result.set(null);
        plugins.exec("WorkPlus_Wallet", action, "callback-1", rawArgs, (callbackId, pluginResult) -> result.set(pluginResult));
    }

    @Test
    public void j8_get_settings_answers_the_domain_settings() {
        call("getSettings", "[]");
        waitFor(() -> null != result.get());

        assertEquals(PluginResult.Status.OK, result.get().getStatus());
        JsonParser.parseString(result.get().getMessage()).getAsJsonObject();
    }

    @Test
    public void j8_route_red_envelope_detail_opens_it_by_transaction_id() {
        call("routeRedEnvelopeDetail", "[{\"transaction_id\":\"tx-42\"}]");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RedEnvelopeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tx-42", next.getStringExtra("DATA_RED_ENVELOPE_ID"));
    }

    @Test
    public void j8_transactions_bind_first_then_pay_with_the_pay_password() {
        call("transactions", "[{\"amount\":300,\"display_name\":\"Coffee\"}]");
        waitFor(() -> null != shadowOf(page).peekNextStartedActivity());
        Intent bind = shadowOf(page).getNextStartedActivity();
        assertEquals(WalletBindMobileActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(WalletBindMobileActivity.Mode.INIT, bind.getIntExtra(WalletBindMobileActivity.EXTRA_MODE, 0));
        assertNull(result.get());

        WalletTestSupport.openWallet("13800138000", PASSWORD);
        server.credit(ALICE, 1000);
        call("transactions", "[{\"amount\":300,\"display_name\":\"Coffee\"}]");
        waitFor(() -> null != page.getSupportFragmentManager().findFragmentByTag("inputPayPassword"));
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("inputPayPassword");
        AppTestHelper.idle();
        assertEquals("3.00", ((TextView) dialog.getView().findViewById(R.id.tv_give_money)).getText().toString());
        assertEquals(app.getString(R.string.transaction_info, "Coffee"), ((TextView) dialog.getView().findViewById(R.id.tv_transaction_info)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.v_input_pay)).setText(PASSWORD);
        waitFor(() -> null != result.get());

        assertEquals(PluginResult.Status.OK, result.get().getStatus());
        JsonObject reply = JsonParser.parseString(result.get().getMessage()).getAsJsonObject();
        assertEquals(0, reply.get("status").getAsInt());
        assertEquals(700, reply.getAsJsonObject("result").get("balance").getAsLong());
        assertEquals(700, server.balanceOf(ALICE));
    }
}
