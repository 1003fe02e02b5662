/*
 * Stores ChatPostMessage objects of any subclass in ChatMessageTable. Each row holds the Gson
 * JSON, the class name and a few columns used for queries: delivery id, session id, time and
 * sender. Every read goes through query, which rebuilds each row as its recorded class and leaves
 * out rows whose class cannot be loaded. Undo and hide marks are read-modify-write steps: the
 * message is loaded, its flag set, and the row rewritten with update. Batch saves, batch deletes
 * and clearAllMessages each run in one transaction, so either all rows change or none do.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.ChatMessageTable;
import com.velbevan.db.service.schema.EmergencyMessageTable;
import com.velbevan.db.service.schema.P2PReceiptTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores chat messages of every kind in chat_message_: the row keeps the message's class and
 * its fields as JSON, and is read back as that class. The session of a message is the other
 * party: the receiver for messages the login user sent or a discussion got, else the sender.
 */
public class BaseMessageDao extends BaseDao {

    /** How many messages one page of a conversation holds. */
    public static final int PAGE_SIZE = 20;

    private static final BaseMessageDao sInstance = new BaseMessageDao();

    /**
     * One Gson instance serves every conversion; Gson instances can be shared between threads.
     */
    private final Gson mGson = new Gson();

    public static BaseMessageDao getInstance() {
        return sInstance;
    }

    /** The session a message belongs to, seen by the user with id loginUserId. */
    public static String sessionIdOf(ChatPostMessage message, String loginUserId) {
        // A message to a discussion is filed under the discussion id in to, whoever sent it.
        if (com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion == message.mToType) {
            return message.to;
        }
        // A message sent by the login user is filed under its receiver. For example, "me" sending
        // to "bob", seen by "me", gives "bob". A null sender falls through to the last return and
        // gives null.
        if (null != message.from && message.from.equals(loginUserId)) {
            return message.to;
        }
        return message.from;
    }

    /**
     * session_id_ is computed for whoever is logged in now, so rows are keyed as that user sees
     * the conversation.
     */
    private ContentValues toValues(ChatPostMessage message) {
        ContentValues values = new ContentValues();
        values.put("delivery_id_", message.deliveryId);
        values.put("session_id_", sessionIdOf(message, LoginUserInfo.getInstance().getLoginUserId(BaseApplication.baseContext)));
        values.put("delivery_time_", message.deliveryTime);
        values.put("from_", message.from);
        // kind_ keeps the runtime class name so fromCursor can rebuild the exact subclass. If a
        // message class is renamed, its old rows can no longer be loaded and reads skip them.
        values.put("kind_", message.getClass().getName());
        values.put("json_", mGson.toJson(message));
        return values;
    }

