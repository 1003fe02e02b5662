/*
 * Drives the app's phone-state handling with system-style broadcasts and checks two flags:
 * PhotoStateManager's phone-calling state and KeyboardUtils' system-call handling. Each send
 * builds an ACTION_PHONE_STATE_CHANGED intent, broadcasts it and drains the main looper, so the
 * receivers have run before the asserts. The tests show that the calling flag follows ringing,
 * offhook and idle during a meeting. The system-call flag is still set outside a meeting and when
 * offline. Tear-down sends idle and ends the meeting, so the next test starts with neither flag
 * set.
 */
package com.selnotro.atwork.broadcast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.modules.voip.VoipStartMeetingTest;
import com.selnotro.atwork.utils.KeyboardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone calls during a VoIP meeting (started from the login screen on), as the system
 * broadcasts them to the app's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallStateTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Idle clears whatever call state a test left behind, and ending the meeting then resets
        // the meeting for the next test.
        send(TelephonyManager.EXTRA_STATE_IDLE);
        PhotoStateManager.getInstance().endMeeting();
    }

    private void send(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        app.sendBroadcast(intent);
        // Receivers run on the main looper; without draining it, the asserts would read the flags
        // before the broadcast was handled.
        AppTestHelper.idle();
    }

    /** From the login screen: Meetings, pick bob, start a voice meeting. */
    private void startMeeting() {
        VoipStartMeetingTest.startMeeting(VoipType.VOICE);
    }

    private boolean phoneCalling() {
        return PhotoStateManager.getInstance().isPhoneCalling();
    }

    @Test
    public void incoming_call_during_meeting_silences_it_until_hung_up() {
        startMeeting();
        send(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(phoneCalling());
        assertTrue(KeyboardUtils.isHandlingSystemCall());
        // Picking up keeps the calling state set; only idle clears it.
        send(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(phoneCalling());
        send(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(phoneCalling());
        assertFalse(KeyboardUtils.isHandlingSystemCall());
    }

    @Test
    public void outgoing_and_missed_calls_toggle_the_state() {
        startMeeting();
        // An outgoing call announces itself with its own broadcast first, then goes offhook like a
        // call that was picked up.
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra("android.intent.extra.PHONE_NUMBER", "5550101"));
        send(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(phoneCalling());
        send(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(phoneCalling());
        // missed: ringing, then idle without pick-up
        send(TelephonyManager.EXTRA_STATE_RINGING);
        // After an earlier call has ended, ringing sets the flag again, so the state is not
        // one-shot.
        assertTrue(phoneCalling());
        send(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(phoneCalling());
    }

    @Test
    public void calls_outside_a_meeting_or_offline_leave_the_meeting_state() {
        send(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(KeyboardUtils.isHandlingSystemCall());
        // With no meeting running, the system call is still noted, but the meeting's calling state
        // stays off.
        assertFalse(phoneCalling());
        send(TelephonyManager.EXTRA_STATE_IDLE);

        startMeeting();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline; with it, ringing during a
        // meeting leaves the calling state off.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(KeyboardUtils.isHandlingSystemCall());
        assertFalse(phoneCalling());
    }
}
