/*
 * Drives the Umeeting plugin through CordovaPage, the web app page a user reaches from the apps
 * tab. It checks the link handed back to the page and the view intent the screen starts on that
 * link. One test covers a start followed by a join, the other a call whose args cannot be parsed.
 */
package com.selnotro.atwork.cordova.plugin;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web app starts or joins a meeting; the meeting app is opened on the meeting's link and the
 * page gets the link back (the page calls through its screen's bridge).
 */
@RunWith(RobolectricTestRunner.class)
public class UmeetingPluginTest {

    @Test
    public void start_and_join_meeting() throws Exception {
        CordovaPage page = CordovaPage.open();

        page.call("Umeeting", "startMeeting", "{\"topic\":\"Weekly\",\"participants\":[\"bob\"]}");
        // The answer's message is a JSON object whose "result" field carries the meeting link; its
        // authority tells start from join, and its query carries topic, participant and the login
        // user's id.
        String link = new JSONObject(page.await().getMessage()).getString("result");
        Uri uri = Uri.parse(link);
        assertEquals("start", uri.getAuthority());
        assertEquals("Weekly", uri.getQueryParameter("topic"));
        assertEquals("bob", uri.getQueryParameter("participant"));
        assertEquals("u-alice", uri.getQueryParameter("user_id"));
        Intent opened = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());

        // await returns the first kept result, so the start answer must be dropped before the join
        // call, or it would be read again.
        page.results.clear();
        page.call("Umeeting", "joinMeeting", "{\"meeting_no\":\"123456\"}");
        Uri join = Uri.parse(new JSONObject(page.await().getMessage()).getString("result"));
        assertEquals("join", join.getAuthority());
        assertEquals("123456", join.getQueryParameter("meeting_no"));
    }

    @Test
    public void unparseable_args_are_an_invalid_action() {
        CordovaPage page = CordovaPage.open();
        // "[1, 2" is cut-off JSON: the page gets an ERROR answer and no activity is started.
        page.call("Umeeting", "startMeeting", "[1, 2");

        PluginResult result = page.await();
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
