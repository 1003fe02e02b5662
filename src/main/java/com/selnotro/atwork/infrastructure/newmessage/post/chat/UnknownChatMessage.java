package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A message of a kind this version does not know; shown as a placeholder.
 */
public class UnknownChatMessage extends ChatPostMessage {
}
