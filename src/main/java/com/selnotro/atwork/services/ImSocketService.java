/*
 * Runs the message connection as one static, process-wide loop. openConnection starts a daemon
 * thread that loads the domain settings once and then calls pollOnce again and again. Each poll
 * asks for items after the sequence number saved for the login user and passes each one to handle.
 * handle routes it by type to an event helper, to receiveChatMessage or to receiveBingMessage.
 * sOpen, sContext and sThread are read and written under the class lock, and each thread checks
 * isCurrent so a replaced or closed loop stops.
 */
package com.selnotro.atwork.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeGrabNoticeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ESpaceChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeRollbackNoticeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.user.UserSettingsChangedUserNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.article.BurnMessageHelper;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.article.EmergencyMessageHelper;
import com.selnotro.atwork.modules.chat.article.HiddenMessageHelper;
import com.selnotro.atwork.modules.chat.article.UndoMessageHelper;
import com.selnotro.atwork.modules.chat.fragment.SessionInvalidTypeHelper;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.services.receivers.ServerTimeReceiver;
import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.db.service.dao.P2PReceiptDao;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.manager.ChatCacheManager;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.service.BingAtMeCache;
import com.selnotro.atwork.modules.bing.service.BingMessageCache;
import com.selnotro.atwork.modules.bing.service.BingReplyCache;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The connection to the server over which new messages and notices arrive: a long-poll loop on
 * its own thread while the user is logged in. Each arriving item goes to its handler: chat
 * messages are stored and shown in their session, recall -> UndoMessageHelper, hide ->
 * HiddenMessageHelper, read receipts -> P2PReceiptDao (read through ReceiptQueryService), emergency confirmed -> EmergencyMessageHelper,
 * user settings changed ->
 * the discussion helper setting, removed from a group or the group dismissed -> SESSION_INVALID.
 * Burn-after-reading messages already expired are dropped.
 */
public class ImSocketService {

    /**
     * A Gson type token, so each arriving item is parsed as a plain map and the message classes
     * read their own fields from it.
     */
    private static final Type MAP_LIST = new TypeToken<List<Map<String, Object>>>() {}.getType();

    /**
     * The one thread allowed to poll; replacing or clearing it makes the old thread's isCurrent
     * false.
     */
    private static Thread sThread;

    /** The application the open connection belongs to; a new application instance opens its own. */
    private static Context sContext;

    /**
     * Volatile so isOpen can read it without taking the class lock.
     */
    private static volatile boolean sOpen = false;

    /** Per login user, the sequence number of the last item received on this device. */
    private static final String SP_NAME = "im_connection";

    /** Opens the connection unless it is open. */
    public static synchronized void openConnection(Context context) {
        // The application context is used so a call from any activity of the same app counts as
        // the same connection.
        final Context app = context.getApplicationContext();
        if (sOpen && app == sContext) {
            return;
        }
        // Any earlier loop is stopped before the new one starts, so two threads never poll at
        // once.
        closeConnection();
        sOpen = true;
        sContext = app;
        sThread = new Thread(() -> run(app), "im-connection");
        // A daemon thread does not keep the process alive on its own.
        sThread.setDaemon(true);
        sThread.start();
    }

    /** Closes the connection (log out, switch account). */
    public static synchronized void closeConnection() {
        sOpen = false;
        sContext = null;
        if (null != sThread) {
            // Interrupting wakes a thread that is sleeping between failed polls. A thread busy in
            // a request stops at its next isCurrent check.
            sThread.interrupt();
            sThread = null;
        }
    }

    public static boolean isOpen() {
        return sOpen;
    }

    /**
     * Synchronized because sContext is written under the class lock by openConnection and
     * closeConnection.
     */
    private static synchronized Context currentContext() {
        return sContext;
    }

    private static synchronized boolean isCurrent(Context context) {
        // A thread left from an earlier open fails this even when the context is the same, because
        // sThread now names the new thread.
        return sOpen && context == sContext && Thread.currentThread() == sThread;
    }

