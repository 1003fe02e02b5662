/*
 * Three tap callbacks a bing's views raise: one for a hyperlink, and one each for an attachment
 * taken as an image or as a file.
 */
package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;

/**
 * Taps on a bing's links and attachments.
 */
public interface BingItemListener {

    void onHyperlinkClick(BingHyperlink bingHyperlink);

    void onImageClick(BingAttachment attachment);

    void onFileClick(BingAttachment attachment);
}
