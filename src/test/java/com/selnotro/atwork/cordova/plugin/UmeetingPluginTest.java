package com.selnotro.atwork.cordova.plugin;

import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M2: a web app starts or joins a meeting; the meeting app is opened on the meeting's link and the
 * page gets the link back.
 */
@RunWith(RobolectricTestRunner.class)
public class UmeetingPluginTest {

    @Test
    public void m2_start_and_join_meeting() throws Exception {
        AppTestHelper.loginAs(RuntimeEnvironment.getApplication(), "alice", "alice-pass-1");
        CordovaPage page = new CordovaPage();

        page.call("Umeeting", "startMeeting", "{\"topic\":\"Weekly\",\"participants\":[\"bob\"]}");
        String link = new JSONObject(page.await().getMessage()).getString("result");
        Uri uri = Uri.parse(link);
        assertEquals("start", uri.getAuthority());
        assertEquals("Weekly", uri.getQueryParameter("topic"));
        assertEquals("bob", uri.getQueryParameter("participant"));
        assertEquals("u-alice", uri.getQueryParameter("user_id"));
        Intent opened = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());

        page.results.clear();
        page.call("Umeeting", "joinMeeting", "{\"meeting_no\":\"123456\"}");
        Uri join = Uri.parse(new JSONObject(page.await().getMessage()).getString("result"));
        assertEquals("join", join.getAuthority());
        assertEquals("123456", join.getQueryParameter("meeting_no"));
    }

    @Test
    public void m2_unparseable_args_are_an_invalid_action() {
        CordovaPage page = new CordovaPage();
        page.call("Umeeting", "startMeeting", "[1, 2");

        PluginResult result = page.await();
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void m2_page_script_calls_through_the_screens_bridge() {
        CordovaPage page = new CordovaPage();
        android.webkit.WebView webView = page.activity.findViewById(com.selnotro.atwork.R.id.webview);
        WebViewActivity.CordovaBridge bridge = (WebViewActivity.CordovaBridge) shadowOf(webView).getJavascriptInterface("_cordovaNative");

        bridge.exec("Umeeting", "joinMeeting", "Umeeting1", "{\"meeting_no\":\"42\"}");
        AppTestHelper.idle();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"Umeeting1\", true, 1, [") && js.contains("meeting_no=42"));
    }
}
