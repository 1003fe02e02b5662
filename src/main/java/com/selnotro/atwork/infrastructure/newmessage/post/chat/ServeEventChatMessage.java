/*
 * Builds the outgoing event message for a service app menu click. newEventChatMessage stamps a new
 * random id and the current time, and sets the type to EVENT. It copies the event value,
 * addressing, organization and display fields the caller passes. The session title is empty, so
 * the event adds no preview text.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.UUID;

/**
 * A click on a service app's menu, sent to the app as an event with the menu's key.
 */
public class ServeEventChatMessage extends ChatPostMessage {

    public static final String TYPE = "EVENT";

    /** The menu's key the app acts on. */
    public String mEventValue;

    public BodyType mBodyType;

    public String mDisplayAvatar;

    public String mDisplayName;

    public static ServeEventChatMessage newEventChatMessage(String eventValue, BodyType bodyType, String from, String to,
                                                           ParticipantType fromType, ParticipantType toType, String fromDomain,
                                                           String toDomain, String orgId, String myAvatar, String myName,
                                                           String displayAvatar, String displayName) {
        ServeEventChatMessage message = new ServeEventChatMessage();
        // A fresh random UUID on each call, so two clicks on the same menu give two distinct
        // messages.
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.mType = TYPE;
        message.mEventValue = eventValue;
        message.mBodyType = bodyType;
        message.from = from;
        message.to = to;
        message.mFromType = fromType;
        message.mToType = toType;
        message.mFromDomain = fromDomain;
        message.mToDomain = toDomain;
        message.mOrgId = orgId;
        message.mMyAvatar = myAvatar;
        message.mMyName = myName;
        message.mDisplayAvatar = displayAvatar;
        message.mDisplayName = displayName;
        // The receiver's name reuses displayName, so it always equals the display name given for
        // the app.
        message.mToName = displayName;
        return message;
    }

    @Override
    public String getSessionShowTitle() {
        // An empty string rather than null, so the event shows no preview text in the session.
        return "";
    }
}
