/*
 * Drives a voice indicator that callers move between idle, recording, done and playing through its
 * public methods. Each of those methods calls setStatus to set the icons and visibility, and then
 * starts or cancels the tick. Ticks run off the UI thread and only post updates back through the
 * view's Handler. The update methods check status before they touch the time text and the progress
 * ring. recordedMillis carries the length of the last recording from startRecording into play and
 * stop.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.modules.bing.component.circleProgressBar.DonutProgress;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Circular record and playback control whose look follows Status. One single-thread scheduler,
 * shared by all instances, drives a once-per-second tick for both recording and playback, and every
 * start cancels the previous task first, so each view has at most one tick task at a time.
 */
public class BingNewVoiceRecordView extends RelativeLayout {

    private ImageView recordButton;
    private TextView timeText;
    private DonutProgress progressBar;
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ImageView deleteButton;
    private ScheduledFuture timerTask;
    private Status status = Status.STILL;
    /**
     * Length of the last recording in ms. It is the denominator for playback progress and the time
     * that stop() shows. Only startRecording, reset and the record update change it.
     */
    private int recordedMillis;
    /**
     * Counter for the running tick: seconds recorded while RECORDING, or the position reached
     * while PLAYING. Both flows set it to 0 when they start.
     */
    private int elapsedMillis;

    public BingNewVoiceRecordView(Context context) {
        super(context);
        initViews();
        setStatus(Status.STILL);
    }

    public BingNewVoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setStatus(Status.STILL);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.component_bing_new_voice_record, this);

        recordButton = (ImageView)rootView.findViewById(R.id.iv_record_status);
        timeText = (TextView)rootView.findViewById(R.id.tv_voice_time);
        progressBar = (DonutProgress)rootView.findViewById(R.id.v_circle_progress);
        deleteButton = (ImageView)rootView.findViewById(R.id.iv_delete);
    }

    public void setMainClickListener(View.OnClickListener onClickListener) {
        recordButton.setOnClickListener(onClickListener);
    }

    public void setDeleteClickListener(View.OnClickListener onClickListener) {
        deleteButton.setOnClickListener(onClickListener);
    }

    public void reset() {
        elapsedMillis = 0;
        recordedMillis = 0;
        progressBar.setProgress(0);
        setStatus(Status.STILL);
        // setStatus runs before the cancel, so an update already posted to the UI thread finds
        // status STILL and returns without drawing.
        cancelTimerTask();
    }

    public void startRecording() {
        elapsedMillis = 0;
        recordedMillis = 0;
        setStatus(Status.RECORDING);
        cancelTimerTask();
        timeText.setText(formatSeconds(0));
        progressBar.setProgress(0);
        // The first tick comes one second after start, so the text reads 0" for that first second.
        timerTask = scheduler.scheduleAtFixedRate(this::onRecordTick, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private void onRecordTick() {
        // Ticks run on the scheduler thread, and views may only be touched on the UI thread.
        // getHandler returns null while the view is not attached to a window, and then this tick
        // is dropped.
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(this::updateRecordTime);
        }
        Logger.e("recording ~~~  " + elapsedMillis);
    }

    private void updateRecordTime() {
        // A post queued before a stop, reset or mode change can still run afterward; this check
        // drops it.
        if (status != Status.RECORDING) {
            return;
        }
        elapsedMillis += 1000;
        recordedMillis = elapsedMillis;
        timeText.setText(formatSeconds(recordedMillis));
        // Progress is a percent of 60 seconds in integer math: at 30000 ms it is 100*30000/60000 =
        // 50. Past 60 s the value passed on goes above 100.
        progressBar.setProgress(100 * elapsedMillis / (60 * 1000));
    }

    public void showIdleState() {
        setStatus(Status.STILL);
        cancelTimerTask();
    }

    public void showIdleStateAfterStop() {
        setStatus(Status.STILL);
        cancelTimerTask();
    }

    /**
     * duration is in seconds and only the text uses it. recordedMillis keeps whatever the last
     * recording left, so a later play() measures progress against that.
     */
    public void showDone(int duration) {
        setStatus(Status.DONE);
        cancelTimerTask();
        progressBar.setProgress(0);
        timeText.setText(formatSeconds(duration * 1000));
    }

    public void play() {
        elapsedMillis = 0;
        setStatus(Status.PLAYING);
        cancelTimerTask();
        // There is no initial delay, so the first tick shows 0" at once. The tick does not stop on
        // its own; the caller ends playback through stop(), showDone or reset.
        timerTask = scheduler.scheduleAtFixedRate(this::onPlaybackTick, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void onPlaybackTick() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(this::updatePlaybackTime);
        }
    }

    private void updatePlaybackTime() {
        if (status != Status.PLAYING) {
            return;
        }
        // The value is shown before it is advanced. With recordedMillis 3000 the ticks show 0, 1,
        // 2 and 3 seconds at progress 0, 33, 66 and 100.
        timeText.setText(formatSeconds(elapsedMillis));
        // The zero check avoids dividing by zero when play() runs with no recorded length, such as
        // after reset.
        progressBar.setProgress(recordedMillis == 0 ? 0 : 100 * elapsedMillis / recordedMillis);
        elapsedMillis += 1000;
    }

    public void onStopClick() {
        stop();
    }

    public void stop() {
        setStatus(Status.DONE);
        cancelTimerTask();
        progressBar.setProgress(0);
        timeText.setText(formatSeconds(recordedMillis));
    }

    private void cancelTimerTask() {
        if (timerTask != null) {
            // cancel(true) also interrupts a tick that is running. Clearing the field makes a
            // second call a no-op.
            timerTask.cancel(true);
            timerTask = null;
        }
    }

    /**
     * A detached view gets no more ticks, so its task does not stay on the shared scheduler.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimerTask();
    }

    public void setStatus(BingNewVoiceRecordView.Status status) {
        this.status = status;
        if (Status.PLAYING == status) {
            recordButton.setImageResource(R.mipmap.icon_bing_voice_new_stop);
            deleteButton.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            progressBar.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.common_blue_bg));
        } else if (Status.RECORDING == status) {
            recordButton.setImageResource(R.mipmap.icon_bing_voice_new_still);
            deleteButton.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            progressBar.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.bing_new_voice_recording_green));
        } else if (Status.DONE == status) {
            // DONE leaves the ring's stroke color as the previous state set it.
            recordButton.setImageResource(R.mipmap.icon_bing_voice_new_play);
            deleteButton.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
        } else {
            // STILL hides the time and the delete button but keeps the ring visible.
            recordButton.setImageResource(R.mipmap.icon_bing_voice_new_still);
            deleteButton.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            timeText.setVisibility(GONE);
        }
    }

    public String formatSeconds(int milliSeconds) {
        // Gives whole seconds by integer division, so 1999 ms gives 1".
        return milliSeconds / 1000 + "\"";
    }

    public BingNewVoiceRecordView.Status getStatus() {
        return status;
    }

    public enum Status {
        STILL,
        RECORDING,
        DONE,
        PLAYING
    }
}
