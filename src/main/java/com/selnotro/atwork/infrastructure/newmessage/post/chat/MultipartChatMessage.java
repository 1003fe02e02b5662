package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * Several messages forwarded together as one; a file inside it is keyed by both delivery ids.
 */
public class MultipartChatMessage extends ChatPostMessage {
}
