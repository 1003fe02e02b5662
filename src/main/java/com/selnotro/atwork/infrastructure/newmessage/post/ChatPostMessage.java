package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.utils.DateUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * A chat message shown in a conversation. Besides the envelope it carries the per-kind body
 * (subclasses), the burn-after-reading rule, the emergency flag, and the undo / hide marks a
 * recall or hide event sets on it.
 */
public class ChatPostMessage extends PostTypeMessage implements Comparable<ChatPostMessage> {

    /** Selected in multi-select mode. */
    public transient boolean select = false;

    /** Where the message came from (shown above the bubble); null for none. */
    public String source;

    /** Set when the message is an emergency message. */
    public EmergencyInfo mEmergencyInfo;

    /** Set when the message burns after reading. */
    public BurnInfo mBurnInfo;

    /** Set when the sender recalled the message. */
    public boolean mUndo = false;

    /** Set when the receiver hid the message. */
    public boolean mHide = false;

    /** Reads the envelope and the fields every chat body has. */
    public void initChatTypeMessageValue(Map<String, Object> m) {
        initPostTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        if (null == body) {
            return;
        }
        source = getString(body, "source");
        if (body.containsKey("emergency_info")) {
            Map<String, Object> emergency = (Map<String, Object>) body.get("emergency_info");
            mEmergencyInfo = new EmergencyInfo();
            mEmergencyInfo.mPlanId = getString(emergency, "plan_id");
            mEmergencyInfo.mConfirmed = getBoolean(emergency, "confirmed");
        }
        if (body.containsKey("burn_info")) {
            Map<String, Object> burn = (Map<String, Object>) body.get("burn_info");
            mBurnInfo = new BurnInfo();
            mBurnInfo.mReadTime = getLong(burn, "read_time");
            mBurnInfo.mDuration = getLong(burn, "duration");
        }
    }

    public boolean isUndo() {
        return mUndo;
    }

    public boolean isHide() {
        return mHide;
    }

    public boolean isBurn() {
        return null != mBurnInfo;
    }

    /** A burn message expires its duration after it was read; an unread one never does. */
    public boolean isExpired() {
        if (!isBurn() || 0 >= mBurnInfo.mReadTime) {
            return false;
        }
        return DateUtils.getCurrentTimeMillis() > mBurnInfo.mReadTime + mBurnInfo.mDuration;
    }

    public boolean isEmergency() {
        return null != mEmergencyInfo;
    }

    public boolean isEmergencyConfirmed() {
        return isEmergency() && mEmergencyInfo.mConfirmed;
    }

    public void setEmergencyConfirm() {
        if (null != mEmergencyInfo) {
            mEmergencyInfo.mConfirmed = true;
        }
    }

    /** The key a message is known by in lists and caches. */
    public String getKeyId() {
        return deliveryId;
    }

    /** The media id of a message with media; none for a plain message. */
    public String getMediaId() {
        return null;
    }

    /** The text a session shows for this message as its last message. */
    public String getSessionShowTitle() {
        return "";
    }

    public static class EmergencyInfo implements Serializable {
        public String mPlanId;
        public boolean mConfirmed;
    }

    public static class BurnInfo implements Serializable {
        /** When the receiver read the message; 0 while unread. */
        public long mReadTime;
        /** How long the message lives after being read, in ms. */
        public long mDuration;
    }

    /** The sender's avatar and name as the login user's own outgoing message shows them. */
    public String mMyAvatar;

    public String mMyName;

    /** Fills the envelope of a new message from user to to: a fresh id, the time now, status Sending. */
    protected static <T extends ChatPostMessage> T newSendMessage(T message, User user, String to,
                                                                  com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain,
                                                                  com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType bodyType) {
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = DateUtils.getCurrentTimeMillis();
        if (null != user) {
            message.from = user.mUserId;
            message.mFromDomain = user.mDomainId;
            message.mFromName = user.mName;
            message.mMyName = user.mName;
            message.mMyAvatar = user.mAvatar;
        }
        message.to = to;
        message.mToType = toType;
        message.mToDomain = toDomain;
        message.chatStatus = ChatStatus.Sending;
        message.read = ReadStatus.AbsolutelyRead;
        return message;
    }

    /** Messages order by delivery time, earliest first. */
    @Override
    public int compareTo(ChatPostMessage other) {
        return DateUtils.compare(deliveryTime, other.deliveryTime);
    }
}
