/*
 * Stores read receipts of bings, keyed by bing id in msg_id_ and by reader. saveReceipt writes one
 * receipt with replace-on-conflict, and queryReceipts lists every receipt of a bing as new
 * ReceiptMessage objects in reading order.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.BingReceiptTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Read receipts of bings: who read a bing and when.
 */
public class ReceiptDao extends BaseDao {

    private static final ReceiptDao sInstance = new ReceiptDao();

    public static ReceiptDao getInstance() {
        return sInstance;
    }

    public boolean saveReceipt(ReceiptMessage receipt) {
        ContentValues values = new ContentValues();
        values.put("msg_id_", receipt.msgId);
        values.put("receive_from_", receipt.receiveFrom);
        values.put("timestamp_", receipt.timestamp);
        // A clashing stored receipt is replaced, so a repeated receipt updates its time; -1 marks
        // failure.
        return -1 != getDatabase().insertWithOnConflict(BingReceiptTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The receipts of the bing, earliest first. */
    public List<ReceiptMessage> queryReceipts(String bingId) {
        List<ReceiptMessage> receipts = new ArrayList<>();
        Cursor cursor = getDatabase().query(BingReceiptTable.TABLE_NAME, new String[]{"receive_from_", "timestamp_"}, "msg_id_ = ?",
                new String[]{bingId}, null, null, "timestamp_ asc");
        try {
            while (cursor.moveToNext()) {
                ReceiptMessage receipt = new ReceiptMessage();
                // The bing id comes from the argument, since only the reader and time columns are
                // selected.
                receipt.msgId = bingId;
                receipt.receiveFrom = cursor.getString(0);
                receipt.timestamp = cursor.getLong(1);
                receipts.add(receipt);
            }
        } finally {
            cursor.close();
        }
        return receipts;
    }
}
