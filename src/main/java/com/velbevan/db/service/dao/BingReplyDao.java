/*
 * Keeps bing replies in one SQLite table through a shared singleton instance. toValues flattens a
 * ChatPostMessage into a few query columns plus its full Gson JSON and its concrete class name.
 * The private query helper rebuilds messages by loading that class and parsing the JSON back.
 * Saves use replace-on-conflict, so a row that clashes with a stored one on the table's
 * constraints is overwritten; saveUndoMessage relies on this to rewrite recalled replies in place.
 * Every read goes through query, sorted by delivery time ascending.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.BingReplyTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the replies inside bings; a reply is sent to its bing, so its receiver is the bing id.
 */
public class BingReplyDao extends BaseDao {

    private static final BingReplyDao sInstance = new BingReplyDao();

    private final Gson mGson = new Gson();

    public static BingReplyDao getInstance() {
        return sInstance;
    }

    private ContentValues toValues(ChatPostMessage message) {
        ContentValues values = new ContentValues();
        values.put("delivery_id_", message.deliveryId);
        values.put("bing_id_", message.to);
        values.put("from_", message.from);
        values.put("delivery_time_", message.deliveryTime);
        // Only text messages fill content_; every other kind stores NULL, which never matches
        // LIKE, so searchMessages can only find text replies.
        values.put("content_", message instanceof TextChatMessage ? ((TextChatMessage) message).text : null);
        // The runtime class name lets query parse the JSON into the same subclass, such as
        // TextChatMessage, rather than into the base type.
        values.put("kind_", message.getClass().getName());
        // The whole message goes into json_, so fields without their own column, such as the undo
        // flag, still survive a round trip.
        values.put("json_", mGson.toJson(message));
        return values;
    }

    public boolean saveMessage(Context context, ChatPostMessage message) {
        // insertWithOnConflict returns -1 on failure and the row id otherwise, so true means the
        // row was written.
        return -1 != getDatabase().insertWithOnConflict(BingReplyTable.TABLE_NAME, null, toValues(message), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean saveMessages(List<ChatPostMessage> messages) {
        SQLiteDatabase db = getDatabase();
        // The transaction makes the whole batch one commit instead of one commit per message.
        db.beginTransaction();
        try {
            for (ChatPostMessage message : messages) {
                db.insertWithOnConflict(BingReplyTable.TABLE_NAME, null, toValues(message), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark, endTransaction in the finally block rolls back every insert of
            // the batch.
            db.setTransactionSuccessful();
            // True means no exception left the loop; the -1 result of a single failed insert does
            // not change it.
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public boolean deleteMessages(List<ChatPostMessage> messages) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ChatPostMessage message : messages) {
                // Each message is removed by its delivery id alone; an id with no stored row
                // deletes nothing and raises no error.
                db.delete(BingReplyTable.TABLE_NAME, "delivery_id_ = ?", new String[]{message.deliveryId});
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** The recalled replies stay, marked undone. */
    public void saveUndoMessage(BingUndoEventMessage undoEvent) {
        for (String deliveryId : undoEvent.mEnvIds) {
            // An id with no stored reply yields an empty list, so that id is passed over without
            // any write.
            List<ChatPostMessage> replies = query("delivery_id_ = ?", new String[]{deliveryId});
            for (ChatPostMessage reply : replies) {
                // Setting the flag and saving the whole message back keeps the reply in the table;
                // the flag is carried in json_ and reappears on the next query.
                reply.mUndo = true;
                saveMessage(null, reply);
            }
        }
    }

    /** The bing's replies, oldest first (a list the caller may add to). */
    public List<ChatPostMessage> queryMessages(Context context, String bingId) {
        return query("bing_id_ = ?", new String[]{bingId});
    }

    public List<ChatPostMessage> searchMessages(Context context, String keyword) {
        // The keyword is wrapped in wildcards, so "ab" binds "%ab%" and matches any content that
        // holds it.
        return query("content_ like ?", new String[]{"%" + keyword + "%"});
    }

    private List<ChatPostMessage> query(String selection, String[] args) {
        List<ChatPostMessage> messages = new ArrayList<>();
        // Passing null for the columns returns all of them; kind_ and json_ are then found by name
        // below.
        Cursor cursor = getDatabase().query(BingReplyTable.TABLE_NAME, null, selection, args, null, null, "delivery_time_ asc");
        try {
            while (cursor.moveToNext()) {
                try {
                    // The stored class name is resolved at runtime; a name that cannot be loaded
                    // raises ClassNotFoundException, and the catch below drops that row.
                    Class<?> kind = Class.forName(cursor.getString(cursor.getColumnIndexOrThrow("kind_")));
                    // The cast holds because every row was written from a ChatPostMessage by
                    // toValues.
                    messages.add((ChatPostMessage) mGson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json_")), kind));
                } catch (ClassNotFoundException e) {
                    // a row of a kind this build lacks is skipped
                }
            }
        } finally {
            // Closing in finally releases the cursor even when parsing throws.
            cursor.close();
        }
        return messages;
    }
}
