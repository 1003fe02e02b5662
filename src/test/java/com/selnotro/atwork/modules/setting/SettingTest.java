/*
 * Covers the settings menu reached through the login screen and the me tab, and the screens its
 * rows open. It also provides the shared helpers other test classes use: open builds and shows a
 * started screen, openSettings and logOut drive the login and settings path, and row/clickRow find
 * a list row by its label and tap it. Several tests then check a value both in local settings and
 * on the server, using UserSettingApi or SettingEndpoints. The language and text-size tests end by
 * building MainActivity from the relaunch intent the screen starts, to see the new configuration
 * applied. tearDown settles pending work and resets MainActivity's kept state.
 */
package com.selnotro.atwork.modules.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.configSetting.userSetting.UserSettingApi;
import com.selnotro.atwork.api.sdk.configSetting.userSetting.model.UserConfigSettingsResponse;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.seekbar.sliding.SlidingSeekBar;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;
import com.selnotro.stubserver.SettingEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings menu (a login on the login screen, the me tab's settings row) and the
 * screens its rows open, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The selected tab is kept across launches: the next test starts on the sessions tab again. */
    @After
    public void tearDown() {
        // Pending work is settled before the reset, so nothing left from this test changes the
        // state being reset.
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /** Builds the screen the intent starts (it must be the type's), shown. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails at once if the intent starts a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and visible attaches the window so clicks and
        // layout work; idle then runs queued main-looper work.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        AppTestHelper.idle();
        return activity;
    }

    /** Logs in on the login screen, opens the main screen, taps the me tab's settings row. */
    public static SettingActivity openSettings(String username, String password) {
        MainActivity main = MainScreen.open(username, password).get();
        return open(MainScreen.openMeRow(main, ListItemType.SETTING), SettingActivity.class);
    }

    /** Logs in on the login screen and out on the settings screen: the intent of the screen the log-out opens. */
    public static Intent logOut(String username, String password) {
        // Same as the overload below, starting from a fresh login.
        return logOut(MainScreen.open(username, password).get());
    }

    /** Logs out on the settings screen the me tab opens: the intent of the screen the log-out opens. */
    public static Intent logOut(MainActivity main) {
        Activity settings = open(MainScreen.openMeRow(main, ListItemType.SETTING), SettingActivity.class);
        // The log-out runs on the settings screen, which finishes; the returned intent is the
        // screen it starts next.
        settings.findViewById(R.id.setting_logout_tv).performClick();
        AppTestHelper.idle();
        assertTrue(settings.isFinishing());
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Taps the settings screen's row and opens the screen it starts. */
    public static <T extends Activity> T openRow(Activity settings, int nameRes, Class<T> type) {
        return open(clickRow(settings, nameRes), type);
    }

    /**
     * Finds a row by comparing the label string with the adapter's items, so the items must be
     * those strings. The index is made relative to the first visible position because getChildAt
     * only reaches rows on screen; an off-screen row comes back null.
     */
    static View row(ListView list, int nameRes) {
        String name = list.getContext().getString(nameRes);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // No item matched the label, so the test fails naming the missing row.
        throw new AssertionError("no row " + name);
    }

    static Intent clickRow(Activity activity, int nameRes) {
        ListView list = activity.findViewById(R.id.setting_list);
        View row = row(list, nameRes);
        // The item click gets id 0 and the row's position in the list. The returned intent is null
        // when the row starts no screen, as with the clear-messages row, which opens a dialog.
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppTestHelper.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settings_menu_opens_each_screen() {
        Activity settings = openSettings("alice", "alice-pass-1");
        assertEquals(app.getString(R.string.setting), ((TextView) settings.findViewById(R.id.title_bar_common_title)).getText().toString());
        // Every clickRow pops its own intent, so the five rows are checked in turn on one settings
        // screen.
        assertEquals(MessagePushSettingActivity.class.getName(), clickRow(settings, R.string.push_message_setting).getComponent().getClassName());
        assertEquals(ChangePasswordActivity.class.getName(), clickRow(settings, R.string.change_password).getComponent().getClassName());
        assertEquals(GestureCodeManagerActivity.class.getName(), clickRow(settings, R.string.gesture_password_manager).getComponent().getClassName());
        assertEquals(LanguageSettingActivity.class.getName(), clickRow(settings, R.string.language_setting).getComponent().getClassName());
        assertEquals(TextSizeSettingActivity.class.getName(), clickRow(settings, R.string.text_size).getComponent().getClassName());
        settings.findViewById(R.id.title_bar_common_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void discussion_helper_switch_saves_on_the_server() {
        Activity settings = openSettings("alice", "alice-pass-1");
        WorkplusSwitchCompat helper = row(settings.findViewById(R.id.setting_list), R.string.discussion_helper).findViewById(R.id.setting_item_switch);
        // The helper starts enabled for this account.
        assertTrue(helper.isChecked());

        helper.performClick();
        // The switch does not flip on the tap itself; it only changes once the server has accepted
        // the new value.
        assertTrue("flips only once the server took it", helper.isChecked());
        AppTestHelper.waitFor(() -> !helper.isChecked());
        assertFalse(AgreementSettings.getInstance().isDiscussionHelperEnabled(app));
        // Read back from the server, showing the off value was saved there and not only locally.
        HttpResult saved = UserSettingApi.INSTANCE.getUserSettings(app);
        assertFalse(((UserConfigSettingsResponse) saved.resultResponse).getResult().getChatSetting().getChatAssistantEnabled());

        helper.performClick();
        AppTestHelper.waitFor(helper::isChecked);
        assertTrue(AgreementSettings.getInstance().isDiscussionHelperEnabled(app));
    }

    @Test
    public void clear_messages_empties_the_messages_and_the_sessions_last_texts() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        // The random suffix makes the text unique, so a message left by another run cannot satisfy
        // the wait.
        String text = "see you at ten " + UUID.randomUUID();
        String daveToken = ChatTestSupport.tokenOf("dave", "dave-pass-1");
        // A second account sends from outside the app, so the message arrives as it would from
        // another device.
        ChatTestSupport.send(daveToken, ChatTestSupport.text("u-alice", text));
        Predicate<Object> dave = item -> item instanceof Session && "u-dave".equals(((Session) item).identifier);
        // Waits until the session row exists and shows the new text as its last message.
        AppTestHelper.waitFor(() -> null != MainScreen.row(main.findViewById(R.id.chat_list_sessions), dave)
                && MainScreen.text(MainScreen.row(main.findViewById(R.id.chat_list_sessions), dave)).contains(text));

        Activity settings = open(MainScreen.openMeRow(main, ListItemType.SETTING), SettingActivity.class);
        clickRow(settings, R.string.clean_messages_data);
        // Cleared before confirming, so the wait below sees only the toast of the clear.
        ShadowToast.reset();
        // The clear-messages row opens a confirmation dialog; nothing is cleared until confirm is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(app.getString(R.string.clean_messages_data_successfully), ShadowToast.getTextOfLatestToast());
        // The app-wide message counter is back to zero.
        assertEquals(0, AppConfig.messageCounter.getMessageCount());

        main.findViewById(R.id.main_tab_session).performClick();
        AppTestHelper.idle();
        // The session row stays, but its last text no longer shows the cleared message.
        assertFalse(MainScreen.text(MainScreen.row(main.findViewById(R.id.chat_list_sessions), dave)).contains(text));
        // no session keeps unread messages: the badge is hidden, and dave's next message counts 1
        TextView badge = main.findViewById(R.id.main_tab_session_notice);
        assertEquals(View.GONE, badge.getVisibility());
        ChatTestSupport.send(daveToken, ChatTestSupport.text("u-alice", "and bring the slides"));
        AppTestHelper.waitFor(() -> View.VISIBLE == badge.getVisibility());
        // One new message after clearing shows a count of 1, so no old unread messages are left.
        assertEquals("1", badge.getText().toString());
        // Cleans up after the chat helper used for the extra account.
        ChatTestSupport.tearDown();
    }

    @Test
    public void log_out_clears_the_login_and_opens_the_login_screen() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        // A session with another account is created first, so the check at the end has something
        // that could leak.
        ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), ChatTestSupport.text("u-alice", "salary slip for alice"));
        Predicate<Object> bob = item -> item instanceof Session && "u-bob".equals(((Session) item).identifier);
        AppTestHelper.waitFor(() -> null != MainScreen.row(main.findViewById(R.id.chat_list_sessions), bob));
        Intent next = logOut(main);
        assertEquals(LoginWithAccountActivity.class.getName(), next.getComponent().getClassName());
        // Logging out leaves an empty access token.
        assertTrue(LoginUserInfo.getInstance().getLoginUserAccessToken(app).isEmpty());

        // carol logs in on the same phone (switch account) and sees none of alice's chats
        Activity remembered = open(next, LoginWithAccountActivity.class);
        // From the screen that remembers the last account, switch account leads to the full login
        // screen.
        remembered.findViewById(R.id.switch_account).performClick();
        Activity switching = open(shadowOf(remembered).getNextStartedActivity(), LoginActivity.class);
        ((TextView) switching.findViewById(R.id.et_login_username_EditText)).setText("carol");
        ((TextView) switching.findViewById(R.id.et_login_password)).setText("carol-pass-1");
        switching.findViewById(R.id.login_login_button).performClick();
        // peekNextStartedActivity leaves the intent in place, so it can still be taken below to
        // build the main screen.
        AppTestHelper.waitFor(() -> null != shadowOf(switching).peekNextStartedActivity());
        // Reset before building the next user's main screen, so no tab or state from the previous
        // session carries over.
        MainActivity.resetState();
        MainActivity carol = Robolectric.buildActivity(MainActivity.class, shadowOf(switching).getNextStartedActivity()).setup().get();
        AppTestHelper.settle();
        AppTestHelper.idle();
        // The new user's session list has no row for the conversation the previous user had.
        assertNull(MainScreen.row(carol.findViewById(R.id.chat_list_sessions), bob));
        ChatTestSupport.tearDown();
    }

    @Test
    public void push_settings_are_kept_and_posted() {
        Activity settings = openSettings("alice", "alice-pass-1");
        Activity push = openRow(settings, R.string.push_message_setting, MessagePushSettingActivity.class);
        WorkplusSwitchCompat voice = push.findViewById(R.id.push_setting_voice_switch_btn);
        assertTrue(voice.isChecked());
        voice.performClick();
        // The switch flips at once, unlike the discussion helper, which waits for the server.
        assertFalse(voice.isChecked());
        assertFalse(AgreementSettings.getInstance().isVoiceEnabled(app));
        String userId = LoginUserInfo.getInstance().getLoginUserId(app);
        // The posted settings are sent in the background, so the test waits until the server holds
        // them for this user and device.
        AppTestHelper.waitFor(() -> null != SettingEndpoints.settingsOf(userId, AppConfig.getDeviceId()));
        assertFalse(SettingEndpoints.settingsOf(userId, AppConfig.getDeviceId()).get("voice_enabled").getAsBoolean());

        Activity again = openRow(settings, R.string.push_message_setting, MessagePushSettingActivity.class);
        assertFalse(((WorkplusSwitchCompat) again.findViewById(R.id.push_setting_voice_switch_btn)).isChecked());
        // Only the sound switch changed; vibration keeps its on value after the reopen.
        assertTrue(((WorkplusSwitchCompat) again.findViewById(R.id.push_setting_shake_switch_btn)).isChecked());
    }

    @Test
    public void notice_off_hides_the_other_rows_and_keeps_them_on_reopening() {
        Activity settings = openSettings("alice", "alice-pass-1");
        Activity push = openRow(settings, R.string.push_message_setting, MessagePushSettingActivity.class);
        push.findViewById(R.id.push_setting_notice_switch_btn).performClick();
        assertFalse(AgreementSettings.getInstance().isNoticeEnabled(app));
        // With notices off, the sound, vibration and details rows and the vibration line are all
        // hidden.
        for (int id : new int[]{R.id.activity_push_setting_voice_container, R.id.activity_push_setting_shake_container, R.id.activity_push_setting_details_container, R.id.line_shake}) {
            assertEquals(View.GONE, push.findViewById(id).getVisibility());
        }
        // Hiding a row leaves its stored value as it was.
        assertTrue("the rows keep their values", AgreementSettings.getInstance().isShakeEnabled(app));

        Activity again = openRow(settings, R.string.push_message_setting, MessagePushSettingActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.activity_push_setting_voice_container).getVisibility());
        again.findViewById(R.id.push_setting_notice_switch_btn).performClick();
        // Turning notices back on shows the rows again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_push_setting_voice_container).getVisibility());
    }

    @Test
    public void language_is_saved_and_applied_when_the_main_screen_relaunches() {
        Activity language = openRow(openSettings("alice", "alice-pass-1"), R.string.language_setting, LanguageSettingActivity.class);
        RecyclerView list = language.findViewById(R.id.rw_language_setting);
        // The fourth row is picked; the assertions below show it saves as language 2, English.
        list.getChildAt(3).performClick();
        language.findViewById(R.id.title_bar_common_right_text).performClick();
        // The save is tapped twice; the check further down shows the second tap starts nothing.
        language.findViewById(R.id.title_bar_common_right_text).performClick();
        language.onBackPressed();
        // Back does not close the screen at once; the screen finishes only after the relaunch is
        // started.
        assertFalse("back waits for the relaunch", language.isFinishing());
        AppTestHelper.idle();

        assertEquals(2, AgreementSettings.getInstance().getLanguage(app));
        Intent relaunch = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch flag tells the main screen it is being restarted, not opened fresh.
        assertTrue(relaunch.getBooleanExtra(MainActivity.DATA_RELAUNCH, false));
        // Only one relaunch intent was queued, so the second save did nothing.
        assertNull("a second save is ignored", shadowOf(language).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // The rebuilt main screen's configuration uses English as its first locale.
        assertEquals(Locale.ENGLISH.getLanguage(), main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        String userId = LoginUserInfo.getInstance().getLoginUserId(app);
        AppTestHelper.waitFor(() -> null != SettingEndpoints.settingsOf(userId, AppConfig.getDeviceId()));
        JsonObject posted = SettingEndpoints.settingsOf(userId, AppConfig.getDeviceId());
        // The language is also posted to the server under its language code.
        assertEquals("en", posted.get("language").getAsString());
    }

    @Test
    public void text_size_is_saved_and_applied_when_the_main_screen_relaunches() {
        Activity textSize = openRow(openSettings("alice", "alice-pass-1"), R.string.text_size, TextSizeSettingActivity.class);
        TextView preview = textSize.findViewById(R.id.preview1);
        // Before any change the first preview shows 14 sp.
        assertEquals(14f, sp(preview), 0.01f);

        SlidingSeekBar bar = textSize.findViewById(R.id.textsize_setting_bar);
        // The track width is the bar width minus both paddings; 4/5 of it picks index 4 of the six
        // stops 0 to 5. With a track of 500 px and left padding 20, x is 20 + 400 = 420.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 4 / 5f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        AppTestHelper.idle();
        assertEquals(4, bar.getLeftIndex());
        // The assertion's message gives the value: index 4 shows this preview at 20 sp.
        assertEquals("index 4 is 20 sp", 20f, sp(preview), 0.01f);

        textSize.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestHelper.idle();
        // Saving stores the chosen index, not a size.
        assertEquals(4, AgreementSettings.getInstance().getTextSizeIndex(app));
        Intent relaunch = shadowOf(textSize).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // The main screen scales fonts by 20 over 14, the chosen size over the default, about
        // 1.4286.
        assertEquals(20f / 14f, main.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void every_index_maps_to_two_more_sp() {
        Activity textSize = openRow(openSettings("alice", "alice-pass-1"), R.string.text_size, TextSizeSettingActivity.class);
        SlidingSeekBar bar = textSize.findViewById(R.id.textsize_setting_bar);
        TextView preview = textSize.findViewById(R.id.preview3);
        for (int index = 0; index <= 5; index++) {
            // The same track-fraction formula, with index/5 picking each stop in turn.
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * index / 5f;
            // Only ACTION_UP is sent here, and that alone moves the bar to the stop.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
            AppTestHelper.idle();
            // This preview shows 12 sp at index 0 and 2 sp more per step, ending at 22 sp at index
            // 5.
            assertEquals(12f + 2 * index, sp(preview), 0.01f);
        }
    }

    private static float sp(TextView view) {
        // Converts the pixel text size back to sp by dividing by the pixel size of 1 sp on this
        // display. If 1 sp is 3 px, a 60 px text size gives 20 sp.
        return view.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, view.getResources().getDisplayMetrics());
    }
}
