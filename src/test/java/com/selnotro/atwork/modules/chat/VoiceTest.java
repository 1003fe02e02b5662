package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.article.AudioPlayer;
import com.selnotro.atwork.modules.chat.article.VoicePlayNotifier;
import com.selnotro.atwork.modules.chat.listener.VoicePlayCallback;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.MediaEndpoints;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C5: voice recording and playback through AudioPlayer on Robolectric's MediaRecorder and
 * MediaPlayer (which record silence and play clips of the length given here), and the chat
 * screen playing on from one received voice into the next unheard one.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private List<String> record(long millis) throws InterruptedException {
        List<String> events = new ArrayList<>();
        AudioPlayer recorder = new AudioPlayer();
        recorder.setListener(new AudioPlayer.RecordCallback() {
            @Override
            public void timeout() {
                events.add("timeout");
            }

            @Override
            public void onTooShort() {
                events.add("too short");
            }

            @Override
            public void onRecordFinished(String msgId, int recordTime) {
                events.add("finished " + recordTime);
            }

            @Override
            public void onSilentRecord() {
                events.add("silent");
            }
        });
        recorder.startRecording();
        Thread.sleep(millis);
        recorder.finishRecording();
        return events;
    }

    @Test
    public void c5_recording_under_a_second_is_too_short() throws InterruptedException {
        assertEquals("[too short]", record(200).toString());
    }

    @Test
    public void c5_a_silent_recording_is_reported_silent() throws InterruptedException {
        List<String> events = record(1500);
        assertEquals("silent", events.get(0));
    }

    @Test
    public void c5_a_heard_voice_plays_on_into_the_next_unheard_one() throws InterruptedException {
        MediaEndpoints.put("voice-one", new byte[]{1, 2, 3});
        MediaEndpoints.put("voice-two", new byte[]{4, 5, 6});
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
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
        // the earlier of the two in the list is tapped; the other plays on
        View first = MainScreen.row(list, item -> java.util.Arrays.asList(ids).contains(((ChatPostMessage) item).deliveryId));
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

    @Test
    public void c5_playing_a_voice_message_ends_with_the_playback_end_notice() throws IOException {
        VoiceChatMessage message = new VoiceChatMessage();
        message.deliveryId = "voice-1";
        message.mediaId = "media-voice-1";
        message.duration = 1;
        try (FileOutputStream out = new FileOutputStream(new File(VoiceChatMessage.getAudioPath(app, message.getKeyId())))) {
            out.write(new byte[]{1, 2, 3});
        }
        List<String> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("end");
            }
        }, new IntentFilter(VoicePlayNotifier.ACTION_PLAYBACK_END));

        message.playing = true;
        AudioPlayer.playVoiceMessage(app, message, false, new VoicePlayCallback() {
            @Override
            public void onPlayStart() {
                events.add("start");
            }

            @Override
            public void onPlayEnd() {
                events.add("callback end");
            }
        });
        await("playback end", () -> events.contains("end"));
        assertEquals("start", events.get(0));
        assertEquals(false, message.playing);
    }
}
