package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A voice recording a message carries: the key it is stored locally under and its media id on
 * the server.
 */
public interface VoiceMedia {

    String getKeyId();

    String getMediaId();
}
