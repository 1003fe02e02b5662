/*
 * Holds a text message's content, its @-mentions and its translation state.
 * getTextChatMessageFromJson fills the text from body.content and the mentions from body.at_users
 * and body.at_all. newSendTextMessage builds an outgoing text from the login user, with optional
 * burn-after-reading. isAtMe checks the mention fields against the current user, and setAtUsers
 * and setAtAll overwrite them before sending.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A text message, with its translation state when the user asked for one.
 */
public class TextChatMessage extends ChatPostMessage {

    public String text;

    private boolean mTranslateStatusVisible;

    private boolean mTranslating;

    private String mTranslatedResult;

    private String mTranslatedLanguage;

    public static TextChatMessage getTextChatMessageFromJson(Map<String, Object> m) {
        TextChatMessage message = new TextChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.text = getString(body, "content");
        // at_users is copied only when it is a List, so a missing body or a value of another kind
        // leaves mAtUserIds empty.
        if (null != body && body.get("at_users") instanceof List) {
            message.mAtUserIds.addAll((List<String>) body.get("at_users"));
        }
        // Only a real Boolean true counts, so a missing key, null or the string "true" all give
        // false.
        message.mAtAll = null != body && Boolean.TRUE.equals(body.get("at_all"));
        return message;
    }

    public boolean isTranslateStatusVisible() {
        return mTranslateStatusVisible;
    }

    public boolean isTranslating() {
        return mTranslating;
    }

    public String getTranslatedResult() {
        return mTranslatedResult;
    }

    public String getTranslatedLanguage() {
        return mTranslatedLanguage;
    }

    @Override
    public String getSessionShowTitle() {
        return text;
    }

    /** The users this text mentions (@), and whether it mentions everyone. */
    public List<String> mAtUserIds = new ArrayList<>();

    public boolean mAtAll;

    /**
     * Returns true as soon as mAtAll is set or any listed id is the current user. An empty list
     * without mAtAll gives false.
     */
    public boolean isAtMe(Context context) {
        if (mAtAll) {
            return true;
        }
        for (String userId : mAtUserIds) {
            if (User.isCurrentUser(context, userId)) {
                return true;
            }
        }
        return false;
    }

    /** 0: plain text; 1: the text @-mentions users (mAtUserIds, mAtAll). */
    public int textType;

    public void setAtUsers(List<UserHandleInfo> users) {
        // Clearing first makes the call replace the earlier mentions instead of appending to them,
        // so calling it twice with the same users leaves no duplicates.
        mAtUserIds.clear();
        mAtUserIds.addAll(UserHandleInfo.toUserIdList(users));
    }

    public void setAtAll(boolean atAll) {
        mAtAll = atAll;
    }

    /**
     * A text the login user sends to to; burn: it burns burnDuration ms after it is read.
     */
    public static TextChatMessage newSendTextMessage(Context context, String text, String to, String toDomain,
                                                     com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String orgId, String source,
                                                     boolean burn, long burnDuration, long expireTime, String bingCreatorId) {
        // The sender is always the login user, read synchronously, not a parameter of this method.
        User user = AtworkApplication.getLoginUserSync();
        TextChatMessage message = newSendMessage(new TextChatMessage(), user, to, toType, toDomain,
                com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType.Text);
        message.text = text;
        message.mOrgId = orgId;
        message.source = source;
        // Without burn, no BurnInfo is attached here and burnDuration is ignored.
        if (burn) {
            message.mBurnInfo = new BurnInfo();
            message.mBurnInfo.mDuration = burnDuration;
        }
        return message;
    }
}
