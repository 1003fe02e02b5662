/*
 * Copies file fields between the picker's MediaItem and the stored FileData model, and records a
 * file transfer message as a FileData row. The two converters copy the same six fields (selection,
 * path, title, size, identifier and thumbnail) in opposite directions.
 */
package com.selnotro.atwork.modules.chat.article;

import android.text.TextUtils;

import com.velbevan.db.service.repository.FileDataDao;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.file.FileDirectory.FileDirectoryItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;

public class FileDataConverter {

    public static FileData toFileData(MediaItem item) {
        FileData fileData = new FileData();
        fileData.isSelect = item.isSelected;
        fileData.filePath = item.filePath;
        fileData.title = item.title;
        fileData.size = item.size;
        fileData.identifier = item.identifier;
        fileData.thumbnailPath = item.thumbnailPath;
        // Every item converted this way is tagged as an image, whatever its real kind.
        fileData.fileType  = FileData.FileType.File_Image;
        return fileData;
    }


    public static MediaItem toMediaItem(FileData fileData) {
        // Always builds an ImageItem, matching the image type set in toFileData.
        MediaItem item = new ImageItem();
        item.isSelected = fileData.isSelect;
        item.filePath = fileData.filePath;
        item.thumbnailPath = fileData.thumbnailPath;
        item.identifier = fileData.identifier;
        item.size = fileData.size;
        item.title = fileData.title;
        return item;
    }

    public static void saveFileTransferData(FileTransferChatMessage fileTransferChatMessage) {
        FileData fileData;
        // With no local path, the record is built from the message metadata; otherwise it is built
        // from the file at filePath.
        if(TextUtils.isEmpty(fileTransferChatMessage.filePath)) {
            fileData = new FileData();
            fileData.mediaId = fileTransferChatMessage.mediaId;
            fileData.fileType = fileTransferChatMessage.fileType;
            fileData.size = fileTransferChatMessage.size;
            fileData.title = fileTransferChatMessage.name;
        } else {
            FileDirectoryItem item = new FileDirectoryItem(fileTransferChatMessage.filePath);
            fileData = item.toFileData(item);
        }
        // A null result from the path branch means nothing is stored.
        if(fileData == null) {
            return;
        }

        // Sender, receiver and mediaId are set on both branches before insertion.
        fileData.from = fileTransferChatMessage.from;
        fileData.to = fileTransferChatMessage.to;
        fileData.mediaId = fileTransferChatMessage.mediaId;
        FileDataDao.getInstance().insertFileData(fileData);
    }
}
