package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Several messages forwarded together as one; a file inside it is keyed by both delivery ids.
 */
public class MultipartChatMessage extends ChatPostMessage {

    /** The messages forwarded together, in order. */
    public List<ChatPostMessage> mMessages = new ArrayList<>();
}
