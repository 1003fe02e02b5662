/*
 * Checks the UserAuth answers that alice's Notes page gets through CordovaPage; setUp opens a
 * fresh page for each test. Successful calls go through the call helper, which clears earlier
 * answers and requires an OK status before it parses the message as JSON. The other tests cover an
 * overdue or server-expired access token. The plugin then answers with an error or logs out, and
 * the main screen's tabs log out too.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Application;
import android.content.Intent;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old web app protocol asks for the login user's data and credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAuthPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CordovaPage page;

    @Before
    public void setUp() {
        page = CordovaPage.open();
    }

    /**
     * Results are cleared first because await hands back the first kept answer. The status
     * assertion carries the message, so a failing answer shows its text.
     */
    private JSONObject call(String action) throws Exception {
        page.results.clear();
        page.call("UserAuth", action, "");
        PluginResult result = page.await();
        assertEquals(result.getMessage(), PluginResult.Status.OK, result.getStatus());
        return new JSONObject(result.getMessage());
    }

    @Test
    public void user_info_token_ticket_access_token_and_server() throws Exception {
        JSONObject user = call("getUserInfo");
        assertEquals("alice", user.getString("username"));
        assertEquals("u-alice", user.getString("user_id"));

        JSONObject token = call("getUserToken");
        assertEquals("OK", token.getString("result"));
        // The user token is not the access token itself; getAccessToken below returns that one.
        assertNotEquals(LoginUserInfo.getInstance().getLoginUserAccessToken(app), token.getString("user_token"));

        String ticket = call("getUserTicket").getString("user_ticket");
        // Two ticket calls in a row give different tickets, so each request gets a new one.
        assertNotEquals(ticket, call("getUserTicket").getString("user_ticket"));

        assertEquals(LoginUserInfo.getInstance().getLoginUserAccessToken(app), call("getAccessToken").getString("access_token"));
        assertEquals(AppConfig.apiUrl, call("getServerInfo").getString("api_url"));
    }

    @Test
    public void token_overdue_on_an_app_page_logs_out_to_the_login_screen() {
        // onAccessTokenOverdue logs out and starts the login screen with FLAG_ACTIVITY_CLEAR_TASK.
        // The page gets no answer, so await is not used, results stays empty and idle runs the
        // posted work instead.
        page.call("UserAuth", "onAccessTokenOverdue", "");
        AppTestHelper.idle();

        assertFalse(LoginUserInfo.getInstance().isLogin(app));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginWithAccountActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(page.results.isEmpty());
    }

    @Test
    public void without_a_valid_token_ticket_and_token_fail_and_the_app_logs_out() throws Exception {
        // the server lets the login user's token expire
        AppTestHelper.startServer().data().expireToken(LoginUserInfo.getInstance().getLoginUserAccessToken(app));
        // With the token expired on the server, the ticket call answers ERROR and its result field
        // is FAIL.
        page.call("UserAuth", "getUserTicket", "");
        PluginResult ticket = page.await();
        assertEquals(PluginResult.Status.ERROR, ticket.getStatus());
        assertEquals("FAIL", new JSONObject(ticket.getMessage()).getString("result"));

        page.results.clear();
        page.call("UserAuth", "getUserToken", "");
        // The token call fails too; its message begins with the "201002:" code.
        assertTrue(new JSONObject(page.await().getMessage()).getString("message").startsWith("201002:"));

        // outside app pages: the main screen's me and apps tabs find it invalid and log out
        page.main.findViewById(R.id.main_tab_me).performClick();
        page.main.findViewById(R.id.main_tab_app).performClick();
        // Switching to the me tab and back to the apps tab makes the main screen find the token
        // invalid. waitFor polls until the logout has happened, and then the login screen is the
        // next activity started.
        AppTestHelper.waitFor(() -> !LoginUserInfo.getInstance().isLogin(app));
        assertEquals(LoginWithAccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
