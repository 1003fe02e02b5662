/*
 * Stores dropbox entries, folders and files, as Gson JSON in data_, with file, parent and source
 * ids as plain columns for lookups. Writes are single replace-on-conflict inserts with no
 * transaction. Reads select data_ alone and rebuild Dropbox objects in the private query helper.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.DropboxTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The dropbox table: folders and files with their local path and download state.
 */
public class DropboxDao extends BaseDao {

    private static final DropboxDao sInstance = new DropboxDao();

    private final Gson mGson = new Gson();

    public static DropboxDao getInstance() {
        return sInstance;
    }

    public void insertOrUpdate(Dropbox dropbox) {
        ContentValues values = new ContentValues();
        values.put("file_id_", dropbox.mFileId);
        values.put("parent_id_", dropbox.mParentId);
        values.put("source_id_", dropbox.mSourceId);
        values.put("data_", mGson.toJson(dropbox));
        // Replace-on-conflict makes this both insert and update: a clashing stored row is
        // overwritten with the new JSON.
        getDatabase().insertWithOnConflict(DropboxTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Dropbox queryByFileId(String fileId) {
        List<Dropbox> list = query("select data_ from " + DropboxTable.TABLE_NAME + " where file_id_ = ?", new String[]{fileId});
        // The first matching row, or null when the file id is not stored.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The entries of one folder of a source's dropbox (the root: parentId ""). */
    public List<Dropbox> queryByParent(String sourceId, String parentId) {
        // ifnull turns a NULL parent into '' and a null parentId argument is bound as '', so the
        // root can be queried either way; queryByParent("s", null) binds "" and matches rows of
        // source s whose parent_id_ is NULL or empty.
        return query("select data_ from " + DropboxTable.TABLE_NAME + " where source_id_ = ? and ifnull(parent_id_, '') = ?", new String[]{sourceId, null == parentId ? "" : parentId});
    }

    public void deleteByFileId(String fileId) {
        // Only the row with this file id is removed; rows whose parent_id_ names it are left in
        // place.
        getDatabase().delete(DropboxTable.TABLE_NAME, "file_id_ = ?", new String[]{fileId});
    }

    private List<Dropbox> query(String sql, String[] args) {
        List<Dropbox> list = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Column 0 is data_, because every query passed in selects only that column.
                list.add(mGson.fromJson(cursor.getString(0), Dropbox.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
