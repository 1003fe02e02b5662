package com.selnotro.atwork.modules.voip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.manager.SyncManager;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.modules.voip.activity.VoipMeetingActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.velbevan.db.service.dao.UserDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K1: start a meeting from the history (picker, members, voice) and see it in the history; K2:
 * the members grid's add and remove tiles by how many are in.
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

    @Test
    public void k1_start_a_meeting_with_a_contact_and_see_it_in_the_history() {
        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
        SyncManager.getInstance().startSync(app);
        waitFor(() -> UserDao.getInstance().queryAllUsers().size() >= 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fab).performClick();
        RecyclerView fab = laidOut(main, R.id.main_fab_bottom_list);
        fab.getChildAt(4).performClick(); // Meetings
        Activity history = Robolectric.buildActivity(VoipHistoryActivity.class, nextStarted(main, VoipHistoryActivity.class)).setup().get();

        history.findViewById(R.id.tv_start_voip_conf).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(history, UserSelectActivity.class);
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, pick.intent).setup().get();
        ListView contacts = picker.findViewById(R.id.contact_list_view);
        waitFor(() -> indexOf(contacts, "u-bob") >= 0);
        int bob = indexOf(contacts, "u-bob");
        // the contacts cache keeps its users between screens: bob may still carry an earlier pick's mark
        if (((User) contacts.getItemAtPosition(bob)).isSelect()) {
            contacts.performItemClick(null, bob, bob);
        }
        contacts.performItemClick(null, bob, bob);
        picker.findViewById(R.id.user_select_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // the history hands the pick and the login user on to the members screen
        shadowOf(history).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Activity mode = Robolectric.buildActivity(VoipSelectModeActivity.class, nextStarted(history, VoipSelectModeActivity.class)).setup().get();
        assertEquals(2 + 2, laidOut(mode, R.id.rv_voip_select).getAdapter().getItemCount());
        mode.findViewById(R.id.tv_voip_start_voice).performClick();
        waitFor(() -> PhotoStateManager.getInstance().isInCall());
        nextStarted(mode, VoipMeetingActivity.class);
        // bob's phone joins the meeting's channel, then alice hangs up
        RtcEngine.create(app, "bob", new IRtcEngineEventHandler() { })
                .joinChannel(null, PhotoStateManager.getInstance().getMeetingId(), null, PhotoStateManager.uidOf("u-bob"));
        PhotoStateManager.getInstance().endMeeting();

        RecyclerView rows = history.findViewById(R.id.rv_voip_history);
        waitFor(() -> 1 == laidOut(history, R.id.rv_voip_history).getChildCount()
                && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_tip_status)).getText().toString().startsWith("Talked"));
        waitFor(() -> "Bob Li".equals(((TextView) laidOut(history, R.id.rv_voip_history).getChildAt(0).findViewById(R.id.tv_title)).getText().toString()));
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

    private static int indexOf(ListView list, String userId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User && userId.equals(((User) item).mUserId)) {
                return i;
            }
        }
        return -1;
    }

    private static ArrayList<ShowListItem> users(int count) {
        ArrayList<ShowListItem> users = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            User user = new User();
            user.mUserId = 0 == i ? "u-alice" : "u-" + i;
            user.mName = 0 == i ? "Alice Chen" : "User " + i;
            users.add(user);
        }
        return users;
    }

    private Activity mode(int members) {
        return Robolectric.buildActivity(VoipSelectModeActivity.class, VoipSelectModeActivity.createIntent(app, users(members))).setup().get();
    }

    @Test
    public void k2_grid_tiles_follow_how_many_are_in() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        // two: members, then "add" (slots left) and "remove"
        Activity two = mode(2);
        RecyclerView grid = laidOut(two, R.id.rv_voip_select);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals((AppConfig.voipMaxMemberCount - 2) + " more", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_label)).getText().toString());
        grid.getChildAt(3).findViewById(R.id.iv_add_or_remove).performClick();
        grid = laidOut(two, R.id.rv_voip_select);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.fl_user_remove).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.fl_user_remove).getVisibility());
        grid.getChildAt(1).findViewById(R.id.fl_user_remove).performClick();
        // only the user left: just "add"; starting needs someone else
        grid = laidOut(two, R.id.rv_voip_select);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getItemViewType(1));
        two.findViewById(R.id.tv_voip_start_video).performClick();
        assertEquals(app.getString(R.string.voip_need_members), ShadowToast.getTextOfLatestToast());
        grid.getChildAt(1).findViewById(R.id.iv_add_or_remove).performClick();
        assertEquals(UserSelectActivity.class.getName(), shadowOf(two).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // full: just "remove"
        RecyclerView full = laidOut(mode(AppConfig.voipMaxMemberCount), R.id.rv_voip_select);
        assertEquals(AppConfig.voipMaxMemberCount + 1, full.getAdapter().getItemCount());
        assertEquals(1, full.getAdapter().getItemViewType(AppConfig.voipMaxMemberCount));
    }
}
