/*
 * Holds one MediaPlayer at a time on this view's surface. play releases any earlier player, opens
 * the path and prepares it in the background, and the player starts once prepared. The surface
 * callbacks track whether the surface exists and attach or detach the player's display, so play
 * may run before the surface is created and the picture attaches when it is.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays a video file with Android's MediaPlayer on its own surface. The listener hears when the
 * video ends; release stops it and frees the player.
 */
public class MoviePlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayer mMediaPlayer;

    private boolean mSurfaceReady;

    public MoviePlayerView(Context context) {
        this(context, null);
    }

    public MoviePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Plays the file at path from its start; false when it can't be opened. */
    public boolean play(String path, OnPlayFinishListener listener) {
        // Frees the previous player first, so starting a new video stops the one before.
        release();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            if (mSurfaceReady) {
                player.setDisplay(getHolder());
            }
            player.setOnCompletionListener(mp -> {
                if (null != listener) {
                    listener.onPlayFinish();
                }
            });
            player.setOnPreparedListener(MediaPlayer::start);
            // Stored before prepareAsync so a release during preparation frees this player;
            // isPlaying stays false until onPrepared starts it.
            mMediaPlayer = player;
            player.prepareAsync();
            return true;
        } catch (IOException | RuntimeException e) {
            // A bad path or state throws during setup; the half-built player is freed and the
            // field cleared, so the view holds no player.
            player.release();
            mMediaPlayer = null;
            return false;
        }
    }

    public boolean isPlaying() {
        return null != mMediaPlayer && mMediaPlayer.isPlaying();
    }

    public void release() {
        if (null != mMediaPlayer) {
            MediaPlayer player = mMediaPlayer;
            // The field is cleared before stopping, so isPlaying reports false at once; stop
            // throws when the player has not reached a state that allows it, e.g. during
            // prepareAsync.
            mMediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            player.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (null != mMediaPlayer) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (null != mMediaPlayer) {
            // Detaching keeps the player from drawing to a gone surface; surfaceCreated attaches
            // it again.
            mMediaPlayer.setDisplay(null);
        }
    }

    /** The video played to its end. */
    public interface OnPlayFinishListener {
        void onPlayFinish();
    }
}
