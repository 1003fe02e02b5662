/*
 * Caches User objects as full Gson JSON in data_, with a few fields copied into their own columns
 * for lookup, searching and sorting by pinyin. Every read goes through query, which deserializes
 * column 0 of each row, and every write builds its row with toValues. insertUsers can also record
 * relationships through RelationshipDao. replaceUsers swaps out the whole table inside one
 * transaction.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.UserTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The users table.
 */
public class UserDao extends BaseDao {

    /** queryUsers: the value is a user id. */
    public static final int QUERY_BY_ID = 0;
    /** queryUsers: the value is searched in name, username, pinyin and phone. */
    public static final int QUERY_BY_KEYWORD = 1;

    private static final UserDao sInstance = new UserDao();

    private final Gson mGson = new Gson();

    public static UserDao getInstance() {
        return sInstance;
    }

    public boolean saveUser(User user) {
        // Inserts or overwrites the conflicting row, and returns false only when
        // insertWithOnConflict returns -1.
        return -1 != getDatabase().insertWithOnConflict(UserTable.TABLE_NAME, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saves the users; with a relation type (Relationship.TYPE_*) other than 0 they are also marked so. */
    public boolean insertUsers(List<User> users, int type) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (User user : users) {
                db.insertWithOnConflict(UserTable.TABLE_NAME, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // 0 means no relation; any other value is stored as each user's Relationship type,
            // owned by the current login user.
            if (0 != type) {
                List<Relationship> relationships = new ArrayList<>();
                for (User user : users) {
                    Relationship relationship = new Relationship();
                    relationship.mUserId = user.mUserId;
                    relationship.mType = type;
                    relationships.add(relationship);
                }
                RelationshipDao.getInstance().insertRelationships(relationships);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // A RuntimeException rolls back the user rows written in this transaction and returns
            // false.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public User queryUser(String userId) {
        List<User> users = queryUsers(userId, QUERY_BY_ID);
        // Takes the first row if several share the id.
        return users.isEmpty() ? null : users.get(0);
    }

    public List<User> queryUsers(String value, int type) {
        if (QUERY_BY_ID == type) {
            return query("select data_ from " + UserTable.TABLE_NAME + " where user_id_ = ?", new String[]{value});
        }
        // A null keyword becomes %%, which matches every row with a non-null value in any of the
        // four columns; e.g. "li" becomes %li%, a substring match.
        String like = "%" + (null == value ? "" : value) + "%";
        return query("select data_ from " + UserTable.TABLE_NAME + " where name_ like ? or username_ like ? or pinyin_ like ? or phone_ like ? order by pinyin_",
                new String[]{like, like, like, like});
    }

    public List<User> queryUsersByIds(List<String> userIds) {
        List<User> users = new ArrayList<>();
        // One query per id, so the result follows the input order, skips ids that are not stored
        // and repeats a user whose id is given twice.
        for (String userId : userIds) {
            User user = queryUser(userId);
            if (null != user) {
                users.add(user);
            }
        }
        return users;
    }

    public List<User> queryAllUsers() {
        return query("select data_ from " + UserTable.TABLE_NAME + " order by pinyin_", null);
    }

    public boolean deleteUser(String userId) {
        return 0 < getDatabase().delete(UserTable.TABLE_NAME, "user_id_ = ?", new String[]{userId});
    }

    /** Makes the given users the whole table. */
    public boolean replaceUsers(List<User> users) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Clearing first removes users missing from the list; with no catch, a failure rolls
            // back to the old table and the exception propagates.
            db.delete(UserTable.TABLE_NAME, null, null);
            for (User user : users) {
                db.insertWithOnConflict(UserTable.TABLE_NAME, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads only column 0, so any SQL passed here must select data_ first.
     */
    private List<User> query(String sql, String[] args) {
        List<User> users = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                users.add(mGson.fromJson(cursor.getString(0), User.class));
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    private ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id_", user.mUserId);
        values.put("domain_id_", user.mDomainId);
        values.put("username_", user.mUsername);
        values.put("name_", user.mName);
        // The column that queryUsers and queryAllUsers sort on, and one that keyword search
        // matches.
        values.put("pinyin_", user.getTitlePinyin());
        values.put("phone_", user.mPhone);
        values.put("data_", mGson.toJson(user));
        return values;
    }
}