    private static void run(Context context) {
        // Requested once for each opened connection, before the first poll.
        DomainSettingsManager.getInstance().requestDomainSettings(context);
        // The loop ends on close, on reopen, or once the user is logged out.
        while (isCurrent(context) && LoginUserInfo.getInstance().isLogin(context)) {
            if (!pollOnce(context)) {
                try {
                    // After a failed request the thread waits one second, so a dead network does
                    // not cause a tight retry loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** One long-poll round: waits for new items and hands them on; false when the request failed. */
    static boolean pollOnce(Context context) {
        SharedPreferences received = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);
        // With no number saved for this user the poll starts from 0.
        HttpResult result = MessageApi.pollMessages(context, received.getLong(userId, 0));
        if (!result.isRequestSuccess()) {
            return false;
        }
        JsonObject reply = JsonParser.parseString(result.result).getAsJsonObject().getAsJsonObject("result");
        // The server time in the reply is passed on before any item is handled.
        ServerTimeReceiver.onServerTime(reply.get("server_time").getAsLong());
        List<Map<String, Object>> items = new Gson().fromJson(reply.get("messages"), MAP_LIST);
        for (Map<String, Object> item : items) {
            // Stopping here skips the saving of seq below, so the next connection asks again from
            // the last saved number.
            if (!isCurrent(context)) {
                return true;
            }
            handle(context, item);
        }
        // Saved only after every item is handled, so a crash partway through fetches the same
        // batch again.
        received.edit().putLong(userId, reply.get("seq").getAsLong()).apply();
        return true;
    }

    /** Hands one arriving message or notice to its handler. */
    static void handle(Context context, Map<String, Object> item) {
        // A missing type becomes the string "null", which falls through to default and is kept as
        // an unknown chat message.
        String type = String.valueOf(item.get("type"));
        switch (type) {
            case "UNDO":
                UndoMessageHelper.handleUndoMessage(UndoEventMessage.getUndoEventMessageFromJson(item));
                break;
            case "HIDE":
                HiddenMessageHelper.hideMessage(HideEventMessage.getHideEventMessageFromJson(item));
                break;
            case "RECEIPT":
                // kept once, in the receipts table; the chat reads it through ReceiptQueryService
                for (ReceiptMessage receipt : ReceiptMessage.getReceiptMessagesFromJson(item)) {
                    // Each receipt in the item is saved, and the chat is refreshed once after all
                    // of them.
                    P2PReceiptDao.getInstance().saveReceipt(receipt);
                }
                ChatRefresher.refreshChat();
                break;
            case "EMERGENCY_CONFIRMED":
                // The body is cast to a map without a check, and the session and delivery ids are
                // read from it.
                Map<String, Object> body = (Map<String, Object>) item.get("body");
                EmergencyMessageHelper.confirmEmergencyMessage(ChatPostMessage.getString(body, "session_id"), ChatPostMessage.getString(body, "delivery_id"));
                break;
            case "USER_SETTINGS_CHANGED":
                UserSettingsChangedUserNotifyMessage notice = UserSettingsChangedUserNotifyMessage.getUserSettingChangedUserNotifyMessageFromJson(item);
                // When the notice lacks user settings or chat settings, nothing is changed and the
                // sessions are not refreshed.
                if (null != notice.userSettings && null != notice.userSettings.chatSettings) {
                    AgreementSettings.getInstance().setDiscussionHelperEnabled(context, notice.userSettings.chatSettings.chatAssistantEnabled);
                    ChatRefresher.refreshSessions();
                }
                break;
            case "DISCUSSION_NOTICE":
                Map<String, Object> gone = (Map<String, Object>) item.get("body");
                // An operation of DISMISSED marks the discussion dismissed; any other value, or
                // none, counts as being removed.
                SessionInvalidTypeHelper.notifySessionInvalid(ChatPostMessage.getString(gone, "discussion_id"),
                        "DISMISSED".equals(ChatPostMessage.getString(gone, "operation")) ? SessionInvalidTypeHelper.TYPE_DISCUSSION_DISMISSED : SessionInvalidTypeHelper.TYPE_REMOVED);
                break;
            case "BING":
            case "BING_CONFIRM":
            case "BING_UNDO":
                // BingApi decides which bing class the item becomes; receiveBingMessage then
                // branches on that class.
                PostTypeMessage bing = BingApi.parseMessage(item);
                receiveBingMessage(bing);
                // the login user's bing sent from a group chat shows in that chat too
                if (bing instanceof BingPostMessage
                        && com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion == bing.mToType
                        && LoginUserInfo.getInstance().getLoginUserId(context).equals(bing.from)) {
                    receiveChatMessage(context, (ChatPostMessage) bing);
                }
                break;
            default:
                ChatPostMessage chatMessage = parseChatMessage(type, item);
                // A reply inside a bing goes to the bing stores instead of the chat, even though
                // it parsed as a chat message.
                if (chatMessage.isBingReplyType()) {
                    receiveBingMessage(chatMessage);
                } else {
                    receiveChatMessage(context, chatMessage);
                }
        }
    }

    public static ChatPostMessage parseChatMessage(String type, Map<String, Object> item) {
        // The types are checked in order, and the first match picks the parser.
        if ("TEXT".equals(type)) {
            return TextChatMessage.getTextChatMessageFromJson(item);
        }
        if ("IMAGE".equals(type)) {
            return ImageChatMessage.getImageChatMessageFromJson(item);
        }
        if ("FILE".equals(type)) {
            return FileTransferChatMessage.getFileTransferChatMessageFromJson(item);
        }
        if (MicroVideoChatMessage.TYPE.equals(type)) {
            return MicroVideoChatMessage.getMicroVideoChatMessageFromJson(item);
        }
        if ("VOICE".equals(type)) {
            return VoiceChatMessage.getVoiceChatMessageFromJson(item);
        }
        if ("TEMPLATE".equals(type)) {
            return TemplateMessage.getTemplateMessageFromJson(item);
        }
        if (ESpaceChatMessage.TYPE.equals(type)) {
            return ESpaceChatMessage.getESpaceChatMessageFromJson(item);
        }
        if ("ARTICLE".equals(type)) {
            return ArticleChatMessage.getArticleChatMessageFromJson(item);
        }
        if (RedEnvelopeChatMessage.TYPE.equals(type)) {
            return RedEnvelopeChatMessage.getRedEnvelopeChatMessageFromJson(item);
        }
        if (RedEnvelopeRollbackNoticeChatMessage.TYPE.equals(type)) {
            return RedEnvelopeRollbackNoticeChatMessage.getRollbackNoticeFromJson(item);
        }
        if ("RED_ENVELOPE_GRAB_NOTICE".equals(type)) {
            return RedEnvelopeGrabNoticeChatMessage.getRedEnvelopeGrabNoticeFromJson(item);
        }
        // Types with no parser still become a chat message, filled with the common fields by
        // initChatTypeMessageValue.
        UnknownChatMessage unknown = new UnknownChatMessage();
        unknown.initChatTypeMessageValue(item);
        return unknown;
    }

    private static void receiveChatMessage(Context context, ChatPostMessage message) {
        // The expired burn message is dropped before it reaches the database, the cache or the
        // session list.
        if (BurnMessageHelper.isExpiredBurnMessage(message)) {
            return;
        }
        String me = LoginUserInfo.getInstance().getLoginUserId(context);
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(message));
        // The cache key comes from the message and the login user id.
        MessageCache.getInstance().addMessage(BaseMessageDao.sessionIdOf(message, me), message);
        SessionManager.getInstance().updateWithMessage(message);
        ChatRefresher.refresh();
    }

    /**
     * A new bing, a reply in one, a confirmation or a recalled reply: stored (bings and replies
     * through ChatCacheManager, confirmations as the bing's receipts), then the bing screens
     * reload.
     */
    static void receiveBingMessage(PostTypeMessage message) {
        if (message instanceof BingPostMessage) {
            BingPostMessage post = (BingPostMessage) message;
            // A new bing is stored as a room with no chat list and is also added to the bing
            // message buffer.
            ChatCacheManager.getInstance().saveBingChats(CollectionUtils.toBingRoom(post), null);
            BingMessageCache.getInstance().addMessage(post);
        } else if (message instanceof BingNotifyMessage) {
            FloatWindowManager.getInstance().saveNotify((BingNotifyMessage) message, false);
        } else if (message instanceof BingUndoEventMessage) {
            FloatWindowManager.getInstance().saveUndoEvent((BingUndoEventMessage) message);
        } else if (message instanceof ChatPostMessage) {
            Context context = currentContext();
            // Once the connection is closed the context is null, so no room is found and the reply
            // is not stored.
            BingRoom room = null == context ? null : FloatWindowManager.getInstance().getBingRoom(context, message.to);
            if (null != room) {
                ChatCacheManager.getInstance().saveBingChats(room, Collections.singletonList((ChatPostMessage) message));
                // Only a text reply can count as mentioning the login user; it goes to the at-me
                // cache, and every other reply goes to the reply cache.
                boolean atMe = message instanceof TextChatMessage && ((TextChatMessage) message).isAtMe(context);
                (atMe ? BingAtMeCache.getInstance()
                        : BingReplyCache.getInstance()).addMessage((ChatPostMessage) message);
            }
        }
        // Runs after every branch, including a reply with no room, so the stores and bing screens
        // are flushed and notified on each call.
        ChatCacheManager.getInstance().flush();
        // the buffered bings and replies the login user should hear of mark their bing unread and
        // show in the new-bing banner
        BingMessageCache.getInstance().flushMessages(true);
        BingAtMeCache.getInstance().flushMessages(true);
        BingReplyCache.getInstance().flushMessages(true);
        BingManager.notifyBingChanged();
    }
}
