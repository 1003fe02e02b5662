/*
 * Exercises app-wide helpers outside the chat and app screens. These are a screen-state receiver,
 * the analytics setup and the events it records, push registration chosen by phone maker, text
 * styling, the offline tip in the group member picker, a settings change pushed from another
 * device, and the contacts tab's status bar. Several tests change static state: AppConfig flags,
 * AnalyticsManager.instance, MainActivity's kept tab, and the server-side settings and message
 * connection. They put it back in finally blocks or with resetState so later tests in the same run
 * start unaffected.
 */
package com.selnotro.atwork.integration;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.broadcast.ScreenReceiver;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.listener.ScreenStateListener;
import com.selnotro.atwork.manager.AnalyticsManager;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.utils.TextViewStyler;
import com.umeng.analytics.MobclickAgent;
import com.velbevan.workplus.ui.component.b.StatusBarHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen state, online status, analytics, push start, the user-settings notice and the other
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screen_on_off_and_unlock_reach_the_listener() {
        // no code of the app registers the receiver (the first commit has no caller of it): the test does
        List<String> seen = new ArrayList<>();
        ScreenReceiver receiver = new ScreenReceiver(new ScreenStateListener() {
            public void onScreenOn() { seen.add("on"); }
            public void onScreenOff() { seen.add("off"); }
            public void onScreenUserPresent() { seen.add("present"); }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // TIME_TICK is registered too, though the listener has no method for it; the expected list
        // shows the tick is ignored and only off, on and present arrive, in sending order.
        app.registerReceiver(receiver, filter);

        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_TIME_TICK, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            app.sendBroadcast(new Intent(action));
        }
        // Broadcasts are delivered on the main looper, so it must be idled before seen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("off", "on", "present"), seen);
    }

    @Test
    public void analytics_started_at_launch_records_the_screens_and_pages_opened() {
        // the application's start configured it with the build's key
        assertFalse(AppConfig.analyticsAppKey.isEmpty());
        // The application's onCreate has already run under Robolectric, so the configuration is
        // read straight off MobclickAgent's static fields.
        assertEquals(AppConfig.analyticsAppKey, MobclickAgent.sConfig.mAppkey);
        assertEquals(AppConfig.analyticsChannel, MobclickAgent.sConfig.mChannelId);
        assertTrue(MobclickAgent.sCatchUncaughtExceptions);
        assertFalse(MobclickAgent.sDebugMode);

        Intent next = AppTestHelper.loginWithScreen("alice", "alice-pass-1");
        // Events are cleared after login so only the main screen's events are compared. resetState
        // before building makes it open on the sessions tab, whose fragment is ChatListFragment.
        MobclickAgent.sEvents.clear();
        MainActivity.resetState();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        main.get().findViewById(R.id.main_tab_app).performClick();
        AppTestHelper.idle();
        main.pause();
        MainActivity.resetState();
        // Trace: the activity resumes, the chat list page starts, the tap on the apps tab ends it
        // and starts AppFragment, and pausing the activity records its pause before the open
        // fragment's page end.
        assertEquals(Arrays.asList("resume:MainActivity", "page_start:ChatListFragment", "page_end:ChatListFragment",
                "page_start:AppFragment", "pause:MainActivity", "page_end:AppFragment"), MobclickAgent.sEvents);
    }

    @Test
    public void disabled_analytics_reports_nothing() {
        // a build with analytics off (config.properties' analytics_enabled), started anew
        AppConfig.analyticsEnabled = false;
        // With instance null, the next use builds a new AnalyticsManager that sees the disabled
        // flag; the finally block nulls it again so the next test's manager is built with
        // analytics on.
        AnalyticsManager.instance = null;
        try {
            MobclickAgent.sEvents.clear();
            MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
            main.findViewById(R.id.main_tab_contact).performClick();
            AppTestHelper.idle();
            // Opening the main screen and switching tabs records nothing at all.
            assertTrue(MobclickAgent.sEvents.isEmpty());
        } finally {
            AppConfig.analyticsEnabled = true;
            AnalyticsManager.instance = null;
            MainActivity.resetState();
        }
    }

    @Test
    public void start_on_a_xiaomi_phone_registers_mipush_with_the_configured_id() {
        MiPushClient.sRegisteredAppId = null;
        HMSAgent.sApplication = null;
        ShadowBuild.setManufacturer("Xiaomi");
        // Calling onCreate again reruns the push start for the maker just set: on Xiaomi, MiPush
        // is registered with the configured id and key and HMSAgent stays unset.
        app.onCreate();
        assertFalse(AppConfig.miPushAppId.isEmpty());
        assertEquals(AppConfig.miPushAppId, MiPushClient.sRegisteredAppId);
        assertEquals(AppConfig.miPushAppKey, MiPushClient.sRegisteredAppKey);
        assertNull(HMSAgent.sApplication);

        // The MiPush id is cleared so the HUAWEI run can show that it hands the application to
        // HMSAgent and leaves MiPush alone.
        MiPushClient.sRegisteredAppId = null;
        ShadowBuild.setManufacturer("HUAWEI");
        app.onCreate();
        assertSame(app, HMSAgent.sApplication);
        assertNull(MiPushClient.sRegisteredAppId);
    }

    @Test
    public void text_styler_highlights_first_match_and_bolds() {
        // no code of the app calls TextViewStyler (the first commit has no caller of it)
        TextView textView = new TextView(app);
        textView.setText("hello world, world");
        // Only the first "world", at index 6, gets a span, though the text holds two. The span
        // carries the resolved color, not the resource id.
        TextViewStyler.highlightText(textView, "world", R.color.common_blue_bg);
        ForegroundColorSpan[] spans = ((Spanned) textView.getText()).getSpans(0, textView.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(6, ((Spanned) textView.getText()).getSpanStart(spans[0]));
        assertEquals(app.getColor(R.color.common_blue_bg), spans[0].getForegroundColor());

        TextView other = new TextView(app);
        other.setText("hello");
        TextViewStyler.highlightText(other, "world", R.color.common_blue_bg);
        // Without a match the text stays plain and is not replaced by a spanned copy.
        assertFalse(other.getText() instanceof Spanned);

        TextViewStyler.setBoldText(other);
        // setBoldText sets the sans-serif-thin family in bold style.
        assertEquals(Typeface.create("sans-serif-thin", Typeface.BOLD), other.getTypeface());
    }

    @Test
    public void the_group_member_picker_shows_who_is_offline() {
        // carol is logged out everywhere; bob's phone logs in
        AppTestHelper.startServer().data().logOutEverywhere("u-carol");
        // tokenOf logs bob in from another device, so he counts as online, while carol is logged
        // out everywhere.
        ChatTestSupport.tokenOf("bob", "bob-pass-1");
        try {
            // alice logs in; in the Lunch group's chat an "@" opens the member picker
            ChatDetailActivity chat = MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), "d-lunch");
            ((EditText) chat.findViewById(R.id.chat_input_text)).getText().insert(0, "@");
            // Typing "@" in the group chat's input starts the member picker for a result; the test
            // builds that activity from the started intent.
            DiscussionMemberSelectActivity picker = Robolectric.buildActivity(DiscussionMemberSelectActivity.class,
                    shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
            ListView members = picker.findViewById(R.id.group_at_list_view);
            String offline = app.getString(R.string.tip_not_online);
            // The online status arrives after the rows are first shown, so await polls. Carol's
            // row must carry the offline tip, and bob's row must show his name without it.
            ChatTestSupport.await("online status", () -> memberRow(members, "u-carol").contains(offline) && memberRow(members, "u-bob").contains("Bob Li")
                    && !memberRow(members, "u-bob").contains(offline));
        } finally {
            ChatTestSupport.tearDown();
            MainActivity.resetState();
        }
    }

    /** The shown text of the member's row ("" while it is not listed). */
    private static String memberRow(ListView list, String userId) {
        // Starting after the header rows skips the positions ListView gives to headers, whose
        // items are not ShowListItem. A null adapter means the list is not filled yet, and "" is
        // returned.
        for (int i = list.getHeaderViewsCount(); null != list.getAdapter() && i < list.getAdapter().getCount(); i++) {
            if (userId.equals(((ShowListItem) list.getAdapter().getItem(i)).getId())) {
                return MainScreen.text(list.getAdapter().getView(i, null, list));
            }
        }
        return "";
    }

    @Test
    public void settings_changed_on_another_device_reach_the_discussion_helper() {
        // the main screen opens the message connection
        MainScreen.open("alice", "alice-pass-1");
        // the connection first hands on what the server kept for alice (earlier tests' switches too)
        String marker = ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), ChatTestSupport.text("u-alice", "hi " + UUID.randomUUID()));
        ChatTestSupport.await("caught up", () -> null != SessionManager.getInstance().findSession("u-bob", null)
                && marker.equals(SessionManager.getInstance().findSession("u-bob", null).lastMessageId));
        // The helper must start enabled, or the later wait for it to turn off would prove nothing.
        assertTrue(AgreementSettings.getInstance().isDiscussionHelperEnabled(app));
        // alice's other device switches the discussion helper off: the server tells this one
        String otherDevice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        JsonObject chat = new JsonObject();
        JsonObject settings = new JsonObject();
        settings.add("chat_settings", chat);
        chat.addProperty("chat_assistant_enabled", false);
        try {
            ChatTestSupport.post(otherDevice, "users/u-alice/settings", settings);
            ChatTestSupport.await("settings notice", () -> !AgreementSettings.getInstance().isDiscussionHelperEnabled(app));
        } finally {
            // The server keeps the setting for alice, so it is posted back to true; otherwise
            // later tests would find the helper off when they catch up.
            chat.addProperty("chat_assistant_enabled", true);
            ChatTestSupport.post(otherDevice, "users/u-alice/settings", settings);
            ChatTestSupport.tearDown();
            MainActivity.resetState();
        }
    }

    /** AppInstallChecker: AppGridTest's native app tests. */
    @Test
    public void contacts_tab_gives_the_main_screen_the_status_bar_style() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        main.findViewById(R.id.main_tab_contact).performClick();
        AppTestHelper.idle();
        // The tab choice is kept across launches, so it is reset at once; the contacts tab gives a
        // white status bar with the light flag set, which asks for dark icons.
        MainActivity.resetState();
        assertTrue(StatusBarHelper.supportsStatusBarDarkMode());
        assertEquals(Color.WHITE, main.getWindow().getStatusBarColor());
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
