package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.BaseChatMessage;

/**
 * Start and end of a voice message's playback.
 */
public interface VoicePlayListener {

    void start();

    void onPlayFinished(BaseChatMessage message);
}
