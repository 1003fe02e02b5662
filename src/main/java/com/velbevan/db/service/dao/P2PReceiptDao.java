/*
 * Stores read receipts of one-to-one messages, one row per message id and reader. saveReceipt
 * writes a receipt with replace-on-conflict, and queryP2PReceipt rebuilds a single ReceiptMessage
 * from its stored time.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.P2PReceiptTable;

/**
 * Stores the read receipts of one-to-one messages.
 */
public class P2PReceiptDao extends BaseDao {

    private static final P2PReceiptDao sInstance = new P2PReceiptDao();

    public static P2PReceiptDao getInstance() {
        return sInstance;
    }

    public boolean saveReceipt(ReceiptMessage receiptMessage) {
        ContentValues values = new ContentValues();
        values.put("msg_id_", receiptMessage.msgId);
        values.put("receive_from_", receiptMessage.receiveFrom);
        values.put("timestamp_", receiptMessage.timestamp);
        // A clashing stored receipt is replaced, so saving again updates its timestamp; -1 marks
        // failure.
        return -1 != getDatabase().insertWithOnConflict(P2PReceiptTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The receipt of the message deliveryId from the reader from, or null. */
    public ReceiptMessage queryP2PReceipt(String deliveryId, String from) {
        // Only the timestamp is selected because the message id and reader come from the
        // arguments.
        Cursor cursor = getDatabase().query(P2PReceiptTable.TABLE_NAME, new String[]{"timestamp_"}, "msg_id_ = ? and receive_from_ = ?",
                new String[]{deliveryId, from}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                // Null means this reader has no stored receipt for the message.
                return null;
            }
            ReceiptMessage receipt = new ReceiptMessage();
            receipt.msgId = deliveryId;
            receipt.receiveFrom = from;
            // A ReceiptMessage is rebuilt from the arguments plus the stored time.
            receipt.timestamp = cursor.getLong(0);
            return receipt;
        } finally {
            cursor.close();
        }
    }
}
