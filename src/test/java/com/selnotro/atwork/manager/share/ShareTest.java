/*
 * Drives the organization invite's share sheet to QQ and then to Qzone in a single Robolectric
 * test. It logs in and reaches the about screen through AboutTest.openAbout, then follows the
 * invite row to OrgInviteShareActivity with ProfileTest.follow. After that it opens the sheet's
 * popup and taps each target. After each tap the test reads back the Tencent class's last target
 * and last parameter bundle, so the asserts check exactly what the tap handed over. The sheet has
 * to be opened again before the Qzone tap, because the QQ share leaves the popup hidden.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.aboutatwork.AboutTest;
import com.selnotro.atwork.modules.aboutatwork.activity.AboutActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.modules.aboutme.ProfileTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing an article to QQ and Qzone from the share sheet (the organization invitation's, opened
 * from the me tab's about screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void tearDown() {
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /**
     * Taps the invite list's entry at position 0, which is the share entry, and waits until the
     * application's latest popup window exists and is showing. It then returns that popup's
     * content view, which is the share sheet holding the QQ, Qzone and copy-link targets.
     */
    private static View openSheet(Application app, Activity activity) {
        shadowOf((ListView) activity.findViewById(R.id.lw_org_invite)).performItemClick(0);
        // The null check comes first so that isShowing is never called before any popup has
        // opened, and the wait repeats the check until AppTestHelper.waitFor's limit.
        AppTestHelper.waitFor(() -> null != shadowOf(app).getLatestPopupWindow() && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void share_an_article_to_qq_and_qzone() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = AboutTest.openAbout();
        // The title, name and version are checked first, so a failure to reach the about screen
        // shows up before the invite flow runs.
        assertEquals("About AtWork", ((TextView) about.findViewById(R.id.title_bar_common_title)).getText().toString());
        assertEquals("AtWork", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.about_org_invite).performClick();
        Activity activity = ProfileTest.follow(about, OrgInviteShareActivity.class).get();
        TextView orgName = activity.findViewById(R.id.tv_org_name);
        // The organization name fills in asynchronously. Waiting for North Trading Co. fixes the
        // current organization, which the link's org=org-north below depends on.
        AppTestHelper.waitFor(() -> "North Trading Co.".equals(orgName.getText().toString()));

        View sheet = openSheet(app, activity);
        sheet.findViewById(R.id.tv_share_qq).performClick();
        // Tencent.getLastTarget and getLastParams record the most recent share call, so these
        // asserts describe the QQ tap just made.
        assertEquals(Tencent.TARGET_QQ, Tencent.getLastTarget());
        Bundle qq = Tencent.getLastParams();
        assertEquals("You are invited to join North Trading Co.", qq.getString("title"));
        assertEquals("Alice Chen invites you to join North Trading Co.", qq.getString("summary"));
        assertEquals("https://atwork.example/invite?org=org-north&inviter=u-alice", qq.getString("targetUrl"));
        // The QQ bundle must carry req_type 1 and no imageUrl key at all, whereas the Qzone bundle
        // below carries imageUrl as an empty list.
        assertEquals(1, qq.getInt("req_type"));
        assertFalse(qq.containsKey("imageUrl"));
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The successful share shows the success toast and leaves the popup hidden, which is why
        // the sheet is opened again before the Qzone tap.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        openSheet(app, activity).findViewById(R.id.tv_share_qzone).performClick();
        assertEquals(Tencent.TARGET_QZONE, Tencent.getLastTarget());
        Bundle qzone = Tencent.getLastParams();
        // Both targets get the same invite link, built from the organization code and alice's user
        // id.
        assertEquals("https://atwork.example/invite?org=org-north&inviter=u-alice", qzone.getString("targetUrl"));
        assertTrue(qzone.getStringArrayList("imageUrl").isEmpty());
        // For Qzone, imageUrl is present as a string list but empty, and cflag is 1.
        assertEquals(1, qzone.getInt("cflag"));
    }
}
