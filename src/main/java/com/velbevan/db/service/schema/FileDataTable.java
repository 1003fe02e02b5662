package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Files sent, received and downloaded in chats: the local path, the media id on the server and
 * who sent it to whom.
 */
public class FileDataTable implements TableSchema {

    public static final String TABLE_NAME = "file_data_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (media_id_ text, file_path_ text, title_ text, size_ integer, file_type_ text, from_ text, to_ text,"
            + " is_download_ integer, date_ integer, primary key (media_id_, file_path_))";

    @Override
    public void onCreate(Database db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_SQL);
    }
}
