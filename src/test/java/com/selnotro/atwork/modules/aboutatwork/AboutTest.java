/*
 * Exercises the about screen's entries after alice logs in on the login screen: sending feedback
 * and its length rules, the invite-friends QR code, and the organization invite screen with its
 * organization switch, web link and copy-link sheet. It also covers the developer-mode password
 * popup. openAbout and start are public static, so other tests reuse the same path from login to
 * the about screen, which runs through ProfileTest's me-tab helpers. Server-side effects are
 * checked by counting AppEndpoints.feedbacks() before and after an action. waitFor polls a
 * condition for up to five seconds and idles the app between checks.
 */
package com.selnotro.atwork.modules.aboutatwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.gridpasswordview.GridPasswordView;
import com.selnotro.atwork.modules.aboutatwork.activity.AboutActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.IntroFriendsActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.manager.CurrentOrganizationManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.aboutatwork.fragment.DeveloperModeDialog;
import com.selnotro.atwork.modules.aboutme.ProfileTest;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.AppEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback, invite-friends QR code, inviting members to the organization: the about
 * screen's entries, opened from the me tab's about row; developer-mode popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Application app;

    @Before
    public void setUp() {
        // The application is fetched anew before each test so that string resources and the
        // clipboard service come from the current Robolectric run.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Pending work is settled before MainActivity's state is reset, and this happens after
        // every test, including a failed one.
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /** The about screen from the me tab's about row, after alice logged in on the login screen. */
    public static AboutActivity openAbout() {
        // Each call logs in again, so every test starts from a fresh main screen rather than one
        // left over from a previous test.
        MainActivity main = ProfileTest.openMeTab("alice", "alice-pass-1");
        ProfileTest.tapRow(main, ListItemType.ABOUT);
        return ProfileTest.follow(main, AboutActivity.class).get();
    }

    /** The about screen's entry (a row's id) and the screen it opens. */
    public static <T extends Activity> T start(Class<T> type, int rowId) {
        AboutActivity about = openAbout();
        // rowId must be a view on the about screen whose click starts an activity of class type;
        // otherwise the class assertion in follow fails.
        about.findViewById(rowId).performClick();
        return ProfileTest.follow(about, type).get();
    }

    @Test
    public void send_feedback() {
        Activity activity = start(FeedbackActivity.class, R.id.about_feedback);
        TextView send = activity.findViewById(R.id.title_bar_common_right_text);
        // The send button in the title bar starts out disabled while the feedback text is empty.
        assertFalse(send.isEnabled());

        ((EditText) activity.findViewById(R.id.feedback_edit)).setText("The app grid is great");
        // The counter shows length/1000. "The app grid is great" is 21 characters long, so it
        // reads 21/1000 and the button becomes enabled.
        assertEquals("21/1000", ((TextView) activity.findViewById(R.id.feedback_number_tv)).getText().toString());
        assertTrue(send.isEnabled());
        // Counting first means the new entry is found at index before, whatever other tests have
        // already posted.
        int before = AppEndpoints.feedbacks().size();
        send.performClick();

        // A successful send finishes the screen, so waiting for isFinishing waits for the server
        // round trip.
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> feedbacks = AppEndpoints.feedbacks();
        assertEquals(before + 1, feedbacks.size());
        assertEquals("The app grid is great", feedbacks.get(before).get("content").getAsString());
        // The posted JSON records the logged-in user's id next to the content.
        assertEquals("u-alice", feedbacks.get(before).get("user_id").getAsString());
    }

    @Test
    public void feedback_over_1000_characters_is_refused_and_kept() {
        Activity activity = start(FeedbackActivity.class, R.id.about_feedback);
        StringBuilder text = new StringBuilder();
        // 1001 characters is one more than the 1000 the counter allows.
        for (int i = 0; i < 1001; i++) {
            text.append('x');
        }
        ((EditText) activity.findViewById(R.id.feedback_edit)).setText(text);
        int before = AppEndpoints.feedbacks().size();
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        // idle runs the click's queued work before the toast and the feedback count are read.
        AppTestHelper.idle();

        assertEquals(app.getString(R.string.feedback_num_limit), ShadowToast.getTextOfLatestToast());
        // The refused screen stays open, which keeps the typed text, and nothing reaches the
        // server.
        assertFalse(activity.isFinishing());
        assertEquals(before, AppEndpoints.feedbacks().size());
    }

    @Test
    public void empty_feedback_is_refused() {
        Activity activity = start(FeedbackActivity.class, R.id.about_feedback);
        EditText edit = activity.findViewById(R.id.feedback_edit);
        // Typing a character and then clearing it checks the button's state after a change back to
        // empty, not only at first display.
        edit.setText("a");
        edit.setText("");
        View send = activity.findViewById(R.id.title_bar_common_right_text);
        assertFalse(send.isEnabled());

        int before = AppEndpoints.feedbacks().size();
        // The click is sent even though the button is disabled. The test expects the same limit
        // toast and no new feedback, so the send handler itself also refuses empty text.
        send.performClick();
        AppTestHelper.idle();
        assertEquals(app.getString(R.string.feedback_num_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppEndpoints.feedbacks().size());
    }

    @Test
    public void invite_friends_shows_the_domain_qr_code() {
        Activity activity = start(IntroFriendsActivity.class, R.id.about_intro_friends);
        ImageView qrCode = activity.findViewById(R.id.iv_qrcode);

        // The QR bitmap is produced asynchronously. Its view's tag holds the download URL with the
        // domain, and the bitmap is 300 pixels wide.
        waitFor(() -> qrCode.getDrawable() instanceof BitmapDrawable);
        assertEquals("https://atwork.example/download?domain=atwork", qrCode.getTag());
        assertEquals(300, ((BitmapDrawable) qrCode.getDrawable()).getBitmap().getWidth());
        assertEquals(app.getString(R.string.intro_friends), ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString());

        activity.findViewById(R.id.title_bar_common_back).performClick();
        // The title bar's back button finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invite_members_to_the_organization() {
        Activity activity = start(OrgInviteShareActivity.class, R.id.about_org_invite);
        TextView orgName = activity.findViewById(R.id.tv_org_name);
        waitFor(() -> "North Trading Co.".equals(orgName.getText().toString()));

        // switch to the user's other organization: alice has two, so the switch is offered
        waitFor(() -> View.VISIBLE == activity.findViewById(R.id.tv_switch).getVisibility());
        activity.findViewById(R.id.tv_switch).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 1 in the switch dialog selects South Logistics Ltd. Both the shown name
        // and CurrentOrganizationManager's stored code change to org-south.
        shadowOf(dialog.getListView()).performItemClick(1);
        AppTestHelper.idle();
        assertEquals("South Logistics Ltd.", orgName.getText().toString());
        assertEquals("org-south", CurrentOrganizationManager.getInstance().getCurrentOrgCode(app));

        ListView menu = activity.findViewById(R.id.lw_org_invite);
        // Position 1 in the invite list starts WebViewActivity. Its control action's URL ends with
        // the switched organization's invite path and app_name=AtWork, and the action hides the
        // title.
        shadowOf(menu).performItemClick(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        WebViewControlAction action = (WebViewControlAction) web.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
        assertTrue(action.mUrl.endsWith("organizations/org-south/invite?app_name=AtWork"));
        assertTrue(action.mHideTitle);

        // Position 0 opens the share sheet. Its title and copied link now use org-south, showing
        // that the sheet follows the switch made above.
        shadowOf(menu).performItemClick(0);
        waitFor(() -> null != shadowOf(app).getLatestPopupWindow() && shadowOf(app).getLatestPopupWindow().isShowing());
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("You are invited to join South Logistics Ltd.", ((TextView) sheet.findViewById(R.id.tv_share_title)).getText().toString());
        sheet.findViewById(R.id.tv_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy-link target puts the invite URL as the first item of the clipboard's primary
        // clip.
        assertEquals("https://atwork.example/invite?org=org-south&inviter=u-alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void developer_mode_popup_hands_on_the_password() {
        // no code of the app opens the popup (the first commit has no caller of it): it is shown over the about screen
        Activity activity = openAbout();
        // entered collects every password the popup hands to its listener.
        List<String> entered = new ArrayList<>();
        DeveloperModeDialog dialog = new DeveloperModeDialog(activity);
        dialog.setListener(entered::add);
        // The popup is shown over the about screen's decor view with gravity 0 and offsets 0, 0.
        dialog.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);

        GridPasswordView passwordView = dialog.getContentView().findViewById(R.id.grid_password_view);
        passwordView.setPassword("1234");
        // A four-digit input hands nothing on.
        assertTrue(entered.isEmpty());
        passwordView.setPassword("123456");
        // The six-digit input is handed on exactly once, as the full string.
        assertEquals(1, entered.size());
        assertEquals("123456", entered.get(0));

        dialog.getContentView().findViewById(R.id.close_dev_dialog).performClick();
        // The close button dismisses the popup.
        assertFalse(dialog.isShowing());
    }

    /**
     * Checks the condition before each wait, so a condition that is already true returns at once.
     * Otherwise it asserts that the 5000 ms deadline has not passed, idles the app and sleeps 20
     * ms. For example, a condition that becomes true after 100 ms returns after about five rounds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked so that callers such as method references
                // need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }
}
