/*
 * Checks the meeting screen's video tiles and the floating call window while a call is up,
 * starting from a meeting VoipStartMeetingTest opens. startMeeting has a second RtcEngine join the
 * same channel as the peer's device, and the peer's muting, video and leaving drive the tiles.
 * PhotoStateManager is one shared instance; the tests read its call state and the uid bound to
 * each surface. Window views come from Robolectric's window manager shadow, which lets minimize
 * find the floating window. tearDown ends the meeting, has the peer leave, runs pending work and
 * resets MainActivity.
 */
package com.selnotro.atwork.modules.voip;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.voip.activity.VoipMeetingActivity;
import com.selnotro.atwork.modules.voip.component.WorkplusFloatCallView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting screen's video tiles and the floating call window while a call is up
 * (the meeting started from the login screen on).
 */
@RunWith(RobolectricTestRunner.class)
public class VoipMeetingViewsTest {

    private Application app;
    private RtcEngine bob;
    /**
     * One instance shared by the app and all tests, so tearDown must end the meeting before the
     * next test.
     */
    private final PhotoStateManager manager = PhotoStateManager.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Called in every tearDown so no call state outlives a test.
        manager.endMeeting();
        // Only set once startMeeting has run.
        if (null != bob) {
            bob.leaveChannel();
        }
        AppTestHelper.idle();
        MainActivity.resetState();
    }

    /** Alice starts the meeting with Bob from the start (login screen, Meetings, pick, start); Bob's device joins the channel. */
    private VoipMeetingActivity startMeeting(VoipType type) {
        // The meeting is set up through the login and meeting screens before the peer joins.
        VoipMeetingActivity meeting = VoipStartMeetingTest.startMeeting(type);
        // A second engine in the same process acts as the peer's device; its handler does nothing.
        bob = RtcEngine.create(app, "peer", new IRtcEngineEventHandler() { });
        if (VoipType.VIDEO == type) {
            bob.enableVideo();
        }
        // Joins the meeting's channel with the uid derived from the peer's user id, so the app can
        // tie the stream to that member.
        bob.joinChannel(null, manager.getMeetingId(), null, PhotoStateManager.uidOf("u-bob"));
        AppTestHelper.idle();
        return meeting;
    }

    private static List<View> windowViews(WindowManager windowManager) {
        // The shadow of the window manager lists every view added to it, including the floating
        // window.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static int imageOf(ImageView view) {
        // The resource the image was created from, so icons can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void video_tiles_follow_members() {
        VoipMeetingActivity meeting = startMeeting(VoipType.VIDEO);
        LinearLayout tiles = meeting.findViewById(R.id.ll_video_tiles);
        // One tile for the local user and one for the peer.
        assertEquals(2, tiles.getChildCount());
        MeetingVideoModeItemView me = (MeetingVideoModeItemView) tiles.getChildAt(0);
        MeetingVideoModeItemView peer = (MeetingVideoModeItemView) tiles.getChildAt(1);
        assertEquals("Me", me.nameText.getText().toString());
        assertEquals("Bob Li", peer.nameText.getText().toString());
        assertEquals(View.VISIBLE, peer.surfaceView.getVisibility());
        // The peer's tile surface is bound to the peer's uid.
        assertEquals(Integer.valueOf(PhotoStateManager.uidOf("u-bob")), manager.getBoundUid(peer.surfaceView));

        MeetingVideoModeMainBigView big = meeting.findViewById(R.id.big_video_view);
        // At first the big view shows the local user.
        assertEquals(Integer.valueOf(PhotoStateManager.uidOf("u-alice")), manager.getBoundUid(big.surfaceView));
        peer.performClick();
        // Tapping the peer's tile moves the big view to the peer.
        assertEquals(Integer.valueOf(PhotoStateManager.uidOf("u-bob")), manager.getBoundUid(big.surfaceView));

        // Bob mutes: a badge over his video; Bob turns video off: the big mute icon instead
        bob.muteLocalAudioStream(true);
        AppTestHelper.idle();
        // The tile is fetched again after each change, since the view at that position may be
        // replaced.
        peer = (MeetingVideoModeItemView) tiles.getChildAt(1);
        assertEquals(View.VISIBLE, peer.smallAudioStatus.getVisibility());
        // Audio muted with video on shows only the small badge over the video.
        assertEquals(View.GONE, peer.bigAudioStatus.getVisibility());
        bob.disableVideo();
        AppTestHelper.idle();
        peer = (MeetingVideoModeItemView) tiles.getChildAt(1);
        assertEquals(View.GONE, peer.surfaceView.getVisibility());
        // With video off the surface hides and the big mute icon replaces the small badge.
        assertEquals(View.VISIBLE, peer.bigAudioStatus.getVisibility());
        assertEquals(View.GONE, peer.smallAudioStatus.getVisibility());
        assertEquals(R.mipmap.voip_silence_close, imageOf(peer.bigAudioStatus));
        // The big view, focused on the peer, hides its surface too.
        assertEquals(View.GONE, big.surfaceView.getVisibility());

        // Bob leaves: his tile goes and the focus falls back to the user
        bob.leaveChannel();
        AppTestHelper.idle();
        // The peer's tile is removed, leaving only the local one.
        assertEquals(1, tiles.getChildCount());
        // The big view falls back to the local user's uid.
        assertEquals(Integer.valueOf(PhotoStateManager.uidOf("u-alice")), manager.getBoundUid(big.surfaceView));
    }

    /** The meeting screen's minimize: the floating window it puts up. */
    private WorkplusFloatCallView minimize(VoipMeetingActivity meeting) {
        // Minimizing closes the meeting screen and adds the floating window.
        meeting.findViewById(R.id.tv_voip_minimize).performClick();
        assertTrue(meeting.isFinishing());
        WorkplusFloatCallView floatView = null;
        // Scans every window view; if several match, the last is used, and null comes back if none
        // do.
        for (View view : windowViews(windowManager())) {
            if (view instanceof WorkplusFloatCallView) {
                floatView = (WorkplusFloatCallView) view;
            }
        }
        return floatView;
    }

    private WindowManager windowManager() {
        return (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }

    @Test
    public void float_window_while_the_call_is_up() {
        VoipMeetingActivity meeting = startMeeting(VoipType.VOICE);
        // Muted before minimizing, so the floating window starts with the silence icon.
        meeting.findViewById(R.id.tv_voip_mute).performClick();
        WorkplusFloatCallView floatView = minimize(meeting);
        assertEquals(R.mipmap.float_slience, imageOf(floatView.findViewById(R.id.iv_float)));

        // logging out (me tab, settings) leaves the call: the window goes 1.5 s later
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                MainScreen.openMeRow(VoipStartMeetingTest.sMain, ListItemType.SETTING)).setup().get();
        settings.findViewById(R.id.setting_logout_tv).performClick();
        // After 1 s the call is already over, yet the window is still up.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(manager.isInCall());
        assertTrue(windowViews(windowManager()).contains(floatView));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // 600 ms more, 1.6 s in all, is past the 1.5 s delay, so the window is gone.
        assertFalse(windowViews(windowManager()).contains(floatView));
    }

    @Test
    public void float_window_shows_the_video_and_reopens_the_meeting() {
        WorkplusFloatCallView floatView = minimize(startMeeting(VoipType.VIDEO));
        // In a video call the window shows the surface container and hides the icon.
        assertEquals(View.VISIBLE, floatView.findViewById(R.id.fl_surface_home).getVisibility());
        assertEquals(View.GONE, floatView.findViewById(R.id.iv_float).getVisibility());

        // Tapping the window removes it and starts the meeting screen again from the application
        // context.
        floatView.performClick();
        assertFalse(windowViews(windowManager()).contains(floatView));
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(VoipMeetingActivity.class.getName(), reopened.getComponent().getClassName());

        // the closed window no longer follows the call: muting on the reopened screen leaves it as it was
        Robolectric.buildActivity(VoipMeetingActivity.class, reopened).setup().get().findViewById(R.id.tv_voip_mute).performClick();
        AppTestHelper.idle();
        // The removed window's audio badge is not updated by the mute.
        assertEquals(View.GONE, floatView.findViewById(R.id.iv_small_audio_status).getVisibility());
    }

    @Test
    public void hanging_up_closes_the_meeting_screen() {
        VoipMeetingActivity meeting = startMeeting(VoipType.VOICE);
        TextView mute = meeting.findViewById(R.id.tv_voip_mute);
        mute.performClick();
        AppTestHelper.idle();
        // The mute button's label turns to Unmute once the tap is handled.
        assertEquals("Unmute", mute.getText().toString());
        meeting.findViewById(R.id.tv_voip_hang_up).performClick();
        AppTestHelper.idle();
        assertTrue(meeting.isFinishing());
        // Hanging up closes the screen and ends the call in the shared manager.
        assertFalse(manager.isInCall());
    }
}
