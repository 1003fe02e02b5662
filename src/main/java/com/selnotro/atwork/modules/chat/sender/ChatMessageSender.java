package com.selnotro.atwork.modules.chat.sender;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ServeEventChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.Collections;
import java.util.UUID;

/**
 * Sends a message: stores it as sending, shows it in its session, posts it to the server and
 * stores the outcome (sent, or not sent for a resend).
 */
public class ChatMessageSender {

    /** Fills the envelope of a new message from the login user to the session's other party. */
    public static <T extends ChatPostMessage> T prepare(T message, Session session) {
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
        message.to = session.identifier;
        message.mToName = session.name;
        message.mOrgId = session.orgId;
        message.mToType = SessionType.Discussion == session.type ? ParticipantType.Discussion
                : SessionType.Service == session.type ? ParticipantType.App : ParticipantType.User;
        return message;
    }

    public static TextChatMessage newTextMessage(Session session, String text) {
        TextChatMessage message = prepare(new TextChatMessage(), session);
        message.text = text;
        return message;
    }

    public static void sendMessage(ChatPostMessage message) {
        message.chatStatus = ChatStatus.Sending;
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(message));
        MessageCache.getInstance().addMessage(message.to, message);
        SessionManager.getInstance().updateWithMessage(message);
        ChatRefresher.refresh();
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = MessageApi.sendMessage(AtworkApplication.baseContext, toJson(message));
            message.chatStatus = result.isRequestSuccess() ? ChatStatus.Sended : ChatStatus.Not_Send;
            BaseMessageDao.getInstance().updateMessage(message);
            SessionManager.getInstance().updateSendStatus(message);
            ChatRefresher.refresh();
        });
    }

    /** The message as the server takes it: envelope, kind and body. */
    public static JsonObject toJson(ChatPostMessage message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.deliveryId);
        json.addProperty("to", message.to);
        json.addProperty("to_type", message.mToType.name().toUpperCase());
        json.addProperty("org_id", message.mOrgId);
        JsonObject body = new JsonObject();
        if (null != message.source) {
            body.addProperty("source", message.source);
        }
        if (message.isBurn()) {
            JsonObject burn = new JsonObject();
            burn.addProperty("duration", message.mBurnInfo.mDuration);
            body.add("burn_info", burn);
        }
        if (message instanceof TextChatMessage) {
            json.addProperty("type", "TEXT");
            body.addProperty("content", ((TextChatMessage) message).text);
        } else if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage) {
            com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage share = (com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage) message;
            json.addProperty("type", "SHARE");
            body.addProperty("share_type", share.mShareType.name());
            body.add("article", new com.google.gson.Gson().toJsonTree(share.mArticleItem));
        } else if (message instanceof ServeEventChatMessage) {
            json.addProperty("type", ServeEventChatMessage.TYPE);
            body.addProperty("event_value", ((ServeEventChatMessage) message).mEventValue);
        } else if (message instanceof RedEnvelopeChatMessage) {
            RedEnvelopeChatMessage envelope = (RedEnvelopeChatMessage) message;
            json.addProperty("type", RedEnvelopeChatMessage.TYPE);
            body.addProperty("transaction_id", envelope.mTransactionId);
            body.addProperty("remark", envelope.mRemark);
            body.addProperty("rule", envelope.mRedEnvelopeRule.name());
            body.addProperty("amount", envelope.mAmount);
            body.addProperty("count", envelope.mCount);
        }
        json.add("body", body);
        return json;
    }
}
