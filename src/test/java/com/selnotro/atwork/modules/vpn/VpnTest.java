package com.selnotro.atwork.modules.vpn;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.connect.OpenVpnConnector;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnConnector;
import com.selnotro.atwork.modules.vpn.connect.VpnConnectorBase;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.modules.vpn.listener.VpnConnectListener;
import com.selnotro.atwork.modules.vpn.model.VpnConnectError;
import com.sangfor.ssl.SangforAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K5-K7: choosing the organization's VPN, connecting and disconnecting through the connectors
 * against the stand-in gateway, and the error report.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    private Application app;
    private VpnListActivity host;
    private String result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        result = null;
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AppTestHelper.idle();
    }

    /** Opens the VPN list of the login user's current organization and taps the VPN at this row. */
    private void choose(int row) {
        host = Robolectric.buildActivity(VpnListActivity.class, VpnListActivity.createIntent(app)).setup().get();
        ListView list = host.findViewById(R.id.lv_vpn);
        await(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(row);
    }

    private VpnConnectListener listener() {
        return new VpnConnectListener() {
            @Override
            public void onSuccess() {
                result = "connected";
            }

            @Override
            public void onFailed(Context context, String errorMsg) {
                result = "failed: " + errorMsg;
                VpnConnectorBase.handleError(context, errorMsg);
            }
        };
    }

    private boolean shouldOpen() {
        return LoginUserInfo.getInstance().getVpnShouldOpen(app);
    }

    @Test
    public void k5_openvpn_connect_and_disconnect() {
        choose(1);
        assertEquals("vpn-north-openvpn", VpnCheckHelper.getVpnSettings().mId);

        OpenVpnConnector.connectWithListener(host, listener());
        await(() -> null != shadowOf(host).peekNextStartedActivity());
        Intent launch = shadowOf(host).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        await(() -> null != result);
        assertEquals("connected", result);
        assertTrue(VpnStatus.isConnected());
        assertTrue(shouldOpen());

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), new OpenVPNService().onBind(null));
        boolean[] finished = {false};
        OpenVpnConnector.disconnect(LoginUserInfo.getInstance().getLoginUserId(app), () -> finished[0] = true);
        await(() -> finished[0] && !shouldOpen());
        assertFalse(VpnStatus.isConnected());

        // the downloaded profile is used again
        result = null;
        OpenVpnConnector.connectWithListener(host, listener());
        await(() -> null != shadowOf(host).peekNextStartedActivity());
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(launch.getStringExtra(LaunchVPN.EXTRA_KEY), again.getStringExtra(LaunchVPN.EXTRA_KEY));
    }

    @Test
    public void k5_openvpn_unreachable_gateway_fails() {
        // dave's current organization is org-south, the only one he is in
        AppTestHelper.loginAs(app, "dave", "dave-pass-1");
        choose(0);
        OpenVpnConnector.connectWithListener(host, listener());
        await(() -> null != shadowOf(host).peekNextStartedActivity());
        Robolectric.buildActivity(LaunchVPN.class, shadowOf(host).getNextStartedActivity()).create();
        await(() -> null != result);
        assertTrue(result, result.startsWith("failed: cannot reach 127.0.0.1:1"));
        assertFalse(shouldOpen());
        // an unknown error's "go to settings" points to the VPN list (the VPN is not modifiable)
        AppTestHelper.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_cancel).performClick();
        AppTestHelper.idle();
        assertEquals(VpnListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void k6_sangfor_connect_and_disconnect() {
        choose(0);
        SangforVpnConnector.connectWithListener(host, listener());
        await(() -> null != result);
        assertEquals("connected", result);
        assertTrue(shouldOpen());
        assertEquals(5, SangforAuth.getInstance().vpnQueryStatus());

        boolean[] finished = {false};
        SangforVpnConnector.disconnect(LoginUserInfo.getInstance().getLoginUserId(app), () -> finished[0] = true);
        await(() -> finished[0]);
        assertFalse(shouldOpen());
        assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
    }

    @Test
    public void k7_wrong_password_shows_error_dialog() {
        choose(0);
        ModifyVpnSettingActivity modify = Robolectric.buildActivity(ModifyVpnSettingActivity.class,
                ModifyVpnSettingActivity.createIntent(app, VpnCheckHelper.getVpnSettings())).setup().get();
        ((EditText) modify.findViewById(R.id.et_vpn_password)).setText("not-the-password");
        modify.findViewById(R.id.tv_vpn_save).performClick();

        SangforVpnConnector.connectWithListener(host, listener());
        await(() -> null != result);
        assertEquals("failed: Invalid username or password", result);
        assertFalse(shouldOpen());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_content);
        assertEquals(app.getString(R.string.vpn_username_or_pwd_not_valid), message.getText().toString());
    }

    @Test
    public void k6_sangfor_init_failure_tells_why() {
        // no VPN chosen: init fails; without the phone-state permission the permission dialog shows
        SangforVpnConnector.connectWithListener(app, listener());
        await(() -> null != result);
        assertEquals("connected", result);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_content);
        assertTrue(message.getText().toString().contains(app.getString(R.string.auth_phone_state_name)));

        result = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SangforVpnConnector.connectWithListener(app, listener());
        await(() -> null != result);
        assertEquals(app.getString(R.string.vpn_auth_error_by_others), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openvpn_without_settings_reports_init_failure() {
        String[] error = {null};
        OpenVpnConnector.connect(app, new com.selnotro.atwork.infrastructure.callback.VpnActionCallback() {
            public void onError(String msg) { error[0] = msg; }
            public void onSuccess() { }
            public void onAuthFailed(String msg) { }
            public void onFinishedAndOpen() { }
            public void onDismiss() { }
            public void onCancel() { }
        });
        await(() -> null != error[0]);
        assertEquals("openVpn init fail", error[0]);
    }

    @Test
    public void error_parsing_by_message_and_vpn_type() {
        choose(0);
        assertEquals(VpnConnectError.USERNAME_OR_PWD_WRONG, VpnConnectorBase.parseError("Invalid username or password"));
        assertEquals(VpnConnectError.USERNAME_OR_PWD_WRONG, VpnConnectorBase.parseError("用户名或者密码错误"));
        assertEquals(VpnConnectError.TOO_FREQUENT, VpnConnectorBase.parseError("You are trying brute-force login on this IP address. Word verification is enabled!"));
        assertEquals(VpnConnectError.UNKNOWN, VpnConnectorBase.parseError("gateway unreachable"));
        assertEquals(VpnConnectError.UNKNOWN, VpnConnectorBase.parseError(null));
        choose(1);
        assertEquals(VpnConnectError.UNKNOWN, VpnConnectorBase.parseError("Invalid username or password"));
    }

    @Test
    public void too_frequent_tells_the_wait_time_when_known() {
        choose(0);
        String tooFrequent = "You are trying brute-force login on this IP address. Word verification is enabled!";
        AppConfig.tooFrequentConfig.setInterval(90);
        VpnConnectorBase.handleError(host, tooFrequent);
        AppTestHelper.idle();
        assertEquals("Too many VPN attempts. Please try again in 1 min 30 s.", ShadowToast.getTextOfLatestToast());

        AppConfig.tooFrequentConfig.setInterval(0);
        VpnConnectorBase.handleError(host, tooFrequent);
        AppTestHelper.idle();
        assertEquals(app.getString(R.string.handle_too_frequent), ShadowToast.getTextOfLatestToast());
        AppConfig.tooFrequentConfig.setInterval(300);
    }

    @Test
    public void unknown_error_dialog_leads_to_settings_and_needs_a_vpn() {
        VpnConnectorBase.handleError(app, "other");
        assertNull(ShadowDialog.getLatestDialog());

        choose(0);
        VpnConnectorBase.handleError(host, "other");
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_cancel).performClick();
        AppTestHelper.idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ModifyVpnSettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
