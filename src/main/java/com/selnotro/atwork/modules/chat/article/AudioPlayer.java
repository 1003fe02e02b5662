/*
 * Records voice messages and plays voice audio for chat. For recording, the constructor configures
 * one shared static MediaRecorder for AMR-NB at 8 kHz, and startRecording starts it along with a
 * 55 + 5 second timeout thread and a one-second sampler of amplitude and file size.
 * finishRecording or cancelRecording then stop it, and finishRecording moves the file to its
 * output path and reports through RecordCallback. For playback, each play method queues an
 * AsyncTask on AsyncTask.SERIAL_EXECUTOR that polls a MediaPlayer every 300 ms until the audio
 * ends or the static playSessionId changes. Then, except when a voice message is interrupted, it
 * plays the bundled end tone on the same player before releasing it and notifying listeners.
 */
package com.selnotro.atwork.modules.chat.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BaseChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.utils.AudioUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.infrastructure.utils.storage.FileMoveUtil;
import com.selnotro.atwork.modules.bing.listener.VoicePlayListener;
import com.selnotro.atwork.modules.chat.fragment.ChatBaseFragment;
import com.selnotro.atwork.modules.chat.listener.VoicePlayCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The recorder, session id and record id are static and shared by every instance, so constructing
 * a second AudioPlayer replaces the recorder that the first one would stop.
 */
public class AudioPlayer {

    private String audioFilePath;
    private String audioOutputPath;
    /**
     * Wall-clock times in ms around one recording; their difference in whole seconds decides the
     * too-short case and the reported length.
     */
    long recordStartTime;
    long recordStopTime;

    /**
     * Null whenever no recording is running or preparation failed; getAmplitude, the timeout
     * thread and finishRecording all treat null as nothing to do.
     */
    private static MediaRecorder recorder;

    /**
     * Set by setCurrentMessage when a chat or voice message starts playing; this class does not
     * clear it when playback ends, and playAudioPath does not set it.
     */
    public static BaseChatMessage currentChatMessage;

    private Handler mHandler = new Handler();
    private RecordCallback listener;

    /**
     * Two-thread pool shared by all instances that runs the sampling task, so
     * RecordCallback.onSilentRecord is called off the main thread.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    private ScheduledFuture timerFuture;
    /**
     * Filled by the sampler and read by isRecordingInvalid; cleared only in the constructor, so
     * samples from earlier recordings on the same instance remain.
     */
    private List<Double> amplitudes = new ArrayList<>();
    private List<Long> fileSizes = new ArrayList<>();

    /**
     * Read only by the playVoiceMessage loop, which restarts the current voice from the beginning
     * and then clears the flag.
     */
    private static boolean stopRequested = false;
    /**
     * Token of the newest playback request; a running loop compares it with the id it was queued
     * with and stops polling once they differ.
     */
    private static String playSessionId;
    /**
     * Token of the newest startRecording call, which lets a RecordTimeoutThread from an earlier
     * recording see that it is stale.
     */
    private static String recordId;

    private String msgId;

    public AudioPlayer() {
        // A fresh msgId names both the in-progress recording file and the final output file, and
        // it is the id onRecordFinished reports back.
        msgId = UUID.randomUUID().toString();
        amplitudes.clear();
        fileSizes.clear();
        initRecorder(VoiceChatMessage.getAudioRecordingPath(AtworkApplication.baseContext, msgId), VoiceChatMessage.getAudioPath(AtworkApplication.baseContext, msgId));
    }

    /**
     * 暂停播放录音
     */
    public static void stopPlaying() {
        // Replacing the token makes any running loop's comparison fail within one 300 ms poll.
        // playAudioPath and playChatMessage then still play the end tone, while playVoiceMessage
        // releases the player and reports a stop.
        playSessionId = UUID.randomUUID().toString();
    }

    /**
     * 让正在播放的语音从头重新播放
     */
    public static void markStopRequested() {
        // Acts only on a playVoiceMessage loop, and keeps that loop alive even after its audio has
        // ended. If no such loop is running, the flag stays set and the next playVoiceMessage
        // restarts its audio once on its first poll.
        stopRequested = true;
    }

