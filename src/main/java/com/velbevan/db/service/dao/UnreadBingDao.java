/*
 * Tracks unread bings as rows of bing id and delivery time. markAllUnread adds them in one
 * transaction, deleteByBingId removes one, and queryUnreadBingIds returns the current set.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.UnreadBingTable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The bings with news the user has not opened yet.
 */
public class UnreadBingDao extends BaseDao {

    private static final UnreadBingDao sInstance = new UnreadBingDao();

    public static UnreadBingDao getInstance() {
        return sInstance;
    }

    public void markAllUnread(List<BingRoom> bingRooms) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (BingRoom room : bingRooms) {
                ContentValues values = new ContentValues();
                values.put("bing_id_", room.mBingId);
                values.put("delivery_time_", room.deliveryTime);
                // A row that conflicts on a unique column is replaced rather than duplicated.
                db.insertWithOnConflict(UnreadBingTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // There is no catch, so a failure rolls the batch back in endTransaction and the
            // exception reaches the caller.
            db.endTransaction();
        }
    }

    public void deleteByBingId(String bingId) {
        getDatabase().delete(UnreadBingTable.TABLE_NAME, "bing_id_ = ?", new String[]{bingId});
    }

    public Set<String> queryUnreadBingIds() {
        // A set, so duplicate ids collapse into one and the order is not defined.
        Set<String> ids = new HashSet<>();
        Cursor cursor = getDatabase().query(UnreadBingTable.TABLE_NAME, new String[]{"bing_id_"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
