package com.velbevan.db.service.dao;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.ChatMessageTable;
import com.velbevan.db.service.schema.EmergencyMessageTable;
import com.velbevan.db.service.schema.P2PReceiptTable;

/**
 * Provisional (wt-10): only the members the settings use, until wt-5's BaseMessageDao (the chat
 * messages' DAO) is in; these are to be appended to it.
 */
public class BaseMessageDao extends BaseDao {

    private static final BaseMessageDao sInstance = new BaseMessageDao();

    public static BaseMessageDao getInstance() {
        return sInstance;
    }

    /** Deletes every stored message, with their emergency marks and read receipts, at once. */
    public boolean clearAllMessages() {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete(ChatMessageTable.TABLE_NAME, null, null);
            db.delete(EmergencyMessageTable.TABLE_NAME, null, null);
            db.delete(P2PReceiptTable.TABLE_NAME, null, null);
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
        return DatabaseUtils.queryNumEntries(getDatabase(), ChatMessageTable.TABLE_NAME);
    }
}
