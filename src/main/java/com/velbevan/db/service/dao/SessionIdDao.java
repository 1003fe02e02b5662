/*
 * Batch deletion of rows from SessionTable, called by SessionDao.deleteSessions.
 */
package com.velbevan.db.service.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.SessionTable;

import java.util.List;

/**
 * Deletes session rows by identifier, in one transaction.
 */
public class SessionIdDao extends BaseDao {

    private static final SessionIdDao sInstance = new SessionIdDao();

    public static SessionIdDao getInstance() {
        return sInstance;
    }

    public boolean deleteByIds(List<String> ids) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (String id : ids) {
                db.delete(SessionTable.TABLE_NAME, "identifier_ = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // Any RuntimeException rolls back every delete in the batch and returns false; ids
            // that match no row are not failures, and an empty list returns true.
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
