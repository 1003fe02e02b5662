/*
 * Tracks which messages of a session are pending emergency ones by storing just a delivery id and
 * a session id per row. addMessage and removeMessages maintain these rows, and hasMessages checks
 * whether a session has any. queryMessages maps the stored ids to full messages through
 * BaseMessageDao, so the message bodies themselves are read from there, not from this table.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.EmergencyMessageTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The emergency messages of each session that still wait for confirmation.
 */
public class EmergencyMessageDao extends BaseDao {

    private static final EmergencyMessageDao sInstance = new EmergencyMessageDao();

    public static EmergencyMessageDao getInstance() {
        return sInstance;
    }

    public boolean addMessage(String sessionId, ChatPostMessage message) {
        ContentValues values = new ContentValues();
        values.put("delivery_id_", message.deliveryId);
        values.put("session_id_", sessionId);
        // Replace-on-conflict lets the same delivery be added again without an error; -1 marks a
        // failed insert.
        return -1 != getDatabase().insertWithOnConflict(EmergencyMessageTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean removeMessages(List<String> deliveryIds) {
        // Each id is deleted on its own with no transaction, and ids without a row delete nothing.
        for (String deliveryId : deliveryIds) {
            getDatabase().delete(EmergencyMessageTable.TABLE_NAME, "delivery_id_ = ?", new String[]{deliveryId});
        }
        // Always true, whatever number of rows the deletes removed.
        return true;
    }

    public boolean hasMessages(String sessionId) {
        // The limit "1" stops the query at the first row, so moveToFirst is true exactly when the
        // session has a pending row.
        Cursor cursor = getDatabase().query(EmergencyMessageTable.TABLE_NAME, new String[]{"delivery_id_"}, "session_id_ = ?", new String[]{sessionId}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The pending emergency messages of a session, oldest first. */
    public List<ChatPostMessage> queryMessages(Context context, String sessionId) {
        List<ChatPostMessage> messages = new ArrayList<>();
        Cursor cursor = getDatabase().query(EmergencyMessageTable.TABLE_NAME, new String[]{"delivery_id_"}, "session_id_ = ?", new String[]{sessionId}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Each stored id is resolved to a full message; an id whose message is not found
                // yields null and is dropped, so the list can be shorter than the pending rows.
                ChatPostMessage message = BaseMessageDao.getInstance().queryMessage(context, sessionId, cursor.getString(0));
                if (null != message) {
                    messages.add(message);
                }
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
