package com.selnotro.atwork.infrastructure.model;

import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;

import java.io.Serializable;

/**
 * One row of the sessions list: a conversation with its last message, unread count and marks.
 * Two sessions are equal when they have the same identifier.
 */
public class Session implements Serializable {

    public String identifier;

    public SessionType type = SessionType.User;

    public String name;

    public String orgId;

    public String mDomainId;

    public String lastMessageText;

    /** Envelope id of the message lastMessageText shows. */
    public String lastMessageId;

    public ShowType lastMessageShowType = ShowType.Text;

    public ChatStatus lastMessageStatus = ChatStatus.Sended;

    public long lastTimestamp;

    public String draft;

    public NewMessageType newMessageType = NewMessageType.Num;

    public String newMessageIcon;

    public int unread;

    public boolean top;

    public int getUnreadNum() {
        return unread;
    }

    public boolean isMeeting() {
        return SessionType.Meeting == type;
    }

    public boolean isTop() {
        return top;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Session && null != identifier && identifier.equals(((Session) o).identifier);
    }

    @Override
    public int hashCode() {
        return null == identifier ? 0 : identifier.hashCode();
    }

    /** How the last message is shown in the list. */
    public enum ShowType {
        Text, At, Emergency, RedEnvelope, Audio
    }

    /** How unread messages are marked: a count, a red dot, or an icon. */
    public enum NewMessageType {
        Num, RedDot, Icon
    }

    /** Where opening the session leads (a web page, the mail); null for a chat. */
    public EntryType entryType;

    public enum EntryType {
        To_URL,
        To_K9Email
    }

    /** The page a light app's session opens (its MOBILE address). */
    public String mobileUrl;

    /** The app of this session may not be set on top. */
    public boolean mNoSetTop;

    public boolean isNoSetTop() {
        return mNoSetTop;
    }
}
