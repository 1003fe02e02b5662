package com.selnotro.atwork.modules.bing.util;

import android.app.Activity;
import android.view.View;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.watermark.util.WatermarkHelper;
import java.util.ArrayList;
import java.util.List;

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
    public static String formatTitle(SearchBingItem item) {
        return getContent(item.mMessage);
    }

    public static List<BingRoom> formatMessages(List<BingPostMessage> messages) {
        List<BingRoom> rooms = new ArrayList<>();
        for (BingPostMessage message : messages) {
            rooms.add(BingRoom.fromPostMessage(message));
        }
        return rooms;
    }

    /** The id of the bing a message belongs to: the post's own, or the bing a reply was sent in. */
    public static String formatMessage(ChatPostMessage message) {
        if (message instanceof BingPostMessage) {
            return ((BingPostMessage) message).mBingId;
        }
        return message.to;
    }

    /** The bing screen's mask layer carries the login user's watermark. */
    public static void setupMask(Activity activity, View maskView) {
        WatermarkHelper.showWatermark(activity, maskView, null);
    }

    /** The bing as the conversation the image viewer pages in (its id, org and sender's domain). */
    public static Session buildSessionExtra(BingRoom room) {
        Session session = new Session();
        session.identifier = room.mBingId;
        session.orgId = room.mOrgCode;
        session.mDomainId = room.fromDomain;
        return session;
    }
}
