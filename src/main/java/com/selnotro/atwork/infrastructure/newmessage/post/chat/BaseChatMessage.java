package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A message that can be played: a voice recording, with whether it is playing now.
 */
public abstract class BaseChatMessage extends ChatPostMessage implements VoiceMedia {

    public transient boolean playing = false;
}
