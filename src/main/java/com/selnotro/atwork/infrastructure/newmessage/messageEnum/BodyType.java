package com.selnotro.atwork.infrastructure.newmessage.messageEnum;

/**
 * The kind of a chat message's body.
 */
public enum BodyType {
    Text, Image, Voice, File, Share, Event
}
