package com.selnotro.atwork.infrastructure.model.file;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;

/**
 * A file as the file status screen shows it: where it is (media id on the server, local path),
 * its name, size and kind, and its transfer state and progress.
 */
public interface FileStatusInfo {

    FileStatus getFileStatus();

    void setFileStatus(FileStatus fileStatus);

    /** The id its transfers are tracked under. */
    String getKeyId();

    String getMediaId();

    String getName();

    String getPath();

    void setPath(String path);

    int getProgress();

    void setProgress(int progress);

    long getSize();

    FileData.FileType getType();

    /** Whether it may be forwarded or shared. */
    boolean isSharable();
}
