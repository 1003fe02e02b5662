/*
 * Holds one file or image attached to a bing, either parsed from the server (media id, name, size,
 * type) or built from a local file or image before upload. The upload fills in the message id,
 * status and progress through the FileStatusInfo setters. getKeyId switches from the upload's
 * message id to the media id once one is set, and getType turns the stored type name back into a
 * FileData.FileType.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;

import java.io.File;
import java.io.Serializable;

/**
 * A file or image attached to a bing: its media id on the server, and while uploading the local
 * path, the upload's message id, state and progress.
 */
public class BingAttachment implements BingItem, Serializable, FileStatusInfo {

    public String mMediaId;

    public String mName;

    public long mFileSize;

    /** The FileData.FileType's name. */
    public String mFileType;

    public String mPath;

    public String mMsgId;

    /**
     * SENDED is the default, so attachments parsed from a received bing count as sent; only the
     * two local factories set SENDING.
     */
    public FileStatus mStatus = FileStatus.SENDED;

    public int mProgress;

    /** A local file to upload. */
    public static BingAttachment fromFileData(FileData fileData) {
        BingAttachment attachment = new BingAttachment();
        attachment.mName = fileData.title;
        attachment.mPath = fileData.filePath;
        attachment.mFileSize = fileData.size;
        // Falls back to the path to guess the type when the file has no title.
        attachment.mFileType = FileData.getFileType(null == fileData.title ? fileData.filePath : fileData.title).toString();
        attachment.mStatus = FileStatus.SENDING;
        return attachment;
    }

    /** A local image to upload. */
    public static BingAttachment fromImagePath(String imagePath) {
        File file = new File(imagePath);
        BingAttachment attachment = new BingAttachment();
        attachment.mName = file.getName();
        attachment.mPath = imagePath;
        attachment.mFileSize = file.length();
        // Any local image path is typed as a plain image here, so a GIF picked this way is stored
        // as File_Image.
        attachment.mFileType = FileData.FileType.File_Image.toString();
        attachment.mStatus = FileStatus.SENDING;
        return attachment;
    }

    public boolean isImageType() {
        // A GIF also counts as an image.
        return FileData.FileType.File_Image == getType() || isGifType();
    }

    public boolean isGifType() {
        return FileData.FileType.File_Gif == getType();
    }

    @Override
    public FileStatus getFileStatus() {
        return mStatus;
    }

    @Override
    public void setFileStatus(FileStatus fileStatus) {
        mStatus = fileStatus;
    }

    /** The media id once uploaded, else the upload's message id. */
    @Override
    public String getKeyId() {
        return null != mMediaId ? mMediaId : mMsgId;
    }

    @Override
    public String getMediaId() {
        return mMediaId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
    }

    @Override
    public long getSize() {
        return mFileSize;
    }

    @Override
    public FileData.FileType getType() {
        // Looks for the enum constant whose toString equals the stored name, matching how the
        // factories store it.
        for (FileData.FileType type : FileData.FileType.values()) {
            if (type.toString().equals(mFileType)) {
                return type;
            }
        }
        // When the stored name matches no type, for example because it is null, the type is
        // guessed from the file name; a null name is passed as an empty string.
        return FileData.getFileType(null == mName ? "" : mName);
    }

    @Override
    public boolean isSharable() {
        // Every bing attachment can be shared.
        return true;
    }
}
