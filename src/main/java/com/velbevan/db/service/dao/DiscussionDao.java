/*
 * Stores group chats as Gson JSON in data_, next to plain id, name, pinyin and organization
 * columns that serve only for filtering and ordering. Every read selects data_ alone and rebuilds
 * Discussion objects in the private query helper. Batch inserts run in one transaction that rolls
 * back and reports false if a runtime exception occurs.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.DiscussionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chats table.
 */
public class DiscussionDao extends BaseDao {

    private static final DiscussionDao sInstance = new DiscussionDao();

    private final Gson mGson = new Gson();

    public static DiscussionDao getInstance() {
        return sInstance;
    }

    public boolean insertDiscussions(List<Discussion> discussions) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Discussion discussion : discussions) {
                ContentValues values = new ContentValues();
                values.put("discussion_id_", discussion.id);
                values.put("name_", discussion.mName);
                // pinyin_ is the sort key for every list query here and one of the two fields
                // searchByText matches.
                values.put("pinyin_", discussion.getTitlePinyin());
                values.put("org_id_", discussion.mOrgId);
                values.put("data_", mGson.toJson(discussion));
                // A clashing row is replaced, so saving a discussion again overwrites its stored
                // JSON.
                db.insertWithOnConflict(DiscussionTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // Returning here skips setTransactionSuccessful, so endTransaction in finally rolls
            // back every row of the batch.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public List<Discussion> queryAll() {
        return query("select data_ from " + DiscussionTable.TABLE_NAME + " order by pinyin_", null);
    }

    public Discussion queryById(String discussionId) {
        List<Discussion> discussions = query("select data_ from " + DiscussionTable.TABLE_NAME + " where discussion_id_ = ?", new String[]{discussionId});
        // The first matching row, or null when the id is not stored.
        return discussions.isEmpty() ? null : discussions.get(0);
    }

    /** The discussions of one organization. */
    public List<Discussion> queryByKey(String orgId) {
        return query("select data_ from " + DiscussionTable.TABLE_NAME + " where org_id_ = ? order by pinyin_", new String[]{orgId});
    }

    public List<Discussion> searchByText(String text) {
        String like = "%" + text + "%";
        // The same pattern is bound twice because the SQL has two placeholders; "ab" becomes
        // "%ab%" and is tested against both name and pinyin.
        return query("select data_ from " + DiscussionTable.TABLE_NAME + " where name_ like ? or pinyin_ like ? order by pinyin_", new String[]{like, like});
    }

    public boolean deleteById(String discussionId) {
        // True only when at least one row was removed; an unknown id gives false.
        return 0 < getDatabase().delete(DiscussionTable.TABLE_NAME, "discussion_id_ = ?", new String[]{discussionId});
    }

    private List<Discussion> query(String sql, String[] args) {
        List<Discussion> discussions = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Column 0 is data_, because every query passed in selects only that column.
                discussions.add(mGson.fromJson(cursor.getString(0), Discussion.class));
            }
        } finally {
            cursor.close();
        }
        return discussions;
    }
}
