/*
 * Keeps one process-wide instance that switches audio output between earpiece and speaker and
 * later undoes it, plus a static helper that takes or releases transient music audio focus. Each
 * switch records the current audio mode and a speakerphone flag before changing the route.
 * restoreMusic applies them only when both were recorded, then clears them, so it only has an
 * effect after a switch call.
 */
package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.media.AudioManager;

import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.utils.AudioUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;

public class MusicMuteManager {

    private static MusicMuteManager instance;

    private static final Object sLock = new Object();

    /**
     * -1 and null mean nothing is saved; restoreMusic checks both before touching audio.
     */
    private int savedMode = -1;
    private Boolean savedMuted = null;

    public static MusicMuteManager getInstance() {
        if (null == instance) {
            synchronized (sLock) {
                if (null == instance) {
                    instance = new MusicMuteManager();
                }
            }
        }
        return instance;
    }

    /**
     * 切换到听筒
     */
    public void switchToEarpiece(final Context context) {
        // restoreMusic later passes this flag to setSpeakerphoneOn, so restoring after an earpiece
        // switch leaves speakerphone off.
        savedMuted = false;
        savedMode = AudioUtils.getAudioMode(context);
        AudioUtils.setEarpieceMode(context);
    }

    /**
     * 打开扬声器
     */
    public void switchToSpeaker(final Context context) {
        // After a speaker switch, the restore turns speakerphone on.
        savedMuted = true;
        savedMode = AudioUtils.getAudioMode(context);
        AudioUtils.setSpeakerMode(context);
    }

    /**
     * 恢复扬声器状态，并将音频模式重置为普通模式
     */
    public void restoreMusic(final Context context) {
        if (-1 != savedMode && null != savedMuted) {
            AudioUtils.setSpeakerphoneOn(context, savedMuted);
            AudioUtils.setAudioMode(context, 0);
        }

        clear();
    }

    public void toggleMusic(final Context context) {
        // The route follows the user's earpiece preference held in AgreementSettings.
        if (AgreementSettings.getInstance().isEarpieceMode(context)) {
            switchToEarpiece(context);
        } else {
            switchToSpeaker(context);
        }
    }

    /**
     * With mute true, this requests transient gain on STREAM_MUSIC with no listener so other
     * players are asked to pause; with mute false, it abandons that focus. It returns true only
     * when the result equals AUDIOFOCUS_REQUEST_GRANTED.
     */
    public static boolean setMusicPaused(Context context, boolean mute) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean result = false;

        if (mute) {
            result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT));
        } else {
            result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.abandonAudioFocus(null));
        }

        Logger.e("audio", "pauseMusic mute=" + mute + " result=" + result);
        return result;
    }


    public void clear() {

        savedMode = -1;
        savedMuted = null;

    }
}
