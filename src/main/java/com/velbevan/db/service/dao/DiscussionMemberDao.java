/*
 * Keeps discussion membership as rows of one discussion id and one user id. insertMembers adds a
 * batch inside a single transaction, queryMemberIds reads back the user ids of one discussion, and
 * deleteMembers clears every member row of a discussion.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.DiscussionMemberTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the group chats.
 */
public class DiscussionMemberDao extends BaseDao {

    private static final DiscussionMemberDao sInstance = new DiscussionMemberDao();

    public static DiscussionMemberDao getInstance() {
        return sInstance;
    }

    public boolean insertMembers(String discussionId, List<String> userIds) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (String userId : userIds) {
                ContentValues values = new ContentValues();
                values.put("discussion_id_", discussionId);
                values.put("user_id_", userId);
                // Replace-on-conflict lets the same pair be inserted again without an error when
                // the table's constraints reject duplicates.
                db.insertWithOnConflict(DiscussionMemberTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            // An exception from an insert is not caught here; it leaves the method after
            // endTransaction rolls the batch back.
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public List<String> queryMemberIds(String discussionId) {
        List<String> userIds = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("select user_id_ from " + DiscussionMemberTable.TABLE_NAME + " where discussion_id_ = ?", new String[]{discussionId});
        try {
            while (cursor.moveToNext()) {
                // Column 0 is user_id_, the only column selected.
                userIds.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return userIds;
    }

    public boolean deleteMembers(String discussionId) {
        // True when at least one member row was removed, false for a discussion with no stored
        // members.
        return 0 < getDatabase().delete(DiscussionMemberTable.TABLE_NAME, "discussion_id_ = ?", new String[]{discussionId});
    }
}
