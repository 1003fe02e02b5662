package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;

/**
 * Taps on the image or file of a reply in a bing.
 */
public interface BingReplyMediaListener {

    void onImageClick(ImageChatMessage imgMsg);

    void onFileClick(FileTransferChatMessage fileTransferChatMsg);
}
