/*
 * Each call fetches the AudioManager system service from the given context and reads or sets its
 * mode or speakerphone state. setSpeakerMode and setEarpieceMode each pair one mode with a speaker
 * setting.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's audio routing: speaker or earpiece.
 */
public class AudioUtils {

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isSpeakerMode(Context context) {
        return audioManager(context).isSpeakerphoneOn();
    }

    public static int getAudioMode(Context context) {
        return audioManager(context).getMode();
    }

    public static void setAudioMode(Context context, int mode) {
        audioManager(context).setMode(mode);
    }

    public static void setSpeakerphoneOn(Context context, boolean on) {
        audioManager(context).setSpeakerphoneOn(on);
    }

    public static void setSpeakerMode(Context context) {
        // Speaker output uses the normal mode with the speakerphone turned on.
        setAudioMode(context, AudioManager.MODE_NORMAL);
        setSpeakerphoneOn(context, true);
    }

    public static void setEarpieceMode(Context context) {
        // Earpiece output uses the in-communication mode with the speakerphone turned off.
        setAudioMode(context, AudioManager.MODE_IN_COMMUNICATION);
        setSpeakerphoneOn(context, false);
    }
}
