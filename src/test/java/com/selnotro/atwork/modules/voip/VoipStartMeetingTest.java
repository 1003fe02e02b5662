package com.selnotro.atwork.modules.voip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.modules.voip.activity.VoipMeetingActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start a meeting from the history (picker, members, voice) and see it in the history; the
 * members grid's add and remove tiles by how many are in. Each starts on the login screen;
 * the meeting tests of VoipMeetingViewsTest and PhoneCallStateTest start their meetings here too.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipStartMeetingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PhotoStateManager.getInstance().endMeeting();
        MainActivity.resetState();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The main screen the last openHistory's login led to. */
    static MainActivity sMain;

    /** Alice logs in on the login screen; the main screen's fab -> Meetings: the history. */
    public static Activity openHistory() {
        MainActivity main = sMain = Robolectric.buildActivity(MainActivity.class, AppTestHelper.loginWithScreen("alice", "alice-pass-1")).setup().get();
        main.findViewById(R.id.main_fab).performClick();
        laidOut(main, R.id.main_fab_bottom_list).getChildAt(4).performClick(); // Meetings
        return Robolectric.buildActivity(VoipHistoryActivity.class, nextStarted(main, VoipHistoryActivity.class)).setup().get();
    }

    /** The screen's next contact picker: the users ticked, OK, and its result handed back. */
    private static void pickInPicker(Activity screen, String... userIds) {
        ShadowActivity.IntentForResult pick = nextForResult(screen, UserSelectActivity.class);
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, pick.intent).setup().get();
        ContactTestHelper.pick(picker, userIds);
        picker.findViewById(R.id.user_select_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** History's start -> the picker -> the members screen the history opens with the pick and the login user. */
    public static Activity pickMembers(Activity history, String... userIds) {
        history.findViewById(R.id.tv_start_voip_conf).performClick();
        pickInPicker(history, userIds);
        return Robolectric.buildActivity(VoipSelectModeActivity.class, nextStarted(history, VoipSelectModeActivity.class)).setup().get();
    }

    /** From the start, a meeting of alice and bob as the members screen starts it: its meeting screen. */
    public static VoipMeetingActivity startMeeting(VoipType type) {
        Activity mode = pickMembers(openHistory(), "u-bob");
        mode.findViewById(VoipType.VIDEO == type ? R.id.tv_voip_start_video : R.id.tv_voip_start_voice).performClick();
        waitFor(() -> PhotoStateManager.getInstance().isInCall());
        return Robolectric.buildActivity(VoipMeetingActivity.class, nextStarted(mode, VoipMeetingActivity.class)).setup().get();
    }

    /** The members screen's voice start: the meeting screen it opens. */
    private static VoipMeetingActivity startVoice(Activity mode) {
        mode.findViewById(R.id.tv_voip_start_voice).performClick();
        waitFor(() -> PhotoStateManager.getInstance().isInCall());
        return Robolectric.buildActivity(VoipMeetingActivity.class, nextStarted(mode, VoipMeetingActivity.class)).setup().get();
    }

    @Test
    public void start_a_meeting_with_a_contact_and_see_it_in_the_history() {
        Activity history = openHistory();
        Activity mode = pickMembers(history, "u-bob", "u-carol");
        assertEquals(3 + 2, laidOut(mode, R.id.rv_voip_select).getAdapter().getItemCount());
        VoipMeetingActivity meeting = startVoice(mode);
        // bob's phone joins the meeting's channel, then alice hangs up
        RtcEngine.create(app, "bob", new IRtcEngineEventHandler() { })
                .joinChannel(null, PhotoStateManager.getInstance().getMeetingId(), null, PhotoStateManager.uidOf("u-bob"));
        meeting.findViewById(R.id.tv_voip_hang_up).performClick();

        RecyclerView rows = history.findViewById(R.id.rv_voip_history);
        waitFor(() -> 1 == laidOut(history, R.id.rv_voip_history).getChildCount()
                && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_tip_status)).getText().toString().startsWith("Talked"));
        assertEquals(app.getString(R.string.tip_history_list_item_audio_title, 3), ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // a meeting nobody joins failed; the history lists it first
        startVoice(pickMembers(history, "u-carol")).findViewById(R.id.tv_voip_hang_up).performClick();
        waitFor(() -> 2 == laidOut(history, R.id.rv_voip_history).getChildCount());
        assertEquals(app.getString(R.string.tip_voip_failed_self), ((TextView) rows.getChildAt(0).findViewById(R.id.tv_tip_status)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.tv_tip_status)).getText().toString().startsWith("Talked"));
    }

    /** The next start of the given screen; starts recorded before it (other screens, earlier tests) are passed over. */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        while (true) {
            waitFor(() -> null != shadowOf(activity).peekNextStartedActivity());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (null != intent.getComponent() && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> screen) {
        while (true) {
            waitFor(() -> null != shadowOf(activity).peekNextStartedActivityForResult());
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (null != started.intent.getComponent() && screen.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
    }

    @Test
    public void grid_tiles_follow_how_many_are_in() {
        Activity two = pickMembers(openHistory(), "u-bob");
        // two: members, then "add" (slots left) and "remove"
        RecyclerView grid = laidOut(two, R.id.rv_voip_select);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals((AppConfig.voipMaxMemberCount - 2) + " more", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_label)).getText().toString());
        grid.getChildAt(3).findViewById(R.id.iv_add_or_remove).performClick();
        grid = laidOut(two, R.id.rv_voip_select);
        // the pick, then the login user (added last), who is not removable
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.fl_user_remove).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.fl_user_remove).getVisibility());
        grid.getChildAt(0).findViewById(R.id.fl_user_remove).performClick();
        // only the user left: just "add"; starting needs someone else
        grid = laidOut(two, R.id.rv_voip_select);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getItemViewType(1));
        two.findViewById(R.id.tv_voip_start_video).performClick();
        assertEquals(app.getString(R.string.voip_need_members), ShadowToast.getTextOfLatestToast());
        // "add": the picker's pick joins the members
        grid.getChildAt(1).findViewById(R.id.iv_add_or_remove).performClick();
        pickInPicker(two, "u-carol");
        grid = laidOut(two, R.id.rv_voip_select);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString().startsWith("Carol Wu"));
    }
}
