package com.selnotro.atwork.modules.chat.article;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;

/**
 * Tells the screens that a voice message's playback ended (local broadcast).
 */
public class VoicePlayNotifier {

    public static final String ACTION_PLAYBACK_END = "VOICE_PLAYBACK_END";

    public static void onPlaybackEnd() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_PLAYBACK_END));
    }
}
