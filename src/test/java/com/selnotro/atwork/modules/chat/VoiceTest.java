package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.chat.article.AudioPlayer;
import com.selnotro.atwork.modules.chat.article.VoicePlayNotifier;
import com.selnotro.atwork.modules.chat.listener.VoicePlayCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;

/**
 * C5: voice recording and playback through AudioPlayer on Robolectric's MediaRecorder and
 * MediaPlayer (which record silence and play clips of the length given here).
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
