package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A shared article, business card or organization invitation sent as a message. (Provisional:
 * only the share kinds; the message itself is the chat area's.)
 */
public class ShareChatMessage {

    public enum ShareType {
        BusinessCard, OrgInviteBody
    }
}
