/*
 * Gives every DAO the current login user's database through DbHelper, plus one executor taken from
 * ThreadPoolHolder and shared by all subclasses.
 */
package com.velbevan.db.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.concurrent.Executor;

/**
 * Base of the DAOs and stores: the app's database and the executor their AsyncTasks run on.
 */
public class BaseDao {

    protected static final Executor executor = ThreadPoolHolder.getExecutor();

    /**
     * Asks DbHelper on each call, so once the login user changes, the next call returns that
     * user's database.
     */
    public SQLiteDatabase getDatabase() {
        return DbHelper.getInstance(BaseApplication.baseContext).getWritableDatabase();
    }

    /**
     * Looks for a table of exactly this name in sqlite_master; the cursor is closed even if
     * moveToFirst throws.
     */
    public boolean tableExists(String tableName) {
        Cursor cursor = getDatabase().rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[]{tableName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
