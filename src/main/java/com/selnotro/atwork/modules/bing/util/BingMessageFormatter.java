package com.selnotro.atwork.modules.bing.util;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;

/**
 * Turns bing messages into the texts the bing screens show.
 */
public class BingMessageFormatter {

    /** One line for a bing or a reply: its text, or its kind in brackets. */
    public static String getContent(ChatPostMessage message) {
        if (message instanceof BingTextMessage) {
            return ((BingTextMessage) message).mContent;
        }
        if (message instanceof TextChatMessage) {
            return ((TextChatMessage) message).text;
        }
        if (message instanceof BingVoiceMessage || message instanceof VoiceChatMessage) {
            return AtworkApplication.baseContext.getString(R.string.bing_content_voice);
        }
        return AtworkApplication.baseContext.getString(R.string.bing_content_other);
    }

    /** The title of a search hit: the text of the bing or reply found. */
    public static String formatTitle(com.selnotro.atwork.infrastructure.model.bing.SearchBingItem item) {
        return getContent(item.mMessage);
    }

    public static java.util.List<com.selnotro.atwork.modules.bing.model.BingRoom> formatMessages(java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage> messages) {
        java.util.List<com.selnotro.atwork.modules.bing.model.BingRoom> rooms = new java.util.ArrayList<>();
        for (com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage message : messages) {
            rooms.add(com.selnotro.atwork.modules.bing.model.BingRoom.fromPostMessage(message));
        }
        return rooms;
    }

    /** The id of the bing a message belongs to: the post's own, or the bing a reply was sent in. */
    public static String formatMessage(ChatPostMessage message) {
        if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage) {
            return ((com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage) message).mBingId;
        }
        return message.to;
    }

    /** The bing screen's mask layer carries the login user's watermark. */
    public static void setupMask(android.app.Activity activity, android.view.View maskView) {
        com.selnotro.watermark.util.WatermarkHelper.showWatermark(activity, maskView, null);
    }

    /** The bing as the conversation the image viewer pages in (its id, org and sender's domain). */
    public static com.selnotro.atwork.infrastructure.model.Session buildSessionExtra(com.selnotro.atwork.modules.bing.model.BingRoom room) {
        com.selnotro.atwork.infrastructure.model.Session session = new com.selnotro.atwork.infrastructure.model.Session();
        session.identifier = room.mBingId;
        session.orgId = room.mOrgCode;
        session.mDomainId = room.fromDomain;
        return session;
    }
}
