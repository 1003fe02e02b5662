package com.selnotro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's database as the table schemas see it when they create or upgrade their tables.
 */
public class Database {

    private final SQLiteDatabase mDb;

    public Database(SQLiteDatabase db) {
        mDb = db;
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        mDb.execSQL(sql, args);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return mDb.rawQuery(sql, args);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return mDb;
    }
}
