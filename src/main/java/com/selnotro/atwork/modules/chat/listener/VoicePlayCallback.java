package com.selnotro.atwork.modules.chat.listener;

/**
 * Start and end of a voice clip's playback.
 */
public interface VoicePlayCallback {

    void onPlayStart();

    void onPlayEnd();
}
