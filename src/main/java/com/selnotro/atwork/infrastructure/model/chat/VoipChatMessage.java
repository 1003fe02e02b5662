package com.selnotro.atwork.infrastructure.model.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A VoIP call's record in a chat.
 */
public class VoipChatMessage extends ChatPostMessage {
}
