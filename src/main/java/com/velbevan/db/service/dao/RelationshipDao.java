/*
 * Stores which users the logged-in user has as relations of a given type, with each row stamped
 * with that user's id as owner_id_ when it is written. Writes build their rows through toValues,
 * which calls owner() afresh. So rows saved under one login are not seen by the owner-scoped
 * deletes and queries run under another login. Bulk writes run in one transaction and report
 * failure as false rather than throwing.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.RelationshipTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's friends and starred contacts; each row belongs to the user logged in when it
 * was written (owner_id_).
 */
public class RelationshipDao extends BaseDao {

    private static final RelationshipDao sInstance = new RelationshipDao();

    public static RelationshipDao getInstance() {
        return sInstance;
    }

    /**
     * Looked up on every call, not cached, so a change of login user takes effect on the next read
     * or write.
     */
    private static String owner() {
        return LoginUserInfo.getInstance().getLoginUserId(BaseApplication.baseContext);
    }

    public boolean insertRelationship(Relationship relationship) {
        // Inserts the row, or replaces one that conflicts on a key; insertWithOnConflict returns
        // -1 on error, which becomes false.
        return -1 != getDatabase().insertWithOnConflict(RelationshipTable.TABLE_NAME, null, toValues(relationship), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean insertRelationships(List<Relationship> relationships) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Relationship relationship : relationships) {
                db.insertWithOnConflict(RelationshipTable.TABLE_NAME, null, toValues(relationship), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // A RuntimeException skips setTransactionSuccessful, so endTransaction rolls back
            // every row of this batch; an empty list commits nothing and returns true.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean deleteByType(String type) {
        getDatabase().delete(RelationshipTable.TABLE_NAME, "owner_id_ = ? and type_ = ?", new String[]{owner(), type});
        return true;
    }

    /**
     * Unlike the other deletes, this one takes the owner from the caller instead of from owner().
     */
    public boolean deleteRelation(String ownerId, String userId) {
        return 0 < getDatabase().delete(RelationshipTable.TABLE_NAME, "owner_id_ = ? and user_id_ = ?", new String[]{ownerId, userId});
    }

    public boolean deleteRelation(String userId, int type) {
        return 0 < getDatabase().delete(RelationshipTable.TABLE_NAME, "owner_id_ = ? and user_id_ = ? and type_ = ?", new String[]{owner(), userId, String.valueOf(type)});
    }

    public List<String> queryUserIds(int type) {
        List<String> userIds = new ArrayList<>();
        // type is bound as its decimal text, e.g. 2 as "2", and the results come back in no stated
        // order.
        Cursor cursor = getDatabase().rawQuery("select user_id_ from " + RelationshipTable.TABLE_NAME + " where owner_id_ = ? and type_ = ?", new String[]{owner(), String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                userIds.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return userIds;
    }

    private ContentValues toValues(Relationship relationship) {
        ContentValues values = new ContentValues();
        values.put("owner_id_", owner());
        values.put("user_id_", relationship.mUserId);
        values.put("type_", relationship.mType);
        return values;
    }
}