    /**
     * 播放指定路径的录音
     *
     * @param context
     * @param audioPath 音频路径
     */
    @SuppressLint("StaticFieldLeak")
    public static void playAudioPath(Context context, String audioPath, VoicePlayCallback callback) {
        // Set before queueing so that an earlier task still polling sees a mismatch and returns;
        // the serial executor starts this task only after that one finishes.
        playSessionId = UUID.randomUUID().toString();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                // Playback goes ahead only when setMusicPaused returns true; otherwise nothing
                // plays and no callback fires.
                boolean isPause = MusicMuteManager.setMusicPaused(AtworkApplication.baseContext, true);
                String fileAuthPath = FileOpener.getInstance().getReadablePath(audioPath, false);
                if (isPause) {
                    MusicMuteManager.getInstance().toggleMusic(context);
                    ChatBaseFragment.onVoicePlayStart();

                    if (null != callback) {
                        callback.onPlayStart();
                    }

                    // createPlayer has already started playback, so the loop below only waits.
                    MediaPlayer mediaPlayer = createPlayer(fileAuthPath);

                    // Polls every 300 ms and ends when the audio finishes or a newer play or stop
                    // call has changed playSessionId.
                    while (mediaPlayer.isPlaying()) {
                        String sessionId = params[0];
                        if (!playSessionId.equals(sessionId)) {
                            break;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reuses the same player for the end tone; releaseAndNotify runs from its
                    // completion listener, releases the player and calls onPlayEnd.
                    playWithCompletion(context, mediaPlayer, this::releaseAndNotify);
                }

                return null;
            }


            private void releaseAndNotify(MediaPlayer player) {
                player.reset();
                player.release();

                if (null != callback) {
                    callback.onPlayEnd();
                }
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playSessionId);
    }

    /**
     * 播放录音
     *
     * @param context
     * @param chatMessage
     */
    @SuppressLint("StaticFieldLeak")
    public static void playChatMessage(Context context, BaseChatMessage chatMessage, VoicePlayListener listener) {
        // Same flow as playAudioPath, except that the message is marked current and a
        // VoicePlayListener receives the message when playback finishes.
        playSessionId = UUID.randomUUID().toString();

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                boolean isPause = MusicMuteManager.setMusicPaused(AtworkApplication.baseContext, true);
                String path = VoiceChatHelper.getVoicePath(context, chatMessage);

                if (isPause) {
                    MusicMuteManager.getInstance().toggleMusic(context);

                    // Stores the message as current and tells ChatBaseFragment that playback
                    // started.
                    setCurrentMessage(chatMessage);
                    if (null != listener) {
                        listener.start();
                    }

                    MediaPlayer mediaPlayer = createPlayer(path);

                    while (mediaPlayer.isPlaying()) {
                        String sessionId = params[0];
                        if (!playSessionId.equals(sessionId)) {
                            break;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // onPlayFinished receives the original chatMessage only after the end tone
                    // completes.
                    AudioPlayer.playWithCompletion(context, mediaPlayer, finishedPlayer -> releaseAndNotify(listener, chatMessage, finishedPlayer));
                }

                return null;
            }


            private void releaseAndNotify(VoicePlayListener listener, BaseChatMessage chatMessage, MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.release();

                if (null != listener) {
                    listener.onPlayFinished(chatMessage);
                }
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playSessionId);
    }
    /**
     * 播放录音
     *
     * @param context
     * @param message
     */
    @SuppressLint("StaticFieldLeak")
    public static void playVoiceMessage(Context context, VoiceChatMessage message, boolean isFromForwardAllVoice, VoicePlayCallback callback) {
        // Differs from the other play methods: it honours markStopRequested restarts, skips the
        // end tone when interrupted, and on a natural end broadcasts the finished message.
        playSessionId = UUID.randomUUID().toString();

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                boolean isPause = MusicMuteManager.setMusicPaused(AtworkApplication.baseContext, true);
                String path = VoiceChatHelper.getVoicePath(context, message);
                // Separates interruption by a newer session from a natural end, because the two
                // take different cleanup paths below.
                boolean playSessionHasChanged = false;

                if (isPause) {
                    // With isFromForwardAllVoice set, toggleMusic is skipped for this message.
                    if (!isFromForwardAllVoice) {
                        MusicMuteManager.getInstance().toggleMusic(context);
                    }

                    setCurrentMessage(message);

                    if (null != callback) {
                        callback.onPlayStart();
                    }

                    MediaPlayer mediaPlayer = createPlayer(path);

                    // stopRequested keeps the loop going after the audio stops so that
                    // restartIfStopped can start it again. The session check comes after the
                    // restart, so a player restarted in the same tick is still released below.
                    while (stopRequested || mediaPlayer.isPlaying()) {
                        mediaPlayer = restartIfStopped(path, mediaPlayer);

                        String sessionId = params[0];
                        if (!playSessionId.equals(sessionId)) {
                            playSessionHasChanged = true;
                            break;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // On a natural end: end tone, then release, VoicePlayNotifier and the
                    // next-voice broadcast. On interruption: immediate release without the tone,
                    // plus ChatBaseFragment.onVoicePlayStop.
                    if (!playSessionHasChanged) {
                        playWithCompletion(context, mediaPlayer, this::onPlaybackDone);
                    } else {
                        releasePlayer(mediaPlayer);

                        finishPlayback(true);

                    }
                } else {
                    // Nothing was played, so the message's playing flag is cleared at once.
                    message.playing = false;
                }

                return null;
            }

            private void onPlaybackDone(MediaPlayer player) {
                releasePlayer(player);
                finishPlayback(false);
                broadcastNextVoice(message);
            }

            // Stops and releases the current player, waits 500 ms, then creates and starts a new
            // one on the same path. The caller must keep the returned player because the old one
            // is released.
            private MediaPlayer restartIfStopped(String path, MediaPlayer mediaPlayer) {
                if (stopRequested) {
                    mediaPlayer.stop();
                    mediaPlayer.release();

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mediaPlayer = createPlayer(path);
                    stopRequested = false;
                }

                return mediaPlayer;
            }

            private void broadcastNextVoice(VoiceChatMessage message) {
                // Local broadcast carrying the finished VoiceChatMessage, delivered only inside
                // this app's process.
                Intent intent = new Intent("plaing_next_voice");
                intent.putExtra("stop_playing_voice_content", message);
                LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
            }

            // VoicePlayNotifier is told on both end paths; ChatBaseFragment.onVoicePlayStop is
            // called only when stopPlayback is true, which means interrupted.
            private void finishPlayback(boolean stopPlayback) {
                VoicePlayNotifier.onPlaybackEnd();
                if (stopPlayback) {
                    notifyPlaybackEnded();
                }
            }

            // Besides releasing the player, clears message.playing on both end paths.
            private void releasePlayer(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.release();

                message.playing = false;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playSessionId);
    }

    private static void notifyPlaybackEnded() {
        ChatBaseFragment.onVoicePlayStop();
    }

    private static void setCurrentMessage(BaseChatMessage message) {
        currentChatMessage = message;
        ChatBaseFragment.onVoicePlayStart();
    }

    /**
     * Plays the bundled R.raw.playend tone on an existing player. It stops the player if it is
     * still playing, resets it to idle, loads the resource by offset and length, prepares, starts,
     * and then attaches the completion listener.
     */
    private static void playWithCompletion(Context context, MediaPlayer mediaPlayer, PlayFinishListener listener) {
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.playend);

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // MediaPlayer allows the descriptor to be closed once setDataSource has returned.
            file.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(listener::onPlayFinish);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static MediaPlayer createPlayer(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int streamType = AudioUtils.isSpeakerMode(AtworkApplication.baseContext) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        mediaPlayer.setAudioStreamType(streamType);
        Uri uri;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // Uri.fromFile followed by getPath turns the path back into a plain file path for
            // setDataSource.
            uri = Uri.fromFile(new File(path));
            mediaPlayer.setDataSource(uri.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("error!", e.getMessage(), e);
        }

        return mediaPlayer;
    }


    interface PlayFinishListener {
        void onPlayFinish(MediaPlayer mediaPlayer);
    }


    /**
     * Deletes the in-progress recording at audioFilePath if a file still exists there.
     */
    private void deleteTempFile() {
        File file = new File(audioFilePath);
        if (file.exists()) {
            Logger.e("Audio", "temp file delete");
            file.delete();
        }
    }

    /**
     * 获取录音音量（最大振幅 / 2700），未录音时返回 -1
     *
     * @return
     */
    public static double getAmplitude() {
        // Locks on the class because recorder is static and is read from the sampler thread.
        // getMaxAmplitude reports the peak since its previous call, so each 100 ms sample covers
        // one tick; for example, a peak of 5400 gives 2.0. A value of -1 means no recorder or a
        // read error.
        synchronized (AudioPlayer.class) {
            if (recorder != null) {
                int amplitude = 0;
                try {
                    amplitude = recorder.getMaxAmplitude();
                } catch (Exception e) {
                    return -1;
                }
                return (double) amplitude / 2700.0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 录音路径/文件名
     *
     * @param filePath
     */
    private void initRecorder(String filePath, String outputPath) {
        audioFilePath = filePath;
        this.audioOutputPath = outputPath;
        // Assigned to the static field, replacing any recorder another instance set up. Only
        // configuration happens here; prepare and start are done in startRecording.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(audioFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 8000 Hz is the sampling rate the AMR-NB codec uses.
        recorder.setAudioSamplingRate(8000);
    }

    /**
     * 开始录音<br/>
     */
    public void startRecording() {
        if (recorder == null) {
            return;
        }

        // The start time is taken before prepare, so the measured length includes preparation
        // time.
        recordStartTime = System.currentTimeMillis();

        try {
            Logger.e("Audio", "prepare");
            recorder.prepare();
            Logger.e("Audio", "start");
            recorder.start();
        } catch (RuntimeException | IOException e) {
            // On failure the recorder is discarded but the code below still runs. The timeout
            // thread then finds recorder null and exits, and every sample reads -1.
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }

        // A new id makes timeout threads from earlier recordings ignore this one.
        recordId = UUID.randomUUID().toString();
        new RecordTimeoutThread(listener, recordId).start();

        try {
            startSampling();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消录音<br/>
     */
    public void cancelRecording() {
        // The temp file is removed and sampling stopped before the recorder is touched, so both
        // happen even when recorder is already null. MediaRecorder.stop throws when no valid audio
        // was captured, and the catch still releases the recorder.
        deleteTempFile();

        cancelSampling();

        if (null == recorder) {
            return;
        }

        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            if (null != recorder) {
                recorder.release();
                recorder = null;
            }
        }
    }


    /**
     * 录音完成<br/>
     */
    public synchronized void finishRecording() {
        // The null check makes every call after the first do nothing, for example the user
        // finishing and then the timeout thread. synchronized keeps those two calls from
        // interleaving.
        if (recorder == null) {
            return;
        }

        cancelSampling();

        // Clearing the error listener first means no error callback is delivered while the
        // recorder shuts down.
        recorder.setOnErrorListener(null);
        // The finally block moves the in-progress file to audioOutputPath whether or not stop
        // succeeded.
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        } finally {
            //文件改名
            FileMoveUtil.moveFile(audioFilePath, audioOutputPath);
        }

        recordStopTime = System.currentTimeMillis();
        // Integer division truncates: 999 ms gives 0, which counts as too short and deletes both
        // files, while 1500 ms gives 1.
        int recordTime = (int) ((recordStopTime - recordStartTime) / 1000);
        if (recordTime < 1) {
            deleteTempFile();
            new File(audioOutputPath).delete();
            listener.onTooShort();
        } else {
            // Capped at 60 s to match the timeout thread, which finishes the recording at about 60
            // s; 61 s would be reported as 60.
            recordTime = recordTime > 60 ? 60 : recordTime;
            //判断录音是否无效
            if (!isRecordingInvalid(audioOutputPath)) {
                // When isRecordingInvalid returns true, no listener method is called from here.
                listener.onRecordFinished(msgId, recordTime);
            }
        }
    }

    /**
     * Samples every 100 ms starting 100 ms in. On the tenth tick, when time reaches 1000, it
     * checks the in-progress file, reports onSilentRecord if the check fails, and cancels itself,
     * so only about the first second is sampled.
     */
    private void startSampling() {
        if (!scheduler.isShutdown()) {
            timerFuture = scheduler.scheduleAtFixedRate(new Runnable() {
                // Counter in milliseconds that belongs to this runnable; each tick adds 100.
                int time = 0;

                @Override
                public void run() {
                    time += 100;
                    double amplitude = getAmplitude();
                    File file = new File(audioFilePath);
                    Logger.e("record", "record  file size -> " + file.length());
                    amplitudes.add(amplitude);
                    fileSizes.add(file.length());
                    if (1000 <= time) {
                        if (isRecordingInvalid(audioFilePath)) {
                            listener.onSilentRecord();
                        }
                        cancelSampling();
                    }
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * A recording counts as invalid if its file is missing or empty, if every sampled amplitude is
     * 0 (no samples at all also counts, and -1 counts as non-zero), or if consecutive non-zero
     * file sizes never change.
     */
    private boolean isRecordingInvalid(String filePath) {
        File voiceFile = new File(filePath);
        if (!voiceFile.exists() || 0 == voiceFile.length()) {
            return true;
        }

        boolean allAmplitudeIsZero = true;
        for (double amp : amplitudes) {
            if (0 != amp) {
                allAmplitudeIsZero = false;
                break;
            }
        }
        if (allAmplitudeIsZero) {
            return allAmplitudeIsZero;
        }

        boolean allFileSizesAreEqual = true;
        // Zero sizes only reset the comparison anchor. For example, sizes [0, 320, 320] stay equal
        // and return true, while [0, 320, 640] reaches 320 != 640 and returns false.
        long lastSize = 0;
        for (long size : fileSizes) {
            if (0 == size || 0 == lastSize) {
                lastSize = size;
                continue;
            }
            if (lastSize != size) {
                allFileSizesAreEqual = false;
                break;
            }
        }
        return allFileSizesAreEqual;
    }

    public void cancelSampling() {
        // timerFuture is null until startSampling runs. cancel(true) interrupts the task if it is
        // running, and the task calls this on itself after its tenth tick.
        if (null != timerFuture) {
            timerFuture.cancel(true);
        }
    }

    /**
     * 录音监听<br/>
     */
    public interface RecordCallback {

        /**
         * 录音超时
         */
        void timeout();


        /**
         * 录音时间太短
         */
        void onTooShort();

        /**
         * msgId is the id this instance passed to VoiceChatMessage.getAudioPath for the output
         * file; recordTime is in whole seconds from 1 to 60.
         */
        void onRecordFinished(String msgId, int recordTime);

        /**
         * 录音无效
         */
        void onSilentRecord();

    }

    public void setListener(RecordCallback listener) {
        // Must be set before a recording is finished or sampled, because finishRecording and the
        // sampler call the listener without a null check.
        this.listener = listener;
    }


    /**
     * 录音监听的线程<br/>
     */
    public class RecordTimeoutThread extends Thread {

        /**
         * Captured when the thread is created, so a later setListener does not change who receives
         * timeout(); finishRecording still uses the outer field.
         */
        private RecordCallback listener;
        private String recordId;

        public RecordTimeoutThread(RecordCallback listener, String recId) {
            this.listener = listener;
            this.recordId = recId;
        }

        @Override
        public void run() {
            // Waits 55 s, then sends timeout() as a warning if the same recording is still
            // running. After 5 more seconds, if it is still the same recording, it finishes it,
            // which gives a 60 s limit.
            try {
                Thread.sleep(55 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (null == recorder) {
                return;
            }

            // A newer startRecording has changed the static id, so this stale thread quits.
            if (!recordId.equals(AudioPlayer.recordId)) {
                return;
            }

            if (null != listener) {
                listener.timeout();
            }

            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (null == recorder || !recordId.equals(AudioPlayer.recordId)) {
                return;
            }

            finishRecording();
        }
    }
}
