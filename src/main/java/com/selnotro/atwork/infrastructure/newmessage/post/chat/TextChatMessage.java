package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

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
        message.text = getString((Map<String, Object>) m.get("body"), "content");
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
    public java.util.List<String> mAtUserIds = new java.util.ArrayList<>();

    public boolean mAtAll;

    public boolean isAtMe(android.content.Context context) {
        if (mAtAll) {
            return true;
        }
        for (String userId : mAtUserIds) {
            if (com.selnotro.atwork.infrastructure.model.user.User.isCurrentUser(context, userId)) {
                return true;
            }
        }
        return false;
    }
}
