package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.article.AudioPlayer;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.MediaEndpoints;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the chat screen: holding the voice button records through AudioPlayer on Robolectric's
 * MediaRecorder (which records silence); a received voice plays on Robolectric's MediaPlayer
 * (clips of the length given here) and on into the next unheard one.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A voice still playing would hold the background tasks that run one at a time (later tests' saves). */
    @After
    public void tearDown() {
        AudioPlayer.stopPlaying();
        ChatTestSupport.tearDown();
    }

    /** Holds the voice button for ms. */
    private static void hold(View voice, long ms) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(ms);
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void holding_the_voice_button_records_and_a_short_or_silent_recording_is_not_sent() throws InterruptedException {
        ChatDetailActivity chat = ChatTestSupport.openChat("bob", ChatTestSupport.text("u-alice", "say it? " + UUID.randomUUID()));
        // the input bar's voice key turns the text field into the hold-to-talk button
        chat.findViewById(R.id.chat_input_voice_switch).performClick();
        View voice = chat.findViewById(R.id.chat_input_record);
        assertEquals(View.VISIBLE, voice.getVisibility());
        hold(voice, 200);
        await("too short", () -> chat.getString(R.string.recored_too_short).equals(ShadowToast.getTextOfLatestToast()));
        hold(voice, 1500);
        await("silent", () -> chat.getString(R.string.voice_silent).equals(ShadowToast.getTextOfLatestToast()));
        ListView list = chat.findViewById(R.id.chat_detail_list);
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(list.getItemAtPosition(i) instanceof VoiceChatMessage && "u-alice".equals(((VoiceChatMessage) list.getItemAtPosition(i)).from));
        }
    }

    @Test
    public void a_heard_voice_plays_on_into_the_next_unheard_one() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        MediaEndpoints.put("voice-one", new byte[]{1, 2, 3});
        MediaEndpoints.put("voice-two", new byte[]{4, 5, 6});
        // dave's voices: other tests look for bob's
        String dave = ChatTestSupport.tokenOf("dave", "dave-pass-1");
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            JsonObject voice = ChatTestSupport.text("u-alice", "");
            voice.addProperty("type", "VOICE");
            voice.getAsJsonObject("body").addProperty("media_id", 0 == i ? "voice-one" : "voice-two");
            voice.getAsJsonObject("body").addProperty("duration", 1);
            ids[i] = ChatTestSupport.send(dave, voice);
        }
        ChatDetailActivity chat = MainScreen.openSession(main, "u-dave");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("both voices", () -> null != MainScreen.row(list, item -> ((ChatPostMessage) item).deliveryId.equals(ids[1])));
        assertEquals(chat.getString(R.string.voice_row, 1), ((TextView) MainScreen.row(list, item -> ((ChatPostMessage) item).deliveryId.equals(ids[1]))).getText().toString());
        // the earlier of the two in the list is tapped; the other plays on
        View first = MainScreen.row(list, item -> Arrays.asList(ids).contains(((ChatPostMessage) item).deliveryId));
        first.performClick();
        String next = ((ChatPostMessage) list.getItemAtPosition(list.getPositionForView(first))).deliveryId.equals(ids[0]) ? ids[1] : ids[0];

        // the clock moves in small steps: AudioPlayer sets the end sound's listener just after it starts
        for (long end = System.currentTimeMillis() + 15000; !new File(VoiceChatMessage.getAudioPath(app, next)).exists()
                || !((VoiceChatMessage) BaseMessageDao.getInstance().queryMessage(next)).play; Thread.sleep(20)) {
            assertTrue("the second played on", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(true, ((VoiceChatMessage) BaseMessageDao.getInstance().queryMessage(ids[0].equals(next) ? ids[1] : ids[0])).play);
    }
}
