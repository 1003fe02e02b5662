package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * Transfer state of a file message, on the sending and on the receiving side.
 */
public enum FileStatus {
    NOT_SENT, SENDING, SENDED, SEND_FAIL, SEND_CANCEL,
    NOT_DOWNLOAD, DOWNLOADING, DOWNLOADED, DOWNLOAD_FAIL, DOWNLOAD_CANCEL
}
