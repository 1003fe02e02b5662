package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * One entry of a bing's link and attachment strip: a hyperlink or an attachment.
 */
public interface BingItem {
}
