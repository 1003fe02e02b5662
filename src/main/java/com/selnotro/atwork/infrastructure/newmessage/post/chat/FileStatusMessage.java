package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A message that carries a file (image, voice, file) and so has a transfer status.
 */
public interface FileStatusMessage {

    void setFileStatus(FileStatus fileStatus);
}
