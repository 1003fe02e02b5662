package com.selnotro.atwork.infrastructure.newmessage;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of every message and event the server delivers: envelope id, time, sender and receiver.
 * The server sends messages as JSON objects, read here from their map form.
 */
public class PostTypeMessage implements Serializable {

    public String deliveryId;

    public long deliveryTime;

    public String from;

    public String to;

    public ParticipantType mFromType = ParticipantType.User;

    public ParticipantType mToType = ParticipantType.User;

    public String mFromDomain;

    public String mToDomain;

    public String mOrgId;

    /** The sender's and the receiver's names, as the server gives them. */
    public String mFromName;

    public String mToName;

    /** The message's kind as the server names it ("TEXT", "UNDO", "HIDE", ...). */
    public String mType;

    public ChatStatus chatStatus = ChatStatus.Sended;

    public ReadStatus read = ReadStatus.Unread;

    /** Reads the envelope fields every message has. */
    public void initPostTypeMessageValue(Map<String, Object> m) {
        deliveryId = getString(m, "id");
        deliveryTime = getLong(m, "delivery_time");
        from = getString(m, "from");
        to = getString(m, "to");
        mFromType = ParticipantType.toParticipantType(getString(m, "from_type"));
        mToType = ParticipantType.toParticipantType(getString(m, "to_type"));
        mFromDomain = getString(m, "from_domain");
        mToDomain = getString(m, "to_domain");
        mOrgId = getString(m, "org_id");
        mType = getString(m, "type");
        mFromName = getString(m, "from_name");
        mToName = getString(m, "to_name");
    }

    public static String getString(Map<String, Object> m, String key) {
        Object value = null == m ? null : m.get(key);
        return null == value ? null : String.valueOf(value);
    }

    public static long getLong(Map<String, Object> m, String key) {
        Object value = null == m ? null : m.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return null == value ? 0 : Long.parseLong(String.valueOf(value));
    }

    public static boolean getBoolean(Map<String, Object> m, String key) {
        Object value = null == m ? null : m.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return null != value && Boolean.parseBoolean(String.valueOf(value));
    }

    /** A reply (or notice) sent in a bing: its receiver is the bing. */
    public boolean isBingReplyType() {
        return ParticipantType.Bing == mToType;
    }
}
