package com.velbevan.db.service.repository;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.FileDataTable;
import java.io.File;

/**
 * The files of chats kept on this device (FileData), by media id and local path.
 */
public class FileDataDao extends BaseDao {

    private static final FileDataDao sInstance = new FileDataDao();

    public static FileDataDao getInstance() {
        return sInstance;
    }

    /** Stores the file, replacing the record of the same media id and path. */
    public boolean insertFileData(FileData fileData) {
        ContentValues values = new ContentValues();
        values.put("media_id_", null == fileData.mediaId ? "" : fileData.mediaId);
        values.put("file_path_", null == fileData.filePath ? "" : fileData.filePath);
        values.put("title_", fileData.title);
        values.put("size_", fileData.size);
        values.put("file_type_", fileData.fileType.name());
        values.put("from_", fileData.from);
        values.put("to_", fileData.to);
        values.put("is_download_", fileData.isDownload);
        values.put("date_", fileData.date);
        return -1 != getDatabase().insertWithOnConflict(FileDataTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Records a file this device saved (to the gallery) by its path. */
    public boolean insertFilePath(String path) {
        FileData fileData = new FileData();
        File file = new File(path);
        fileData.filePath = path;
        fileData.title = file.getName();
        fileData.size = file.length();
        fileData.fileType = FileData.getFileType(path);
        fileData.date = System.currentTimeMillis();
        fileData.isDownload = 1;
        return insertFileData(fileData);
    }
}