    /**
     * Returns null when kind_ names a class that cannot be found; query drops such rows.
     */
    private ChatPostMessage fromCursor(Cursor cursor) {
        try {
            Class<?> kind = Class.forName(cursor.getString(cursor.getColumnIndexOrThrow("kind_")));
            return (ChatPostMessage) mGson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json_")), kind);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads all columns; selection, order and limit go straight to SQLite, and a null order or
     * limit means no ordering or no limit. The cursor is closed even if reading a row throws.
     */
    private List<ChatPostMessage> query(String selection, String[] args, String order, String limit) {
        List<ChatPostMessage> messages = new ArrayList<>();
        Cursor cursor = getDatabase().query(ChatMessageTable.TABLE_NAME, null, selection, args, null, null, order, limit);
        try {
            while (cursor.moveToNext()) {
                ChatPostMessage message = fromCursor(cursor);
                if (null != message) {
                    messages.add(message);
                }
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * CONFLICT_REPLACE swaps out an existing row that clashes on a unique key instead of failing.
     * If any insert throws a RuntimeException, setTransactionSuccessful is never reached, so
     * endTransaction rolls back the whole batch and false is returned. An empty list commits
     * nothing and returns true.
     */
    public boolean saveMessages(List<ChatPostMessage> messages) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ChatPostMessage message : messages) {
                db.insertWithOnConflict(ChatMessageTable.TABLE_NAME, null, toValues(message), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Changes a stored message; one deleted meanwhile stays deleted. */
    public boolean updateMessage(ChatPostMessage message) {
        // Rewrites every column, with session_id_ computed again, of the row with this delivery
        // id. If no such row exists, update changes nothing and returns false.
        return 0 < getDatabase().update(ChatMessageTable.TABLE_NAME, toValues(message), "delivery_id_ = ?", new String[]{message.deliveryId});
    }

    public boolean insertSystemMessage(Context context, SystemChatMessage systemChatMessage) {
        // insertWithOnConflict returns -1 on failure, so false means no row was written.
        return -1 != getDatabase().insertWithOnConflict(ChatMessageTable.TABLE_NAME, null, toValues(systemChatMessage), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean deleteMessage(Context context, ChatPostMessage message) {
        // True only when at least one row with this delivery id was deleted.
        return removeMessage(message);
    }

    public boolean removeMessage(ChatPostMessage message) {
        return 0 < getDatabase().delete(ChatMessageTable.TABLE_NAME, "delivery_id_ = ?", new String[]{message.deliveryId});
    }

    /**
     * The deletes share one transaction. An id that is not stored deletes nothing but still lets
     * the batch return true.
     */
    public boolean deleteMessages(List<ChatPostMessage> messages) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ChatPostMessage message : messages) {
                db.delete(ChatMessageTable.TABLE_NAME, "delivery_id_ = ?", new String[]{message.deliveryId});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both the session and the envelope id must match. Returns null when no row matches or the
     * row's class cannot be loaded; if several rows match, the first one the cursor returns is
     * used.
     */
    public ChatPostMessage queryMessage(Context context, String sessionId, String deliveryId) {
        List<ChatPostMessage> messages = query("session_id_ = ? and delivery_id_ = ?", new String[]{sessionId, deliveryId}, null, null);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** Finds a message by envelope id in any session. */
    public ChatPostMessage queryMessage(String deliveryId) {
        List<ChatPostMessage> messages = query("delivery_id_ = ?", new String[]{deliveryId}, null, null);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * One page of a conversation in time order: the newest page when identifier is null, else the
     * page before the message whose envelope id is identifier.
     */
    public List<ChatPostMessage> queryMessages(Context context, String sessionId, String identifier) {
        // With Long.MAX_VALUE as the upper bound, the page is the newest one. An identifier not
        // found in this session also falls back to the newest page.
        long before = Long.MAX_VALUE;
        if (null != identifier) {
            ChatPostMessage anchor = queryMessage(context, sessionId, identifier);
            if (null != anchor) {
                before = anchor.deliveryTime;
            }
        }
        // Takes the PAGE_SIZE newest rows below the bound, then reverses them into time order. For
        // example, with times 1 to 50 and an anchor at 31, rows 30 down to 11 are fetched and 11
        // to 30 returned. The strict < also leaves out any message that shares the anchor's time.
        List<ChatPostMessage> messages = query("session_id_ = ? and delivery_time_ < ?", new String[]{sessionId, String.valueOf(before)},
                "delivery_time_ desc", String.valueOf(PAGE_SIZE));
        Collections.reverse(messages);
        return messages;
    }

    /** Up to limit messages from deliveredTime on, in time order. */
    public List<ChatPostMessage> queryMessagesFrom(Context context, String sessionId, long deliveredTime, int limit) {
        // Includes messages exactly at deliveredTime; limit becomes the SQL LIMIT.
        return query("session_id_ = ? and delivery_time_ >= ?", new String[]{sessionId, String.valueOf(deliveredTime)},
                "delivery_time_ asc", String.valueOf(limit));
    }

    /**
     * Runs one query per id, so results follow the order of deliveryIds; ids not stored in this
     * session are skipped.
     */
    public List<ChatPostMessage> queryMessagesByIds(Context context, String sessionId, List<String> deliveryIds) {
        List<ChatPostMessage> messages = new ArrayList<>();
        for (String deliveryId : deliveryIds) {
            ChatPostMessage message = queryMessage(context, sessionId, deliveryId);
            if (null != message) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Messages after deliveredTime in time order; with a white list, only those whose envelope id
     * it names, plus the message identifier names.
     */
    public List<ChatPostMessage> queryMessagesAfter(Context context, String sessionId, List<String> whiteList, String identifier, long deliveredTime) {
        // Includes only messages strictly after deliveredTime. A null whiteList returns them all;
        // an empty one keeps only the message named by identifier.
        List<ChatPostMessage> messages = query("session_id_ = ? and delivery_time_ > ?", new String[]{sessionId, String.valueOf(deliveredTime)},
                "delivery_time_ asc", null);
        if (null == whiteList) {
            return messages;
        }
        List<ChatPostMessage> allowed = new ArrayList<>();
        for (ChatPostMessage message : messages) {
            if (whiteList.contains(message.deliveryId) || message.deliveryId.equals(identifier)) {
                allowed.add(message);
            }
        }
        return allowed;
    }

    /** The newest messages of a session, newest first. */
    public List<ChatPostMessage> queryRecentMessages(Context context, String sessionId) {
        // Unlike queryMessages, the result is not reversed and stays newest first.
        return query("session_id_ = ?", new String[]{sessionId}, "delivery_time_ desc", String.valueOf(PAGE_SIZE));
    }

    /** Text messages of a session whose text contains keyword, newest first. */
    public List<ChatPostMessage> searchMessages(Context context, String sessionId, String keyword) {
        List<ChatPostMessage> found = new ArrayList<>();
        // Loads the whole session and filters in memory. contains is case-sensitive, an empty
        // keyword matches every text message, and recalled messages are left out.
        for (ChatPostMessage message : query("session_id_ = ?", new String[]{sessionId}, "delivery_time_ desc", null)) {
            if (message instanceof TextChatMessage && null != ((TextChatMessage) message).text
                    && ((TextChatMessage) message).text.contains(keyword) && !message.isUndo()) {
                found.add(message);
            }
        }
        return found;
    }

    /** Marks the recalled messages as undone. */
    public void saveUndoEvent(UndoEventMessage undoEventMessage) {
        // Each recalled id is looked up in every session and rewritten on its own, outside any
        // transaction; ids not stored are skipped.
        for (String envId : undoEventMessage.mEnvIds) {
            ChatPostMessage message = queryMessage(envId);
            if (null != message) {
                message.mUndo = true;
                updateMessage(message);
            }
        }
    }

    /** Marks the messages the event names as hidden. */
    public void hideMessages(HideEventMessage hideEventMessage) {
        // Works like saveUndoEvent but sets mHide; ids not stored are skipped.
        for (String envId : hideEventMessage.mEnvIds) {
            ChatPostMessage message = queryMessage(envId);
            if (null != message) {
                message.mHide = true;
                updateMessage(message);
            }
        }
    }

    // settings

    /** Deletes every stored message, with their emergency marks and read receipts, at once. */
    public boolean clearAllMessages() {
        // The deletes share one transaction, so a SQLException leaves all tables as they were and
        // returns false. The receipt table is checked first, so a database without it still
        // clears.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete(ChatMessageTable.TABLE_NAME, null, null);
            db.delete(EmergencyMessageTable.TABLE_NAME, null, null);
            if (tableExists(P2PReceiptTable.TABLE_NAME)) {
                db.delete(P2PReceiptTable.TABLE_NAME, null, null);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** How many messages are stored. */
    public long countAllMessages() {
        // Counts rows, including those whose class can no longer be loaded and which queries
        // therefore skip.
        return DatabaseUtils.queryNumEntries(getDatabase(), ChatMessageTable.TABLE_NAME);
    }
}
