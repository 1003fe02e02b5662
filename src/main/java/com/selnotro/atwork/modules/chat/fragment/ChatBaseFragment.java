package com.selnotro.atwork.modules.chat.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.support.BaseFragment;

/**
 * Base of the chat screens: voice playback start and stop are announced to them (local
 * broadcast), so the playing bubble can be redrawn.
 */
public class ChatBaseFragment extends BaseFragment {

    public static final String ACTION_VOICE_PLAY_START = "VOICE_PLAY_START";

    public static final String ACTION_VOICE_PLAY_STOP = "VOICE_PLAY_STOP";

    public static void onVoicePlayStart() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_VOICE_PLAY_START));
    }

    public static void onVoicePlayStop() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_VOICE_PLAY_STOP));
    }
}
