/*
 * Covers the e-mail settings menu, which openMenu reaches by enabling mail on the server, logging
 * in and tapping the me tab's mail row. It also covers the new-mail notice screen and the
 * background sync screen, whose switch and range values must survive a reopen. Both screens are
 * opened from the same menu activity through openRow, so every reopen is a fresh activity reading
 * stored EmailSettings values. The last test builds SwitchButton on its own and steps the main
 * looper to follow its slide animation. tearDown turns mail off again, settles pending work and
 * resets MainActivity.
 */
package com.selnotro.atwork.modules.setting;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.EmailSettings;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.EmailRemindActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSettingActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSyncSettingActivity;
import com.selnotro.atwork.modules.setting.component.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-mail settings menu (the me tab's mail settings row), new-mail notices and background
 * sync; the switch button (no screen of the app shows it).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // openMenu enables mail on the shared server, so it is switched off here to keep other
        // tests on the default.
        AppTestHelper.startServer().data().setDomainSetting("mail_enabled", "false");
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /** Where the domain enables mail: log in on the login screen, the me tab's mail settings row. */
    private static Activity openMenu() {
        // Set before the login below, so that session starts with mail enabled.
        AppTestHelper.startServer().data().setDomainSetting("mail_enabled", "true");
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        return SettingTest.open(MainScreen.openMeRow(main, ListItemType.MAIL_SETTING), EmailSettingActivity.class);
    }

    /** Taps the menu's row and opens the screen it starts. */
    private static <T extends Activity> T openRow(Activity menu, int rowId, Class<T> type) {
        menu.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read
        // exactly once.
        return SettingTest.open(shadowOf(menu).getNextStartedActivity(), type);
    }

    @Test
    public void email_settings_menu_opens_notices_and_sync() {
        Activity menu = openMenu();
        assertEquals(app.getString(R.string.email_setting), ((TextView) menu.findViewById(R.id.title_bar_common_title)).getText().toString());
        menu.findViewById(R.id.email_remind_layout).performClick();
        // Each check pops the intent of the click just before it, so the second row is not
        // confused with the first.
        assertEquals(EmailRemindActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.email_sync_background_layout).performClick();
        assertEquals(EmailSyncSettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.title_bar_common_back).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void notice_off_hides_sound_and_vibration_and_is_kept() {
        Activity menu = openMenu();
        Activity remind = openRow(menu, R.id.email_remind_layout, EmailRemindActivity.class);
        WorkplusSwitchCompat voice = remind.findViewById(R.id.email_push_setting_voice_switch_btn);
        // Sound is turned off while notices are still on; the reopen below checks that this value
        // is kept.
        voice.performClick();
        assertFalse(EmailSettings.getInstance().isEmailVoiceEnabled(app));
        remind.findViewById(R.id.email_push_setting_notice_switch_btn).performClick();
        assertFalse(EmailSettings.getInstance().isEmailNoticeEnabled(app));
        // Turning notices off hides the sound and vibration rows.
        assertEquals(View.GONE, remind.findViewById(R.id.activity_push_setting_voice_container).getVisibility());
        assertEquals(View.GONE, remind.findViewById(R.id.activity_push_setting_shake_container).getVisibility());

        // A new screen from a new tap, so its state comes only from what was stored.
        Activity again = openRow(menu, R.id.email_remind_layout, EmailRemindActivity.class);
        assertFalse(((WorkplusSwitchCompat) again.findViewById(R.id.email_push_setting_notice_switch_btn)).isChecked());
        // The sound switch stays off after notices go off, so the hidden row keeps its own value.
        assertFalse(((WorkplusSwitchCompat) again.findViewById(R.id.email_push_setting_voice_switch_btn)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.activity_push_setting_voice_container).getVisibility());
    }

    @Test
    public void background_sync_switch_and_range_are_kept() {
        Activity menu = openMenu();
        Activity sync = openRow(menu, R.id.email_sync_background_layout, EmailSyncSettingActivity.class);
        sync.findViewById(R.id.email_sync_setting_switch_btn).performClick();
        assertFalse(EmailSettings.getInstance().isEmailSyncEnabled(app));

        sync.findViewById(R.id.sync_time_picker).performClick();
        AppTestHelper.idle();
        // The range picker is a dialog; its options are the children of this item container.
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.chat_popup_items);
        // Exactly five entries, so the options are not added twice.
        assertEquals("the five ranges, once", 5, options.getChildCount());
        // The label is read before the click, so the test does not depend on the wording of any
        // range.
        String third = ((TextView) options.getChildAt(2)).getText().toString();
        options.getChildAt(2).performClick();
        AppTestHelper.idle();
        // The chosen range shows on the screen right away.
        assertEquals(third, ((TextView) sync.findViewById(R.id.day_tv)).getText().toString());

        Activity again = openRow(menu, R.id.email_sync_background_layout, EmailSyncSettingActivity.class);
        assertEquals(third, ((TextView) again.findViewById(R.id.day_tv)).getText().toString());
        // The sync switch turned off earlier is still off on reopening.
        assertFalse(((WorkplusSwitchCompat) again.findViewById(R.id.email_sync_setting_switch_btn)).isChecked());
    }

    @Test
    public void switch_button_slides_to_its_end_and_takes_clicks_again() {
        // no screen of the app shows it: the view alone
        SwitchButton button = new SwitchButton(app);
        // Measured with unspecified specs, the view takes its own size, expected to be the dp_51
        // dimension in pixels.
        button.measure(0, 0);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.dp_51), button.getMeasuredWidth());

        button.setButtonStatusWithAnim(true);
        // Only 20 ms pass, so the slide is still running.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertFalse("clicks wait while the thumb moves", button.isClickable());
        // A further second lets the slide end, and clicks are taken again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(button.isClickable());

        button.setButtonStatusWithAnim(true);
        // The button is already on, so no slide starts and it stays clickable.
        assertTrue("the same state starts no move", button.isClickable());
        // Setting the state without animation leaves it clickable after the looper runs.
        button.setButtonStatus(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(button.isClickable());
    }
}
