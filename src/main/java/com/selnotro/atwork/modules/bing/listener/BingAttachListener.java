package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;

/**
 * Taps on a bing's links and attachments in its detail screen.
 */
public interface BingAttachListener {

    void onLinkClick(BingHyperlink link);

    /** An attachment other than an image: its file detail opens. */
    void onAttachmentClick(BingAttachment attachment);

    /** An image attachment: the image viewer opens. */
    void onAttachmentImageClick(BingAttachment attachment);
}
