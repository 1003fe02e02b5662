/*
 * Drives the main screen's apps tab under Robolectric: each test logs a user in through
 * AppTestHelper, switches to the apps tab and taps app cells that it finds by their label anywhere
 * in the window. Each tap is checked through the intent the shadow activity records next, or
 * through a toast, a dialog or a cell's own views. The intent may start a WebViewActivity page, a
 * chat, a package launch, an install or uninstall screen, or nothing at all. setUp clears the
 * ClickUtils tap time and the file provider, and tearDown resets MainActivity's kept state, so
 * each test opens the tab itself. waitFor polls for results that arrive after the looper is idled,
 * and fails after eight seconds of wall-clock time.
 */
package com.selnotro.atwork.modules.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.aboutatwork.activity.IntroFriendsActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.app.component.AutoScrollViewPager;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.image.ImageTestSupport;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening apps of every kind from the apps tab (a native app is launched when AppInstallChecker
 * finds it installed, and uninstalled when removed), edit mode and removal, the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGridTest {

    private Application app;
    /**
     * Main screen from the latest openAppsTab call; a test that restarts an older screen points
     * this at that screen so that cell searches its window.
     */
    private MainActivity main;
    /**
     * Controller of the current screen, kept so that a test can still drive this screen's
     * lifecycle after it opens a newer one.
     */
    private ActivityController<MainActivity> controller;

    /** The selected tab is kept across launches: the next test starts on the sessions tab again. */
    @After
    public void tearDown() {
        MainActivity.resetState();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before any screen is built, so file-provider setup made by an earlier test does
        // not carry over.
        ImageTestSupport.resetFileProvider();
        app = RuntimeEnvironment.getApplication();
        // the last tap is kept across tests, while each test's clock starts anew
        Field lastClick = ClickUtils.class.getDeclaredField("sLastClickTime");
        // The field is private and static, so it is made accessible first and then written with a
        // null target.
        lastClick.setAccessible(true);
        // Zero matches the fresh clock, so a time stored by an earlier test can no longer lie
        // ahead of this test's clock.
        lastClick.setLong(null, 0);
    }

    /** The user logs in on the login screen; the apps tab of the main screen it leads to. */
    private void openAppsTab(String user) {
        // Reset here as well, because several tests open the tab more than once and each new
        // screen must start from the default state.
        MainActivity.resetState();
        // The intent comes from AppTestHelper.loginWithScreen with the password pattern
        // user-pass-1; setup() takes the screen through create, start and resume so its tab bar
        // can be tapped.
        controller = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen(user, user + "-pass-1")).setup();
        main = controller.get();
        main.findViewById(R.id.main_tab_app).performClick();
        // The HR Portal cell appearing is taken as the sign that the app list has loaded and been
        // laid out.
        waitFor(() -> null != cell("HR Portal"));
    }

    /**
     * Runs pending main-looper tasks first so the view tree shows the latest list, then searches
     * the whole decor view; the result is null when no cell shows that name.
     */
    private AppItemView cell(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(main.getWindow().getDecorView(), name);
    }

    /**
     * Depth-first search in child order that returns the first AppItemView whose app_name text
     * equals name exactly; the children of a matching cell are not searched further.
     */
    private static AppItemView find(View view, String name) {
        if (view instanceof AppItemView && name.equals(((TextView) view.findViewById(R.id.app_name)).getText().toString())) {
            return (AppItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AppItemView found = find(((ViewGroup) view).getChildAt(i), name);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent clickAndNextActivity(String name) {
        // Moves the looper clock on 600 ms before the tap so it is not close in time to the
        // previous tap; the result is null when the tap starts no activity, as happens for a toast
        // or a download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        cell(name).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only activities started afterwards.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void light_app_opens_its_page() {
        openAppsTab("alice");
        Intent intent = clickAndNextActivity("Notes");
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The page settings travel as a serializable extra holding the URL and the title that the
        // screen is given.
        WebViewControlAction action = (WebViewControlAction) intent.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
        assertEquals("https://notes.example/index.html", action.mUrl);
        assertEquals("Notes", action.mTitle);

        // a link on the app's site stays in the page; one to another site opens in the browser
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        // The shadow returns the client the screen installed, so its link rule can be called
        // directly without loading any page.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads the same-site link itself, and the assertion that follows
        // checks that nothing was started.
        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://notes.example/list.html")));
        assertNull(shadowOf(page).getNextStartedActivity());
        // true means the screen handled the link itself, here by starting an ACTION_VIEW intent
        // for the browser with the link as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://elsewhere.example/")));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());
    }

    /** A tap on a link to url, as the page's WebView hands it to the screen. */
    private static WebResourceRequest link(String url) {
        // An anonymous request that reports a user-gestured GET on the main frame with no redirect
        // and no headers; only the URL differs between calls.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void light_app_shows_its_notice_outside_edit_mode() {
        // the notice the app's data carries (seed: 4)
        openAppsTab("alice");
        // Inside AppItemView the notice badge carries the id app_item_view; the cell itself does
        // not.
        TextView notice = cell("Notes").findViewById(R.id.app_item_view);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("4", notice.getText().toString());

        // A long press puts the grid into edit mode; the cell is looked up again afterwards
        // because the grid may rebuild its views.
        cell("Notes").performLongClick();
        assertEquals(View.GONE, cell("Notes").findViewById(R.id.app_item_view).getVisibility());
    }

    @Test
    public void service_app_opens_its_chat_and_system_app_its_screen() {
        openAppsTab("alice");
        Intent chat = clickAndNextActivity("Help Desk");
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        // The tap also leaves a session of type Service under the app's id in SessionManager,
        // looked up here with null as the second argument.
        assertEquals(SessionType.Service, SessionManager.getInstance().findSession("app-helpdesk", null).type);

        // The chat's intent was already taken off the queue, so this call returns only what the
        // second tap starts.
        Intent invite = clickAndNextActivity("Invite Friends");
        assertEquals(IntroFriendsActivity.class.getName(), invite.getComponent().getClassName());
    }

    @Test
    public void installed_native_app_launches_and_is_uninstalled_when_removed() {
        // Makes the package look installed to the package manager: a PackageInfo, plus an activity
        // with a MAIN/LAUNCHER filter so that a launch for the package can be resolved.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.maps");
        ComponentName component = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        openAppsTab("carol");

        Intent started = clickAndNextActivity("Maps");
        // The started intent targets a component of the installed package.
        assertEquals("com.example.maps", started.getComponent().getPackageName());

        // removed in edit mode: its package's uninstall screen starts, and the server keeps the app
        cell("Maps").performLongClick();
        cell("Maps").findViewById(R.id.app_remove).performClick();
        // Confirming in the latest dialog goes ahead with the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());
        // The first screen's controller is kept, because openAppsTab replaces controller with a
        // new one.
        ActivityController<MainActivity> uninstalling = controller;
        // A fresh login still lists Maps, so confirming the removal of an installed native app
        // does not yet drop it from the server's list.
        openAppsTab("carol");
        assertNotNull(cell("Maps"));

        // the package gone, the apps tab comes back and removes the app on the server too
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        // Pause, stop, restart and resume replay a return from the uninstall screen; main points
        // back at that screen so that cell searches its window.
        main = uninstalling.pause().stop().restart().resume().get();
        // Once resumed with the package gone, the screen drops the Maps cell.
        waitFor(() -> null == cell("Maps"));
        // A fresh login checks that the server's list no longer holds Maps.
        openAppsTab("carol");
        assertNull(cell("Maps"));
    }

    @Test
    public void native_app_without_url_and_not_installed_only_tells_so() {
        openAppsTab("alice");
        // Here no maps package is installed, so the tap starts no activity and shows exactly one
        // toast.
        assertNull(clickAndNextActivity("Maps"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void native_app_downloads_then_installs_its_apk() {
        openAppsTab("alice");
        // The first tap starts no activity; the download runs and the status text changes to the
        // downloaded string when it ends.
        assertNull(clickAndNextActivity("Mail"));
        TextView status = cell("Mail").findViewById(R.id.native_app_status);
        waitFor(() -> app.getString(R.string.native_app_downloaded).equals(status.getText().toString()));

        // With the APK downloaded, a second tap starts the installer: ACTION_VIEW with the APK
        // MIME type on a URI whose path ends in /Mail.apk.
        Intent install = clickAndNextActivity("Mail");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Mail.apk"));
    }

    @Test
    public void remove_an_app_in_edit_mode() {
        openAppsTab("bob");
        AppItemView notes = cell("Notes");
        // Outside edit mode the remove button is hidden.
        assertEquals(View.GONE, notes.findViewById(R.id.app_remove).getVisibility());
        notes.performLongClick();
        assertEquals(View.VISIBLE, cell("Notes").findViewById(R.id.app_remove).getVisibility());
        // currentFragment is the apps tab's fragment, and it reports edit mode after the long
        // press.
        assertTrue(((AppFragment) main.currentFragment).isEditMode());

        cell("Notes").findViewById(R.id.app_remove).performClick();
        // Removal first asks for confirmation in an AtworkAlertDialog.
        AtworkAlertDialog dialog = (AtworkAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.atwork_alert_confirm).performClick();
        // waitFor is used because the cell goes away only after the removal finishes; HR Portal
        // remaining shows that no other cell went with it.
        waitFor(() -> null == cell("Notes"));
        assertNotNull(cell("HR Portal"));

        // the server no longer lists it either
        openAppsTab("bob");
        assertNull(cell("Notes"));
    }

    @Test
    public void enforced_app_is_not_removable() {
        openAppsTab("alice");
        cell("HR Portal").performLongClick();
        // Recorded dialogs are cleared so that the final check proves neither tap opened a
        // confirmation.
        ShadowDialog.reset();
        // a light app and a system app the organization enforces
        for (String name : new String[]{"HR Portal", "Invite Friends"}) {
            ShadowToast.reset();
            // For enforced apps the remove button shows the app_is_enforce toast instead of a
            // dialog.
            cell(name).findViewById(R.id.app_remove).performClick();
            assertEquals(app.getString(R.string.app_is_enforce), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());

        // app_edit_done leaves edit mode, which hides the remove buttons again.
        main.findViewById(R.id.app_edit_done).performClick();
        assertEquals(View.GONE, cell("HR Portal").findViewById(R.id.app_remove).getVisibility());
    }

    @Test
    public void banner_scrolls_on_its_own_and_wraps() {
        openAppsTab("alice");
        AutoScrollViewPager banner = main.findViewById(R.id.app_banner);
        waitFor(() -> null != banner.getAdapter());
        // With two pages each step toggles the current item between 0 and 1: if first is 0, one
        // interval gives 1 and two intervals give 0 again.
        assertEquals(2, banner.getAdapter().getCount());
        // waiting for the adapter may already have run scroll steps
        int first = banner.getCurrentItem();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.getInterval()));
        assertEquals(1 - first, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.getInterval()));
        assertEquals(first, banner.getCurrentItem());

        // a finger on the banner holds it; lifted, it scrolls on (it comes once the page turn has
        // settled: a touch while it settles drags the page)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.getInterval() / 2));
        // An ACTION_DOWN at (10,10) holds the banner, so two whole intervals pass without a page
        // turn.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.getInterval() * 2));
        assertEquals(first, banner.getCurrentItem());
        // Lifting the finger resumes the cycle: one interval later the banner has moved once, to 1
        // - first.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.getInterval()));
        assertEquals(1 - first, banner.getCurrentItem());
    }

    /**
     * Checks the condition first, so it returns at once when the condition already holds;
     * otherwise it idles the app and sleeps 20 ms between checks, and fails with "timed out" once
     * 8000 ms of wall-clock time have passed.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception that carries the cause.
                throw new IllegalStateException(e);
            }
        }
    }
}
