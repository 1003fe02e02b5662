package com.selnotro.atwork.infrastructure.newmessage.messageEnum;

/**
 * Who sends or receives a message: a user, a discussion, a service app or a bing.
 */
public enum ParticipantType {
    User, Discussion, App, Bing;

    /** The type named in a message's JSON ("USER", "DISCUSSION", "APP", "BING"); User when unknown. */
    public static ParticipantType toParticipantType(String name) {
        for (ParticipantType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return User;
    }
}
